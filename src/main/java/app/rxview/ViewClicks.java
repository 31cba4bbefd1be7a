package app.rxview;

import android.view.View;

import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;

/**
 * Creates observables of clicks on a view.
 */
public final class ViewClicks {

  /** Emits an item each time the view is clicked. */
  public static Observable<Object> clicks(View view) {
    // Fails fast on a null view, before any listener is attached.
    Preconditions.checkNotNull(view, "view == null");
    return new ViewClickObservable(view);
  }
}
