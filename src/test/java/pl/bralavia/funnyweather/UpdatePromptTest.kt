package pl.bralavia.funnyweather

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.bralavia.funnyweather.snackbar.SnackbarContentLayout
import pl.bralavia.funnyweather.support.AppUpdateInfoListener
import snackbar.internal.SwipeDismissCallback
import java.util.concurrent.Executor
import pl.bralavia.funnyweather.shared.R as SharedR

/**
 * In-app update. onStart's check asks Play, which this host lacks: no update, the app goes on. An update's info, as
 * Play's FakeAppUpdateManager gives it, goes to the listener as the APP_UPDATE message hands it on (the app makes its
 * own manager, so the fake can't be handed in): the flexible prompt, a swipe that keeps that version from being
 * offered again, and for a critical version (remote config) the prompt again, whose action starts the immediate flow.
 */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {
    @After
    fun stop() = MainHost.stop()

    @Test
    fun offersAnUpdateAndStartsTheImmediateFlowForACriticalOne() {
        val activity = MainHost.startWithWeather()
        assertTrue(activity.appUpdates.result.isCompleted)
        assertNull(runBlocking { activity.appUpdates.result.await() }.updateInfo)

        val latest = AppVersion.BUILD_CODE + 1
        val info = FakeAppUpdateManager(activity).apply { setUpdateAvailable(latest) }.appUpdateInfo.result
        val prompt = activity.getTextRes(SharedR.string.update_app_prompt)
        fun offer(): Boolean {
            AppUpdateInfoListener(activity).accept(UpdateInfoResult(info))
            return DeviceHost.runUntil(2) { activity.snackbar?.text == prompt }
        }

        // flexible: offered; swiped away, this version is not offered again
        assertTrue(offer())
        SwipeDismissCallback(activity.snackbar!!).onDismiss(activity.snackbar!!.view)
        DeviceHost.run(1)
        assertEquals(latest, activity.prefs.getInt("updfv", 0))
        assertFalse(offer())

        // critical: the remote config, as a fetch activates it, puts APP_UPDATE_CRITICAL_VERSION above this build;
        // offered again, its action starts the immediate flow through the app's own update manager
        val activated = "frc_${FirebaseApp.getInstance().options.applicationId}_firebase_activate.json"
        ConfigCacheClient.getInstance(Executor(Runnable::run), ConfigStorageClient.getInstance(activity, activated))
            .put(ConfigContainer.newBuilder().replaceConfigsWith(mapOf("APP_UPDATE_CRITICAL_VERSION" to "$latest")).build())
        assertTrue(DeviceHost.runUntil(5) { FeatureFlags.APP_UPDATE_CRITICAL_VERSION.intValue() == latest })
        assertTrue(offer())
        (activity.snackbar!!.view.getChildAt(0) as SnackbarContentLayout).getActionView().performClick()
        assertNotNull(shadowOf(activity).lastIntentSenderRequest)
    }
}
