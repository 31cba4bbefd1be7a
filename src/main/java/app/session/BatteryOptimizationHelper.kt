package app.session

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import logging.Logger
import app.receiver.ReceiverRegistry
import com.ralvaza.caltenix.R
import com.ralvaza.caltenix.main.MainActivity

/**
 * Checks whether the device is in power save mode and whether the app is
 * exempt from battery optimizations, and warns the user about both.
 */
object BatteryOptimizationHelper {

    private fun isPowerSaveMode(context: Context): Boolean {
       return (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
    }

    /**
     * Check whether a package is ignoring optimizations. The desired
     * state is to be ignoring optimizations, so false is returned
     * if this is not supported.
     */
    private fun isIgnoringBatteryOptimizations(context: Context, pkgName: String) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isIgnoringBatteryOptimizations(pkgName)
        } else {
            false
        }

    /**
     * Create a notification channel if one does not already exist. This method
     * has no effect on APIs below Oreo (26).
     */
    private fun createNotificationChannel(context: Context) {
        // Repeating this for an existing channel ID does not reset settings the user changed on
        // that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log("Creating channel")
            val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            notificationManager?.run {
                val notificationChannel =
                        NotificationChannel(PRIMARY_CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)

                // Channel sound is fixed once the channel exists, so this silence holds even where
                // the builder's setSound is ignored.
                notificationChannel.setSound(null, null)
                createNotificationChannel(notificationChannel)
            }
        }
    }

    /**
     * Show an ongoing warning notification with the given title and message.
     */
    private fun showPowerSaveNotification(context: Context, title: Int, message: Int) {
        val intent = Intent(context, MainActivity::class.java)
        // Brings an existing MainActivity instance to the front instead of stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        val pending = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE)

        // On Oreo and later, a notification posted to a channel that does not exist is not shown,
        // so the channel is created first.
        createNotificationChannel(context)

        // Priority and sound here apply below Oreo; from Oreo on, the channel's importance and
        // sound govern.
        val notif = NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID)
                .setContentTitle(context.getString(title))
                .setSubText("Team Beacon - ${context.getString(message)}")
                .setContentText(context.getString(message))
                .setSmallIcon(R.drawable.ic_warning)
                .setColor(Color.YELLOW)
                .setOngoing(true)
                .setContentIntent(pending)
                .setPriority(Notification.PRIORITY_LOW)
                .setSound(null)
                .build()

        val notifManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        if (notifManager != null) {
            Logger.log("Notifying power save notification")
            // ID 9000 is shared with the cancel in PowerSaveReceiver, and reposting with it
            // replaces the warning instead of adding another.
            notifManager.notify(9000, notif)
        }
    }

    private fun startActivityOnConfirm(context: Context, intent: Intent, dialog: DialogInterface, id: Int) {
        context.startActivity(intent)
    }

    /**
     * Show an AlertDialog informing the user about battery or power save mode.
     */
    private fun showBatteryOptimizationDialog(context: Context,
                                              intent: Intent,
                                              title: Int,
                                              message: Int,
                                              positive: Int = R.string.default_alert_positive) {
        val builder = AlertDialog.Builder(context, R.style.alertDialog)

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive) { dialog, id ->
                    startActivityOnConfirm(context, intent, dialog, id)
                }

        builder.create()
        // getButton gives the button only once the dialog is shown, so the color is set after
        // show().
        builder.show().getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(context, R.color.lightAccent))
    }

    /**
     * Asks the user to exempt the app from battery optimizations.
     *
     *
     * The user is shown a dialog leading to the relevant settings screen. Also shows
     * the power save warning if power save mode is on and starts listening for
     * power save mode changes.
     */
    fun requestIgnoreBatteryOptimizations(context: Context) {
        // Below M there is no exemption to request, so neither the dialog nor the receiver is set
        // up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        // Check to make sure our package is not being optimized.
        val pkgName = context.packageName
        val intent = Intent()
        Logger.log("Attempting to ignore battery optimizations: $pkgName")

        if (!isIgnoringBatteryOptimizations(context, pkgName)) {
            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            // The "package:" URI names which app the exemption request is for.
            intent.data = Uri.parse("package:$pkgName")
            showBatteryOptimizationDialog(
                context, intent,
                R.string.battery_optimization_alert_title,
                R.string.battery_optimization_alert_message
            )
        }

        // The receiver fires only on later changes, so the current state is checked once here.
        dispatchPowerSaveStatus(
            context, onPowerSave = { showPowerSaveWarning(context) }
        )

        // One receiver is made until stopPowerSaveMonitoring clears it. The receiver is stored even
        // when getInstance returns null and nothing gets registered.
        receiver = receiver ?: PowerSaveReceiver().also {
            // This broadcast carries no mode, so onReceive reads the current mode again.
            val filter = IntentFilter(POWER_SAVE_MODE_CHANGED)
            ReceiverRegistry.getInstance(context)?.registerReceiver(it, filter)
        }
    }

    /**
     * Dispatches callbacks depending on the device's power save mode status.
     * A callback that is not provided is skipped.
     */
    private fun dispatchPowerSaveStatus(
        context: Context,
        onPowerSave: (() -> Unit)? = null,
        onNotPowerSave: (() -> Unit)? = null) {

        if (isPowerSaveMode(context)) {
            Logger.log("Device is in power save mode")
            onPowerSave?.let { it() }
        } else {
            Logger.log("Device is not in power save mode")
            onNotPowerSave?.let { it() }
        }
    }

    /**
     * Show the power save warning notification.
     */
    private fun showPowerSaveWarning(context: Context) {
        showPowerSaveNotification(
            context, R.string.power_saving_warning_title, R.string.power_saving_warning_message
        )
    }

    /**
     * Stop listening for power save mode changes.
     */
    fun stopPowerSaveMonitoring(context: Context) {
        // Null means monitoring was never started or was stopped, so there is nothing to unregister.
        when (receiver) {
            null -> return
            else -> {
                // The field is cleared, so the next request registers a new receiver.
                receiver?.run { ReceiverRegistry.getInstance(context)?.unregisterReceiver(this) }
                receiver = null
                ReceiverRegistry.destroy()
            }
        }
    }

    /**
     * [BroadcastReceiver] for battery power save mode changes.
     */
    class PowerSaveReceiver : BroadcastReceiver() {

        /**
         * Leaving power save removes the warning, and entering it posts the warning again.
         */
        override fun onReceive(context: Context, intent: Intent?) {
            dispatchPowerSaveStatus(context, onNotPowerSave = {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                    ?.cancel(9000)
            }, onPowerSave = { showPowerSaveWarning(context) })
        }
    }

    /**
     * Holds only the last receiver made by requestIgnoreBatteryOptimizations, which
     * stopPowerSaveMonitoring unregisters.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * Changing this ID makes a new channel, and the channel with the old ID stays on the device.
     */
    private const val PRIMARY_CHANNEL_ID = "primary_notification_channel"

    private const val CHANNEL_NAME = "CalteNix"

    private const val POWER_SAVE_MODE_CHANGED =
        "android.os.action.POWER_SAVE_MODE_CHANGED"
}
