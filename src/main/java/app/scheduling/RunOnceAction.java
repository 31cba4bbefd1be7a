/*
 * Disposable whose first dispose call runs a subclass action, always on the main thread.
 * compareAndSet lets exactly one call through, even when calls race. isDisposed turns true at that
 * first call, even while the action is still queued for the main thread. A call off the main
 * thread posts the action and returns without waiting.
 */
package app.scheduling;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class RunOnceAction implements Disposable {
	private final AtomicBoolean started = new AtomicBoolean();
	
	protected abstract void runAction();
	
	// Runs the action only on the first call, always on the main thread.
	@Override
	public final void dispose() {
		if ( this.started.compareAndSet( false, true ) ) {
			if ( Looper.myLooper() == Looper.getMainLooper() ) {
				this.runAction();
			} else {
				AndroidSchedulers.mainThread().scheduleDirect( (new Runnable() {
					@Override
					public void run() {
						RunOnceAction.this.runAction();
					}
				}) );
			}
		}
	}
	
	@Override
	public final boolean isDisposed() {
		return this.started.get();
	}
}
