// Stand-in for the Expo host's module API, which is not rebuilt here.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Context
import android.content.Intent

class AppContext(val reactContext: Context?, var currentActivity: Activity? = null)

abstract class Module {
  var appContext = AppContext(null)
  val sentEvents = mutableListOf<String>()
  abstract fun definition(): ModuleDefinition
  /**
   * Only records the name and drops the body, while Expo's real sendEvent emits the event to
   * JavaScript.
   */
  fun sendEvent(name: String, body: Map<String, Any?>) { sentEvents += name }
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) : HashMap<String, Function<*>>() {
  init { block() }
  fun Name(name: String) {}
  fun Events(vararg names: String) {}
  fun OnCreate(body: () -> Unit) { put("OnCreate", body) }
  fun OnDestroy(body: () -> Unit) { put("OnDestroy", body) }
  fun OnNewIntent(body: (Intent) -> Unit) { put("OnNewIntent", body) }
  fun OnActivityEntersForeground(body: () -> Unit) { put("OnActivityEntersForeground", body) }
  fun Function(name: String, body: Function<*>) { put(name, body) }
}
