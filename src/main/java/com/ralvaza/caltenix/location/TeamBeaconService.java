/*
 * Foreground service that runs the team beacon location reporter and keeps an ongoing notification
 * whose text follows the reporter's status messages. A start intent disposes any earlier status
 * subscription, releases held locks, and starts the reporter with an optional delay. It then
 * subscribes to the reporter's statuses and takes a Wi-Fi lock and a partial wake lock. A stop
 * intent stops the reporter and tears the service down. ServiceState's running relay goes true on
 * each status shown and false on stop.
 */
package com.ralvaza.caltenix.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import app.location.LocationReporter;
import app.location.ServiceState;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import discovery.ServiceProvider;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import scheduling.IoScheduler;

/** Foreground service that runs the team beacon location reporter and shows its status. */
public final class TeamBeaconService extends Service {
    /**
     * Subscription to the reporter's status stream; it is disposed on each start, on stop and on
     * destroy.
     */
    private Disposable pollSubscription;
    /**
     * Both locks are recreated on each start, so the old ones must be released before these fields
     * are overwritten.
     */
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A stop by any other route than the stop action lets the status stream and the locks go
        // here.
        Disposable subscription = pollSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
        releaseLocks();
        Logger.debug("Service Destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a null action becomes an empty string and falls to the unknown branch.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction();

        if (Intrinsics.areEqual(action, "com.ralvaza.teambeacon.start")) {
            // Clear the pending start request
            ServiceState.getStartRequested().set(false);
            Logger.debug("Start action received");

            // Drops the previous subscription and locks first, so a repeated start leaves neither
            // a second subscription nor a held lock that is no longer referenced.
            Disposable subscription = pollSubscription;
            if (subscription != null) {
                subscription.dispose();
            }

            releaseLocks();
            // Delay in milliseconds passed to the reporter; 0 when the extra is missing.
            long offsetMillis = intent != null ? intent.getLongExtra("start_delay", 0L) : 0L;
            LocationReporter locationReporter =
                    ServiceProvider.instance.createDiscoveryClient(getApplicationContext());
            locationReporter.startService(offsetMillis);

            // distinctUntilChanged drops repeated statuses, and debounce waits 500 ms for a status
            // to settle before the notification is updated on the main thread.
            pollSubscription =
                    locationReporter
                            .getStatusMessageStream()
                            .distinctUntilChanged()
                            .debounce(500L, TimeUnit.MILLISECONDS)
                            .subscribeOn(IoScheduler.background())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::updateStatus);

            acquireLocks();
        } else if (Intrinsics.areEqual(action, "com.ralvaza.teambeacon.stop")) {
            Logger.debug("Stop action received");

            LocationReporter locationReporter =
                    ServiceProvider.instance.createDiscoveryClient(getApplicationContext());
            locationReporter.stopService();

            Disposable subscription = pollSubscription;
            if (subscription != null) {
                subscription.dispose();
            }
            // Set to null after disposal, so onDestroy finds no subscription left.
            pollSubscription = null;

            stopBeacon();
        } else {
            Logger.debug("Unknown intent, doing nothing");
        }

        // With START_REDELIVER_INTENT the system redelivers the last intent if it kills the
        // service, so a service killed while running restarts through the start action.
        return START_REDELIVER_INTENT;
    }

    private void acquireLocks() {
        Context context = getApplicationContext();

        // Keep Wi-Fi and the CPU awake while the service is running
        WifiManager wifiManager = null;
        PowerManager powerManager = null;

        // The instanceof check also covers a null system service; the manager then stays null and
        // no lock is created.
        Object wifiService = context.getSystemService(Context.WIFI_SERVICE);
        if (wifiService instanceof WifiManager) {
            wifiManager = (WifiManager) wifiService;
        }

        Object powerService = context.getSystemService(Context.POWER_SERVICE);
        if (powerService instanceof PowerManager) {
            powerManager = (PowerManager) powerService;
        }

        wifiLock =
                wifiManager != null
                        ? wifiManager.createWifiLock(
                                WifiManager.WIFI_MODE_FULL_HIGH_PERF, "OTG:TeamBeaconService")
                        : null;
        wakeLock =
                powerManager != null
                        ? powerManager.newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK, "OTG:TeamBeaconService")
                        : null;

        if (wifiLock != null) {
            wifiLock.acquire();
        }
        if (wakeLock != null) {
            // 365 days in milliseconds: 365 × 24 × 60 × 60 × 1000 = 31,536,000,000, which exceeds
            // the int range and so needs the long literal.
            wakeLock.acquire(365L * 1000 * 60 * 60 * 24);
        }
    }

    private void releaseLocks() {
        // Release is called on each start, stop and destroy even when nothing was acquired since,
        // so a lock that is no longer held is skipped.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void updateStatus(String status) {
        showForegroundNotification(status);
    }

    private void showForegroundNotification(String status) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking another
        // one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // On API 31 and newer a PendingIntent must declare whether it is mutable; this one is
        // immutable.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_IMMUTABLE);

        // On API 26 and newer the channel must exist before the notification is posted; creating
        // it again with the same values does nothing.
        createNotificationChannel();
        Notification notification =
                new NotificationCompat.Builder(this, "primary_notification_channel")
                        .setContentTitle("Team Beacon")
                        .setTicker("Team Beacon - " + status)
                        .setContentText(status)
                        .setSmallIcon(R.drawable.ic_team_beacon)
                        .setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setSound(null)
                        .build();
        // The notification id is the same each time, so every status replaces the text of one
        // ongoing notification.
        startForeground(143, notification);
        ServiceState.getRunningRelay().accept(true);
    }

    private void stopBeacon() {
        Disposable subscription = pollSubscription;
        if (subscription != null) {
            subscription.dispose();
        }

        // Reports not running before the notification is removed and the service stops itself.
        ServiceState.getRunningRelay().accept(false);

        // true removes the notification. onDestroy runs after stopSelf and releases the locks
        // again; the isHeld checks skip locks already released.
        stopForeground(true);
        stopSelf();
        releaseLocks();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.info("Creating channel");
            Object systemService = getSystemService(NOTIFICATION_SERVICE);
            NotificationManager notificationManager =
                    systemService instanceof NotificationManager
                            ? (NotificationManager) systemService
                            : null;
            if (notificationManager != null) {
                NotificationChannel channel =
                        new NotificationChannel(
                                "primary_notification_channel",
                                "CalteNix",
                                NotificationManager.IMPORTANCE_DEFAULT);
                // A null sound keeps the channel silent, matching setSound(null) on the builder
                // for older releases.
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
