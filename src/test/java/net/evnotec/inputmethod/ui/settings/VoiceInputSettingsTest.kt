/*
 * Robolectric tests for the voice input settings screens: the list of correction words, the
 * recognition language, and the entries on the home screen. No server or input method service is
 * started here. Each test builds its activity, drives views and dialogs directly, and checks what
 * lands in shared preferences or in the screen's own state. The language test builds its screen
 * twice to show that the choice is read back from storage.
 */
package net.evnotec.inputmethod.ui.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VoiceInputSettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()
    private val sp get() = SharedPreferencesUtils.getSharedPreferences(context)

    @Test
    fun correctionWordsAreAddedRefusedWhenEmptyAndDeleted() {
        val activity = Robolectric.buildActivity(VoiceInputCorrectionActivity::class.java).setup().get()
        val wordsKey = context.getString(R.string.pref_voice_input_correction_words_key)
        // Setting isChecked fires the switch's listener. The true default in getBoolean makes the
        // check fail if nothing was written.
        activity.binding.voiceCorrectionSwitch.isChecked = false
        assertFalse(sp.getBoolean(context.getString(R.string.pref_voice_input_correction_switch), true))

        activity.binding.add.performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(positive.isEnabled)
        val edit = dialog.findViewById<android.widget.EditText>(R.id.edit_view)
        // Text of spaces only is trimmed to nothing, so confirming it adds no word.
        edit.setText("   ")
        positive.performClick()
        idle()
        assertTrue(activity.correctionWords.isEmpty())

        activity.binding.add.performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Surrounding spaces are trimmed before the word reaches both the list and the stored set.
        dialog.findViewById<android.widget.EditText>(R.id.edit_view).setText(" 的地 ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("的地"), activity.correctionWords)
        assertEquals(setOf("的地"), sp.getStringSet(wordsKey, null))

        // Manage mode shows the selection bar. Deleting asks for confirmation, and only the
        // confirm empties the list.
        activity.startManage()
        assertEquals(View.VISIBLE, activity.binding.manageContainer.visibility)
        activity.binding.selectAll.performClick()
        activity.binding.delete.performClick()
        (ShadowDialog.getLatestDialog() as EvnotecDialog).positiveButton.performClick()
        assertTrue(activity.correctionWords.isEmpty())
        // The key is rewritten as an empty set rather than removed, since a missing key would give
        // the null default.
        assertEquals(emptySet<String>(), sp.getStringSet(wordsKey, null))
        assertEquals(View.GONE, activity.binding.manageContainer.visibility)
    }

    @Test
    fun dialectLanguageIsSavedAndShownAgain() {
        var controller = Robolectric.buildActivity(VoiceInputLanguageActivity::class.java).setup()
        var root = controller.get().window.decorView
        // With nothing stored, plain Chinese is selected and the list of supported dialects is
        // hidden.
        assertTrue(root.findViewById<android.widget.RadioButton>(R.id.radio_zh).isChecked)
        assertEquals(View.GONE, root.findViewById<View>(R.id.support_list).visibility)
        root.findViewById<android.widget.RadioButton>(R.id.radio_zh_dialect).performClick()
        // The language value is written as soon as the radio button is clicked, without any save
        // step.
        assertEquals("16k_zh_dialect", sp.getString(context.getString(R.string.pref_voice_input_language_key), null))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.support_list).visibility)
        // The full teardown means the second screen can only learn the choice from what was
        // stored.
        controller.pause().stop().destroy()

        controller = Robolectric.buildActivity(VoiceInputLanguageActivity::class.java).setup()
        root = controller.get().window.decorView
        assertTrue(root.findViewById<android.widget.RadioButton>(R.id.radio_zh_dialect).isChecked)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.label_support_list).visibility)
    }

    @Test
    fun homeEntriesOpenDeclaredSettingsScreens() {
        val home = Robolectric.buildActivity(net.evnotec.inputmethod.ui.HomeActivity::class.java).setup().get()
        val fragment = home.supportFragmentManager.findFragmentById(android.R.id.content) as androidx.preference.PreferenceFragmentCompat
        val screen = fragment.preferenceScreen
        // The last preference on the home screen is taken to be the group holding the settings
        // entries, and it must hold exactly 13 of them.
        val more = screen.getPreference(screen.preferenceCount - 1) as androidx.preference.PreferenceGroup
        assertEquals(13, more.preferenceCount)
        for (i in 0 until more.preferenceCount) {
            more.getPreference(i).performClick()
            // nextStartedActivity is null if a click started nothing, which makes the next line
            // throw.
            val intent = shadowOf(home).nextStartedActivity
            // getActivityInfo throws NameNotFoundException for a component the manifest does not
            // declare, which fails the test.
            context.packageManager.getActivityInfo(intent.component!!, 0)
        }
    }
}
