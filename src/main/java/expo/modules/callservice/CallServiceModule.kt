/*
 * Exposes a module that starts, updates and stops CallForegroundService from JavaScript and sends
 * two events back. On creation it registers a CallServiceEvents listener that emits onHangUp, and
 * on destruction it clears that listener. onOpen is emitted when an OPEN_CALL intent arrives as a
 * new intent, or is found on the current activity when it enters the foreground.
 */
package expo.modules.callservice

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class CallServiceModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("BrightCallService")
    Events("onHangUp", "onOpen")

    OnCreate {
      CallServiceEvents.setListener {
        this@CallServiceModule.sendEvent("onHangUp", mapOf())
      }
      // If the service reports itself running when the module is created, it is stopped, so each
      // new module instance begins with no service.
      appContext.reactContext?.let { context ->
        if (CallForegroundService.running) {
          context.stopService(Intent(context, CallForegroundService::class.java))
        }
      }
    }

    OnDestroy {
      CallServiceEvents.setListener(null)
    }

    OnNewIntent { intent ->
      if (intent.action == "expo.modules.callservice.OPEN_CALL") {
        this@CallServiceModule.sendEvent("onOpen", mapOf())
      }
    }

    OnActivityEntersForeground {
      val activity = appContext.currentActivity ?: return@OnActivityEntersForeground
      val intent = activity.intent ?: return@OnActivityEntersForeground
      if (intent.action == "expo.modules.callservice.OPEN_CALL") {
        // Resetting the action makes later foreground entries with the same intent not emit onOpen
        // again.
        intent.action = Intent.ACTION_MAIN
        this@CallServiceModule.sendEvent("onOpen", mapOf())
      }
    }

    Function("start") { title: String, text: String ->
      var started = false
      appContext.reactContext?.let { context ->
        val permitted =
          ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        if (permitted) {
          val intent = Intent(context, CallForegroundService::class.java)
            .setAction("expo.modules.callservice.SHOW")
            .putExtra("title", title)
            .putExtra("text", text)
          try {
            ContextCompat.startForegroundService(context, intent)
            started = true
          } catch (error: Exception) {
            // A refused start is logged and reported as false instead of thrown.
            Log.w("BrightCallService", "Call foreground service was refused: ${error.javaClass.simpleName}")
          }
        }
      }
      // This is false when there is no React context, RECORD_AUDIO is not granted, or the start
      // threw.
      started
    }

    // A null duration stays null; otherwise the Double is truncated to whole milliseconds.
    Function("update") { title: String, text: String, durationMillis: Double? ->
      appContext.reactContext?.let { context ->
        CallForegroundService.update(context, title, text, durationMillis?.toLong())
      }
    }

    Function("stop") {
      appContext.reactContext?.let { context ->
        context.stopService(Intent(context, CallForegroundService::class.java))
      }
      // Returns Unit so JavaScript gets no value instead of the Boolean? from stopService.
      Unit
    }
  }
}
