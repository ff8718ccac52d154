/*
 * Exercises the consent screen, privacy policy, main menu, settings, language choice, feedback
 * dialog and welcome pager as a user would. Each screen is built from the intent the previous
 * screen started. The helpers share one pattern: click a view, then idle the main looper so posted
 * work runs, then read the next started intent, the newest dialog, or the shared preferences the
 * screen wrote. Permissions are granted before every test so no permission request intent gets in
 * the way. The default locale is put back after each test because choosing a language changes it.
 */
package com.example.blazeperfectscanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** The consent screen, privacy policy, main menu and settings, driven as a user goes through them. */
@RunWith(RobolectricTestRunner::class)
class MainScreensTest {

    /**
     * Captured when the test instance is built, before the test body can change it.
     */
    private val savedLocale = Locale.getDefault()
    /**
     * A getter, so each use fetches the current test's application rather than one cached at
     * construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Granted, so the main screen asks for nothing and every started intent is the app's own. */
    @Before
    fun grantPermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @After
    fun restoreLocale() = Locale.setDefault(savedLocale)

    /**
     * A null intent lets Robolectric build the activity with a default one. setup() takes it
     * through create, start and resume.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Reads the newest started intent and fails if it targets another class, before building that
     * activity from it.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return start(type, intent)
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling makes work the click handler posted, such as dialogs or results, visible to the
        // checks that follow.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens settings from the main screen's button, as the app does (for result 100). */
    private fun settingsFrom(main: MainKotlinActivity): SettingActivity {
        main.click(R.id.cv_setting_btn)
        val started = shadowOf(main).nextStartedActivityForResult
        // The settings screen must be started for result with request code 100. The language test
        // feeds its result back through that request.
        assertEquals(100, started.requestCode)
        return next(main, SettingActivity::class.java)
    }

    /** Picks the language at [index] of the settings' list, as a user taps it, and returns the stored code. */
    private fun pickLanguage(settings: SettingActivity, index: Int): String? {
        settings.click(R.id.lang_btn)
        // The language chooser is the newest dialog. Its ListView is only available once the
        // dialog is showing, hence the !!.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView!!
        // performItemClick with a freshly built row view calls the list's item listener just as a
        // tap on that row would.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        // The chosen code is read from My_Lang in the Settings file. A null result means nothing
        // was stored.
        return app.getSharedPreferences("Settings", 0).getString("My_Lang", null)
    }

    /**
     * Relies on the first child of each main-screen card being its label TextView.
     */
    private fun cardLabel(main: Activity, card: Int) =
        (main.findViewById<ViewGroup>(card).getChildAt(0) as TextView).text.toString()

    /**
     * Depth-first collection of texts. Buttons and EditTexts are TextView subclasses, so their
     * text is included too.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** A real touch: unlike performClick, a disabled view takes it without clicking. */
    private fun tap(v: View) {
        // Down and up share one down time and hit (1,1). A disabled view consumes both without
        // calling its click listener, which the consent test relies on.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun privacyPolicyOpensFromPermissionScreenAndFromSettingsAndShowsItsText() {
        // The expected text comes from resources, so the check holds in whatever locale the test
        // runs.
        val text = app.getString(R.string.main_privacy_policy_text)
        val permission = start(PermissionActivity::class.java)
        permission.click(R.id.terms_and_policy_btn)
        assertTrue(texts(next(permission, PrivacyPolicyActivity::class.java).window.decorView).contains(text))

        val settings = settingsFrom(start(MainKotlinActivity::class.java))
        settings.click(R.id.privacy_policy)
        assertTrue(texts(next(settings, PrivacyPolicyActivity::class.java).window.decorView).contains(text))
    }

