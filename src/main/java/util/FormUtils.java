package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Keyboard, focus, error and link helpers for the sign-in forms.
 */
public final class FormUtils {
    private FormUtils() {
    }

    /**
     * Hides the soft keyboard of the fragment's window; nothing happens once the fragment has no
     * view.
     */
    public static void hideKeyboard(Fragment fragment) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        // Uses the view's context, so the fragment's context is not needed here.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Moves the focus to the view and shows the soft keyboard for it.
     */
    public static void requestFocus(Fragment fragment, View view) {
        view.requestFocus();
        // requireContext throws IllegalStateException when the fragment is not attached.
        InputMethodManager inputMethodManager = (InputMethodManager) fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Removes the error shown on each text field.
     */
    public static void clearErrors(Fragment fragment, View[] views) {
        // Null entries and views that are not TextViews are passed over; a null array throws.
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setError(null);
            }
        }
    }

    /**
     * Opens the address in the app that handles it, usually the browser.
     */
    public static void launchUri(Fragment fragment, String uri, Bundle options) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Throws ActivityNotFoundException when no app handles the address.
        fragment.startActivity(intent, options);
    }

    // Bit 2 of the mask means the options were not given and default to none
    public static void launchUri$default(Fragment fragment, String uri, Bundle options, int defaultsMask, Object marker) {
        // Mask 2 passes null options; mask 0 passes the options as given.
        launchUri(fragment, uri, (defaultsMask & 2) != 0 ? null : options);
    }
}
