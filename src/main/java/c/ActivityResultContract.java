package c;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * a builds the Intent to launch from the input, b may give a result without launching, and c turns
 * the returned code and Intent into the output.
 */
public abstract class ActivityResultContract<I, O> {

    /**
     * Holds one value that a() returns unchanged.
     */
    public static final class SynchronousResult<T> {
        private final T a;

        public SynchronousResult(T a) {
            this.a = a;
        }

        public final T a() {
            return this.a;
        }
    }

    /**
     * Returns null by default, so there is no synchronous result unless a subclass overrides this.
     */
    public SynchronousResult<O> b(Context context, I input) {
        // A null context throws here even though the default body never reads it.
        Intrinsics.checkNotNullParameter(context, "context");
        return null;
    }

    public abstract Intent a(Context context, I input);

    public abstract O c(int resultCode, Intent intent);
}
