package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers broadcast receivers on the application context and keeps track of them, so that
 * unregistering a receiver that is not registered does nothing.
 */
public final class ReceiverRegistry {
    private static ReceiverRegistry instance;

    private final Context context;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    private ReceiverRegistry(Context context) {
        this.context = context;
    }

    public static synchronized ReceiverRegistry getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the first caller's activity is not held for
            // the life of the registry.
            instance = new ReceiverRegistry(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops the registry; the next getInstance makes a new, empty one.
     */
    public static synchronized void destroy() {
        instance = null;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
        // Recorded only after registerReceiver returns, so a registration that throws is never
        // tracked.
        receivers.add(receiver);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        // remove returns false for a receiver that is not tracked, so Context.unregisterReceiver
        // is skipped. That call would throw IllegalArgumentException for such a receiver.
        if (receivers.remove(receiver)) {
            context.unregisterReceiver(receiver);
        }
    }
}
