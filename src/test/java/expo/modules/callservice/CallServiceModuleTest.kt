/*
 * Checks under Robolectric that a hang-up tapped on the notification reaches the module as an
 * onHangUp event. It runs the module's OnCreate hook, grants RECORD_AUDIO and calls start. It then
 * builds the service from the intent start queued, takes the first notification action's pending
 * intent and feeds its saved intent back into onStartCommand.
 */
package expo.modules.callservice

import expo.modules.kotlin.modules.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallServiceModuleTest {
  @Test
  fun hangUpReachesTheModule() {
    val app = RuntimeEnvironment.getApplication()
    val module = CallServiceModule()
    module.appContext = AppContext(app)
    val definition = module.definition()
    (definition["OnCreate"] as () -> Unit)()
    shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO")
    assertEquals(true, (definition["start"] as (String, String) -> Boolean)("Ann", "Calling"))
    val service = Robolectric.buildService(CallForegroundService::class.java, shadowOf(app).nextStartedService)
      .create().startCommand(0, 1).get()
    val hangUp = shadowOf(service).lastForegroundNotification.actions[0].actionIntent
    service.onStartCommand(shadowOf(hangUp).savedIntent, 0, 2)
    assertEquals(listOf("onHangUp"), module.sentEvents)
  }
}