    @Test
    fun eachMainScreenButtonOpensItsScreenAndMoreShowsAToast() {
        val main = start(MainKotlinActivity::class.java)
        // Reading each card's intent right after its click removes it, so the next card's check
        // sees only its own.
        mapOf(
            R.id.cv_scanner_btn to ScannerActivity::class.java,
            R.id.cv_create_btn to SelectQrCreateTypeActivity::class.java,
            R.id.cv_history_btn to HistoryActivity::class.java,
            R.id.cv_img_to_pdf_btn to ImgToPdfActivity::class.java,
        ).forEach { (id, type) ->
            main.click(id)
            assertEquals(type.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // Settings is started for result, so it is checked through settingsFrom rather than in the
        // map.
        settingsFrom(main)
        main.click(R.id.cv_more_btn)
        assertEquals("No other Apps available yet", ShadowToast.getTextOfLatestToast())
        // All earlier intents were already read off, so a null here shows More started nothing.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun settingsKeepBeepAndAutoCopySwitchesInMyPref() {
        val settings = settingsFrom(start(MainKotlinActivity::class.java))
        // Both switches start off, and each click stores the new state in myPref at once.
        settings.click(R.id.sc_beep)
        settings.click(R.id.sc_clipboard)
        val pref = app.getSharedPreferences("myPref", 0)
        // A default of false means only a stored true passes.
        assertTrue(pref.getBoolean("beep_switch", false))
        assertTrue(pref.getBoolean("auto_copy_switch", false))
        // A fresh settings screen must read its switch states back from myPref, not from the
        // earlier instance.
        val reopened = start(SettingActivity::class.java)
        assertTrue(reopened.findViewById<SwitchCompat>(R.id.sc_beep).isChecked)
        assertTrue(reopened.findViewById<SwitchCompat>(R.id.sc_clipboard).isChecked)

        reopened.click(R.id.sc_beep)
        // A default of true means this passes only if false was actually written.
        assertFalse(pref.getBoolean("beep_switch", true))
        assertFalse(start(SettingActivity::class.java).findViewById<SwitchCompat>(R.id.sc_beep).isChecked)
    }

    @Test
    fun chosenLanguageIsStoredAndTheMainScreenComesBackInIt() {
        // The controller is kept so its get() can show whether the main screen was rebuilt after
        // the result.
        val controller: ActivityController<MainKotlinActivity> =
            Robolectric.buildActivity(MainKotlinActivity::class.java).setup()
        val main = controller.get()
        val settings = settingsFrom(main)
        assertEquals("zh_HK", pickLanguage(settings, 3)) // Chinese Traditional
        // Settings finishes with RESULT_OK, which is the signal the main screen reacts to.
        assertTrue(settings.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)

        val forResult = Intent(main, SettingActivity::class.java)
        // receiveResult matches this intent to the one main started for result, so main's result
        // handler sees request 100 with RESULT_OK.
        shadowOf(main).receiveResult(forResult, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        val again = controller.get()
        // A different instance from the same controller shows the main screen was rebuilt.
        assertNotSame(main, again)
        val zhHk = Locale("zh", "HK")
        assertEquals(zhHk, Locale.getDefault())
        // Both the JVM default and the rebuilt screen's configuration must carry the picked
        // locale.
        assertEquals(zhHk, again.resources.configuration.locales[0])
        assertEquals("掃描", cardLabel(again, R.id.cv_scanner_btn))

        // Resetting the default first shows that a fresh start of the main screen reapplies the
        // stored language by itself.
        Locale.setDefault(savedLocale) // a later start of the main screen comes up in it too
        start(MainKotlinActivity::class.java)
        assertEquals(zhHk, Locale.getDefault())
    }

    @Test
    fun everyOfferedLanguageResolvesToItsOwnStrings() {
        // Rows 1 to 25 are each picked on a fresh settings screen, and the history label of a
        // fresh main screen is recorded under the stored code. Row 0 is not picked.
        val shown = (1 until 26).associate { i ->
            pickLanguage(start(SettingActivity::class.java), i)!! to
                cardLabel(start(MainKotlinActivity::class.java), R.id.cv_history_btn)
        }
        // The map must hold 25 entries. Two rows storing the same code would collapse into one
        // key, and a row falling back to default strings would show the wrong label; either way
        // the check fails.
        assertEquals(mapOf("ar" to "السجل", "zh" to "历史记录", "zh_HK" to "歷史記錄", "hr" to "Povijest",
            "cs" to "Historie", "da" to "Historik", "nl" to "Geschiedenis", "fi" to "Historia", "fr" to "Historique",
            "de" to "Verlauf", "iw" to "היסטוריה", "hi" to "इतिहास", "id" to "Riwayat", "it" to "Cronologia",
            "ja" to "履歴", "ko" to "기록", "ms" to "Sejarah", "fa" to "سابقه", "pl" to "Historia", "pt" to "Histórico",
            "ro" to "Istoric", "ru" to "История", "es" to "Historial", "th" to "ประวัติ", "tr" to "Geçmiş"), shown)
    }

    @Test
    fun feedbackWithEmptyTextOnlyShowsTheToastOtherwiseHandsAMailIntentOn() {
        val settings = settingsFrom(start(MainKotlinActivity::class.java))
        settings.click(R.id.ll_feedback)
        val dialog = ShadowDialog.getLatestDialog()
        // With the feedback field empty, confirming only shows the enter_content toast and starts
        // nothing.
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        assertEquals(app.getString(R.string.enter_content), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(settings).nextStartedActivity)

        dialog.findViewById<EditText>(R.id.et_feedback).setText("Works well")
        // With text, confirming wraps a mailto ACTION_SENDTO intent that carries the text inside a
        // chooser.
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The class-less getParcelableExtra is deprecated from API 33, hence the suppression.
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun permissionBoxEnablesAndDisablesContinueAndThePermissionStepWaitsForIt() {
        val permission = start(PermissionActivity::class.java)
        val cont = permission.findViewById<View>(R.id.continue_privacy)
        val step = permission.findViewById<View>(R.id.allow_permission_access)
        // The continue button starts disabled. tap() respects that, unlike performClick, so the
        // permission step stays GONE.
        assertFalse(cont.isEnabled)
        tap(cont)
        assertEquals(View.GONE, step.visibility)
        permission.click(R.id.checkBox)
        assertTrue(cont.isEnabled)
        // Unticking disables continue again, and a tap then still leaves the step hidden.
        permission.click(R.id.checkBox)
        assertFalse(cont.isEnabled)
        tap(cont)
        assertEquals(View.GONE, step.visibility)
        permission.click(R.id.checkBox)
        // Only with the box ticked does a real tap reveal the permission step.
        tap(cont)
        assertEquals(View.VISIBLE, step.visibility)
    }

    @Test
    fun backOnTheMainScreenWithNoAdLeavesTheApp() {
        val main = start(MainKotlinActivity::class.java)
        @Suppress("DEPRECATION")
        main.onBackPressed()
        assertTrue(main.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun welcomeForwardTurnsIntoTheCheckOnTheLastPageAndTheDotsFollowThePage() {
        val welcome = start(WelcomeActivity::class.java)
        val dots = welcome.findViewById<LinearLayout>(R.id.dotsLayout)
        val forward = welcome.findViewById<ImageView>(R.id.btn_forward)
        // Indexes of the dots drawn in white. Exactly one, the current page, is expected.
        fun whiteDot() = (0 until dots.childCount).filter {
            (dots.getChildAt(it) as TextView).currentTextColor == Color.WHITE
        }
        assertEquals(listOf(0), whiteDot())
        // Three forward clicks from page 0 land on the last of four pages.
        repeat(3) { welcome.click(R.id.btn_forward) }
        assertEquals(4, dots.childCount)
        assertEquals(listOf(3), whiteDot())
        // On the last page the forward button shows the check icon.
        assertEquals(R.drawable.ic_check_white_24, shadowOf(forward.drawable).createdFromResId)
        // Setting currentItem directly goes through the pager's page-change listener, so the dots
        // and icon must follow a swipe, not just the button.
        welcome.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager_welcome).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), whiteDot())
        assertEquals(R.drawable.ic_arrow_forward_24, shadowOf(forward.drawable).createdFromResId)
    }
}
