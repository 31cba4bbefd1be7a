/*
 * Turns clicks on one view into an observable. Each subscription installs a listener that is also
 * the subscriber's disposable, emits one shared marker object per click, and clears the view's
 * click listener on disposal.
 */
package app.rxview;

import android.view.View;

import com.jakewharton.rxbinding2.internal.Notification;
import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Observable that wraps the view's click listener and emits an item on each click.
 */
final class ViewClickObservable extends Observable<Object> {

  private final View view;

  ViewClickObservable(View view) {
    this.view = view;
  }

  @Override
  protected void subscribeActual(Observer<? super Object> observer) {
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }
    ViewClickListener listener = new ViewClickListener(view, observer);
    observer.onSubscribe(listener);
    // Replaces any click listener already on the view, so only the most recent subscriber receives
    // clicks.
    view.setOnClickListener(listener);
  }

  static final class ViewClickListener extends MainThreadDisposable implements View.OnClickListener {
    private final View view;
    private final Observer <? super Object> observer;

    ViewClickListener(View view, Observer<? super Object> observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override
    protected void onDispose() {
      view.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
      // isDisposed turns true at once, while removing the listener from the view may run later on
      // the main thread, so late clicks are dropped here.
      if (!isDisposed()) {
        observer.onNext(Notification.INSTANCE);
      }
    }
  }
}
