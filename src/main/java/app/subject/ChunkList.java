package app.subject;

import io.reactivex.functions.Predicate;

/**
 * Append-only list kept in chunks of a fixed capacity; the extra last slot of each chunk
 * links to the next chunk.
 */
class ChunkList<T> {
  public interface ItemFilter<T> extends Predicate<T> {
    @Override
    boolean test(T value);
  }
  private int count;
  private final int capacity;
  private final Object[] head;
  private Object[] tail;

  ChunkList(int n) {
    this.capacity = n;
    // Each chunk has one slot past the capacity; that slot links to the next chunk and stays null
    // in the last one.
    head = new Object[n + 1];
    tail = head;
  }

  void add(T x) {
    int c = capacity;
    int cnt = count;
    // Full tail: link a fresh chunk and restart at index 0.
    if (cnt == c) {
      Object[] next = new Object[c + 1];
      tail[c] = next;
      tail = next;
      cnt = 0;
    }
    tail[cnt] = x;
    count = ++cnt;
  }

  @SuppressWarnings("unchecked")
  void forEachUntil(ItemFilter<? super T> consumer) {
    Object[] n = head;
    int c = capacity;
    while (n != null) {
      for (int i = 0; i < c; i++) {
        Object o = n[i];
        if (o == null || consumer.test((T) o)) {
          return;
        }
      }
      n = (Object[])n[c];
    }
  }
}
