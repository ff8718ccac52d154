/*
 * Drives the app from the splash screen under Robolectric with native graphics. Each started
 * intent is followed into a fully set-up activity, and PNGs are saved of the screens it lands on.
 * next() checks the newest started intent and builds its activity, while splashThen() advances the
 * paused main looper so the splash's delayed hand-off fires. The first test relies on shared
 * preferences written during the first pass, within the same test, to route the second splash
 * straight to the main screen.
 */
package com.example.blazeperfectscanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** Starts the app from its launcher activity as a person would, and keeps a PNG of where it lands. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {

    private fun <T : AppCompatActivity> next(from: AppCompatActivity, type: Class<T>): T {
        // Robolectric's nextStartedActivity removes the intent it returns, so successive calls
        // walk the started intents in turn.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun splashThen(): AppCompatActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advancing 5000 ms of looper time runs any splash delay up to that length. A longer delay
        // would leave nothing started, and next() would then fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        return splash
    }

    private fun screenshot(activity: AppCompatActivity, name: String) {
        val view = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing when the decor view reports zero width
        // or height.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test's working directory. mkdirs does nothing when the
        // folder already exists.
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun firstRunGoesThroughWelcomeAndConsentThenLaterRunsGoStraightToMain() {
        val welcome = next(splashThen(), WelcomeActivity::class.java)
        screenshot(welcome, "welcome")
        // Four forward clicks go through the welcome pages. The fourth, pressed on the last page,
        // starts the permission screen.
        repeat(4) { welcome.findViewById<View>(R.id.btn_forward).performClick() }
        val permission = next(welcome, PermissionActivity::class.java)
        // The box is ticked first because continue_privacy stays disabled until then. The step it
        // reveals holds continue_permission.
        permission.findViewById<CheckBox>(R.id.checkBox).performClick()
        permission.findViewById<View>(R.id.continue_privacy).performClick()
        permission.findViewById<View>(R.id.continue_permission).performClick()
        val main = next(permission, MainKotlinActivity::class.java)
        screenshot(main, "first-run")
        // Mode 0 is MODE_PRIVATE. After the completed first run, first_run must have been stored
        // as false.
        val pref = RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0)
        assertFalse(pref.getBoolean("first_run", true))

        // Preferences persist within the test, so this second splash goes straight to the main
        // screen.
        screenshot(next(splashThen(), MainKotlinActivity::class.java), "later-run")
    }

    @Test
    fun aSplashLeftBeforeItsDelayEndsOpensNothing() {
        // setup() runs create through resume, so the splash delay is already scheduled when back
        // is pressed.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        // Idling after destroy runs any still-pending delayed work, and none of it may start an
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
