package c;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * b is not overridden, so the base null is always returned and no result is given up front.
 */
public final class StartActivityForResult extends ActivityResultContract<Intent, androidx.activity.result.ActivityResult> {
    public static final a_2 a = new a_2(null);

    public static final class a_2 {
        private a_2() {
        }

        /**
         * The marker parameter only selects this overload, and the field above passes null.
         */
        public a_2(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * The context must be non-null, but it is not otherwise used.
     */
    @Override
    public Intent a(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // The caller's intent is launched exactly as given.
        return input;
    }

    @Override
    public androidx.activity.result.ActivityResult c(int resultCode, Intent intent) {
        // Wraps every result code and intent, including a null intent, without filtering.
        return new androidx.activity.result.ActivityResult(resultCode, intent);
    }
}
