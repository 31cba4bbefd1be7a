package app.executor;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.common.zzi;

import java.util.concurrent.Executor;

/**
 * Executor implementation that executes tasks using a Handler.
 *
 * <p>This class wraps a Handler to implement the Executor interface, allowing code that requires an
 * Executor to be dispatched to a handler's message loop.
 *
 * @see Executor
 */
public class HandlerExecutor implements Executor {
    private final Handler handler;

    /**
     * Creates a new HandlerExecutor with a Handler for the given Looper.
     *
     * @param looper The Looper that the handler should be associated with
     */
    public HandlerExecutor(Looper looper) {
        // Every task goes through one handler, so tasks run one at a time on the given looper in
        // the order they were posted.
        this.handler = new zzi(looper);
    }

    /** Posts the given command to the executor's message loop for execution. */
    @Override
    public final void execute(Runnable command) {
        // The command is queued and does not run inline, even when called from the looper's own
        // thread.
        handler.post(command);
    }
}
