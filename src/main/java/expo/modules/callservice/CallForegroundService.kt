/*
 * Runs a foreground service that shows an ongoing call notification with a hang-up action and a
 * tap intent that opens the app. Any start intent without the hang-up action stores the service in
 * the companion's instance and posts the notification; update redraws it through that instance and
 * does nothing when no service is alive. The hang-up pending intent targets this same service,
 * which calls the CallServiceEvents listener and stops itself; onDestroy clears instance, so
 * running turns false.
 */
package expo.modules.callservice

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object CallServiceEvents {
  var onHangUp: (() -> Unit)? = null
  fun setListener(listener: (() -> Unit)?) { onHangUp = listener }
}

class CallForegroundService : Service() {
  override fun onBind(intent: Intent?) = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    if (intent?.action == "expo.modules.callservice.HANG_UP") {
      CallServiceEvents.onHangUp?.invoke()
      stopSelf()
    } else {
      instance = this
      show(intent?.getStringExtra("title"), intent?.getStringExtra("text"), null)
    }
    return START_NOT_STICKY
  }

  override fun onDestroy() {
    instance = null
    super.onDestroy()
  }

  private fun show(title: String?, text: String?, durationMillis: Long?) {
    NotificationManagerCompat.from(this).createNotificationChannel(
      NotificationChannelCompat.Builder("call", NotificationManagerCompat.IMPORTANCE_LOW).setName("Call").build()
    )
    val hangUp = Intent(this, javaClass).setAction("expo.modules.callservice.HANG_UP")
    val open = packageManager.getLaunchIntentForPackage(packageName)?.setAction("expo.modules.callservice.OPEN_CALL")
    // Notification id 1 makes each show call replace the same notification; with a duration, the
    // chronometer counts from now minus durationMillis, so 5000 starts at 0:05.
    startForeground(1, NotificationCompat.Builder(this, "call")
      .setSmallIcon(R.drawable.bright_call_notification)
      .setContentTitle(title)
      .setContentText(text)
      .setContentIntent(open?.let { PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE) })
      .addAction(0, "Hang up", PendingIntent.getService(this, 0, hangUp, PendingIntent.FLAG_IMMUTABLE))
      .setUsesChronometer(durationMillis != null)
      .setWhen(System.currentTimeMillis() - (durationMillis ?: 0))
      .build())
  }

  companion object {
    private var instance: CallForegroundService? = null
    val running get() = instance != null
    fun update(context: Context, title: String, text: String, durationMillis: Long?) {
      instance?.show(title, text, durationMillis)
    }
  }
}
