/*
 * Runs the connection as a foreground service that is driven by two intent actions. The start
 * action marks the service as running in the shared link state, clears the pending start request
 * and has a proxy service start the server after the delay carried in the intent. It then
 * subscribes to that server's status strings, and each status replaces the notification text. The
 * stop action stops the proxy's services, drops the subscription and leaves the foreground state,
 * while any other action is only logged.
 */
package com.ralvaza.caltenix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.oscar.CalteNixProxyService;

import app.caltenix.CalteNixLink;

import com.ralvaza.caltenix.main.MainActivity;

import discovery.ServiceProvider;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import logging.Logger;

/**
 * Foreground service that keeps the TAK connection running and shows its status in a notification.
 */
public final class TAKConnectionService extends Service {
    /**
     * Disposable for the current server message stream; it is disposed before a new one is made on
     * start, disposed and cleared on stop, and disposed on destroy.
     */
    private Disposable streamSubscription;

    /**
     * Binding is not offered, so clients control the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A stop by any other route than the stop action ends the status stream here.
        final Disposable localDisposable = this.streamSubscription;
        if (localDisposable != null) {
            localDisposable.dispose();
        }
        Logger.log("Service Destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a null action becomes the empty string, which falls through to the
        // unknown-action branch.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            action = "";
        }
        if (Intrinsics.areEqual(action, "com.ralvaza.caltenix.start")) {
            CalteNixLink.getForegroundServiceRunningSubject().accept(true);
            CalteNixLink.getStartRequested().set(false);
            Logger.log("Start action received");
            // Disposing the earlier subscription first means a repeated start action leaves only
            // one stream updating the notification.
            final Disposable localDisposable = this.streamSubscription;
            if (localDisposable != null) {
                localDisposable.dispose();
            }
            // The delay is 0 when the extra is absent.
            long bootDelay = intent == null ? 0L : intent.getLongExtra("start_delay", 0L);
            CalteNixProxyService calteNixProxyService = ServiceProvider.INSTANCE.createServiceConfig(this.getApplicationContext());
            calteNixProxyService.startServerAfterDelay(bootDelay);
            // Equal consecutive statuses are dropped and the work runs on a computation thread.
            // Results arrive on the main thread, where the notification is rebuilt, and retry()
            // resubscribes after any error.
            this.streamSubscription = calteNixProxyService.getServerMessageStream()
                    .distinctUntilChanged()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .retry()
                    .subscribe(
                            status -> handleStatusUpdate(this, status),
                            error -> logStreamError(error));
            // The notification is shown at once, so the service is in the foreground before the
            // first status arrives.
            showForegroundNotification("Starting ...");
        } else if (Intrinsics.areEqual(action, "com.ralvaza.caltenix.stop")) {
            Logger.log("Stop action received");
            CalteNixProxyService calteNixProxyService = ServiceProvider.INSTANCE.createServiceConfig(this.getApplicationContext());
            calteNixProxyService.stopServices();

            final Disposable localDisposable = this.streamSubscription;
            if (localDisposable != null) {
                localDisposable.dispose();
            }
            this.streamSubscription = null;
            stopForegroundService();
        } else {
            Logger.log("Unknown intent, doing nothing");
        }

        // START_REDELIVER_INTENT has the system restart the service with the last intent if it
        // kills the process, so a start action is replayed.
        return START_REDELIVER_INTENT;
    }

    private void createNotificationChannel() {
        // API 26 is the first level with notification channels; below it no channel is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.info("Creating notification channel");
            Object obj = getSystemService(NOTIFICATION_SERVICE);
            NotificationManager nm = obj instanceof NotificationManager ? (NotificationManager) obj : null;
            if (nm != null) {
                // The channel id must match the one given to the notification builder below. The
                // sound is cleared so that status updates stay silent.
                NotificationChannel channel = new NotificationChannel("primary_notification_channel", "CalteNix", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null, null);
                nm.createNotificationChannel(channel);
            }
        }
    }

    private void showForegroundNotification(final String contentText) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        createNotificationChannel();

        Notification notification = new NotificationCompat.Builder(this, "primary_notification_channel")
                .setContentTitle("Team Connect")
                .setTicker("Team Connect - " + contentText)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_team_connect)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSound(null)
                .build();

        // Every call uses id 142, so each status update replaces the same notification.
        startForeground(142, notification);
    }

    private void stopForegroundService() {
        // False is published before stopping, so observers of the running state see the service go
        // down.
        CalteNixLink.getForegroundServiceRunningSubject().accept(false);
        stopForeground(true);
        stopSelf();
    }

    /**
     * This runs on the main thread for each distinct status, and the checks throw if the service
     * or the status is null.
     */
    private static final void handleStatusUpdate(TAKConnectionService this$0, String status) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(status, "status");
        this$0.showForegroundNotification(status);
    }

    private static final void logStreamError(Throwable error) {
        Logger.error(error, "Error with message stream");
    }
}
