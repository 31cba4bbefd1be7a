/*
 * Wraps a dialog built from a ListOptions value in a Completable. Each subscription shows a new
 * dialog whose title, message and two button labels come from nullable string resource ids. The
 * positive button runs the optional before callback and the negative button the optional after
 * callback; either one then completes the Completable and closes the dialog. Cancelling a
 * cancelable dialog also completes it, and none of these paths calls onError itself.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.ralvaza.caltenix.R;

import app.model.ListOptions;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AlertDialogs {
    public static final AlertDialogs.AlertDialogCompanion Companion = new AlertDialogs.AlertDialogCompanion(null);

    public static final class AlertDialogCompanion {


        private AlertDialogCompanion() {
        }

        /**
         * The marker argument is ignored; this constructor only backs the Companion field.
         */
        public AlertDialogCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Nothing is shown until subscription, and every subscriber gets its own dialog, built
         * when and where it subscribes.
         */
        public final Completable createAlert(Context context, ListOptions alert) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(alert, "alert");
            Completable complete = Completable.create(emitter -> AlertDialogCompanion.showAlert(context, alert, emitter));
            Intrinsics.checkNotNullExpressionValue(complete, "create { emitter ->\n    …ghtAccent))\n            }");
            return complete;
        }

        private static final void showAlert(Context $context, ListOptions alert, CompletableEmitter emitter) {
            Intrinsics.checkNotNullParameter($context, "$context");
            Intrinsics.checkNotNullParameter(alert, "$alert");
            Intrinsics.checkNotNullParameter(emitter, "emitter");

            AlertDialog.Builder alertB = new AlertDialog.Builder($context, R.style.alertDialog);

                Number num;
            // Each non-null number is passed as a string resource id through intValue, and a null
            // leaves that part out; for example, a null getEnd gives no positive label.
            if ((num = alert.getStart()) != null) {
                alertB.setTitle(num.intValue());
            }

            if ((num = alert.getCount()) != null) {
                    alertB.setMessage(num.intValue());
                }

            // The lambda captures alert and emitter, so the click completes this subscription's
            // emitter.
            if ((num = alert.getEnd()) != null) {
                alertB.setPositiveButton(num.intValue(), (listener, which) -> AlertDialogCompanion.onPositiveClick(alert, emitter, listener, which));
            }

            if ((num = alert.getStep()) != null) {
                alertB.setNegativeButton(num.intValue(), (listener, which) -> AlertDialogCompanion.onNegativeClick(alert, emitter, listener, which));
            }

            // The buttons exist only after show(), so cancelability and button colours are applied
            // after it. getButton(-2) is the negative button and getButton(-1) the positive one.
            // Both exist once shown; one whose label was skipped is only hidden.
            AlertDialog dialog = alertB.show();
            // When cancelable, dismissing by back or by touching outside completes the emitter as
            // well.
            dialog.setCancelable(alert.isEnabled());
            dialog.setCanceledOnTouchOutside(alert.isEnabled());
            // Cancelling runs neither callback; it only completes.
            dialog.setOnCancelListener(listener -> emitter.onComplete());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor($context, R.color.lightAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor($context, R.color.lightAccent));
        }

        /**
         * The callback runs before completion, so subscribers see onComplete only after it
         * returns; the dialog is dismissed last.
         */
        private static final void onPositiveClick(ListOptions $alert, CompletableEmitter $emitter, DialogInterface dialog, int which) {
            Intrinsics.checkNotNullParameter($alert, "$alert");
            Intrinsics.checkNotNullParameter($emitter, "$emitter");
            if ($alert.getBefore() != null) {
                $alert.getBefore().invoke();
            }

            $emitter.onComplete();
            dialog.dismiss();
        }

        /**
         * Mirrors the positive handler, using the after callback.
         */
        private static final void onNegativeClick(ListOptions $alert, CompletableEmitter $emitter, DialogInterface dialog, int which) {
            Intrinsics.checkNotNullParameter($alert, "$alert");
            Intrinsics.checkNotNullParameter($emitter, "$emitter");
            if ($alert.getAfter() != null) {
                $alert.getAfter().invoke();
            }

            $emitter.onComplete();
            dialog.dismiss();
        }
    }
}
