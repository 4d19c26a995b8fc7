/*
 * Robolectric tests that drive the settings screens and check that each change reaches shared
 * preferences and the GlobalVariables state the input method reads. Each test builds a screen with
 * Robolectric, finds a preference or view by its key string resource, acts on it the way a user
 * would (a click, a list choice, text typed into a dialog), and reads the stored value or the
 * global back. startIme runs before every test: it starts the backend server and creates the
 * EvnotecIme service, so screens that reach a running input method find one. stopServer stops the
 * server after each test. Dialog tests take the latest dialog from ShadowDialog and idle the main
 * looper so that posted work has run before anything is asserted.
 */
package net.evnotec.inputmethod.ui.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import androidx.recyclerview.widget.RecyclerView
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.ImeHarness
import net.evnotec.inputmethod.keyboard.ThemeMode
import net.evnotec.inputmethod.server.BackendStandIn
import net.evnotec.inputmethod.speech.RecognitionApp
import net.evnotec.inputmethod.vo.AsrEngineInfo
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Settings screens that reach the running input method; each change is read back through GlobalVariables. */
@RunWith(RobolectricTestRunner::class)
class ImeSettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use fetches the preferences again instead of keeping one instance from
     * construction.
     */
    private val sp get() = SharedPreferencesUtils.getSharedPreferences(context)
    /**
     * Runs every task queued on the paused main looper, such as adapter updates posted after a
     * dialog's positive button.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Resolves a preference key from its string resource, so the test uses exactly the key strings
     * the screens use.
     */
    private fun key(id: Int) = context.getString(id)

    private lateinit var server: BackendStandIn

    @Before
    fun startIme() {
        // The server is started before the service, so it is already listening when the service's
        // create runs.
        server = BackendStandIn.startForApp()
        // The returned controller is dropped; later tests reach the created service through
        // EvnotecIme.instance.
        Robolectric.buildService(EvnotecIme::class.java).create()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * setup() takes the activity through create, start and resume. The screen must host its
     * PreferenceFragmentCompat in android.R.id.content, or the cast throws and the test fails.
     */
    private fun fragment(type: Class<out AppCompatActivity>): PreferenceFragmentCompat {
        val activity = Robolectric.buildActivity(type).setup().get()
        return activity.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
    }

    /**
     * Mirrors a user's pick: the change listener runs first and may refuse the value. Only an
     * accepted value is assigned, and assigning it writes the preference. Without the guard, a
     * refused value would be saved anyway.
     */
    private fun choose(list: ListPreference, value: String) {
        if (list.callChangeListener(value)) list.value = value
    }

    @Test
    fun preferencesChangedOnScreensAreReadByGlobalVariables() {
        val keyboard = fragment(KeyboardPreferencesActivity::class.java)
        // The list stores strings, but the global holds the keyboard type as the integer 9.
        choose(keyboard.findPreference(key(R.string.pref_chinese_keyboard_type_key))!!, "9")
        assertEquals(9, GlobalVariables.chineseKeyboardType)
        // A scheme other than "none" is set first, so the next pick has something to reset:
        // choosing type "6" makes the screen store the scheme's "none" value.
        sp.edit().putString(key(R.string.pref_shuangpin_scheme_key), "2").commit()
        choose(keyboard.findPreference(key(R.string.pref_chinese_keyboard_type_key))!!, "6")
        assertEquals(key(R.string.shuangpin_scheme_value_none), sp.getString(key(R.string.pref_shuangpin_scheme_key), null))

        val shortcuts = fragment(ShortcutsPreferencesActivity::class.java)
        val drag = shortcuts.findPreference<TwoStatePreference>(key(R.string.pref_enable_drag_gesture_key))!!
        // One click toggles the switch, and the global is then expected to read as enabled.
        drag.performClick()
        assertTrue(GlobalVariables.dragGestureEnabled)

        val tts = fragment(TtsPreferencesActivity::class.java)
        tts.findPreference<TwoStatePreference>(key(R.string.pref_tts_follow_soundback_key))!!.performClick()
        assertTrue(GlobalVariables.isTtsFollowSoundback)
        // Following SoundBack's speech setting turns off the whole TTS settings category.
        assertFalse(tts.findPreference<androidx.preference.Preference>(key(R.string.pref_category_tts_settings_key))!!.isEnabled)

        val input = fragment(InputPreferencesActivity::class.java)
        val millis = input.findPreference<androidx.preference.EditTextPreference>(key(R.string.pref_continues_select_candidates_millis_key))!!
        // The interval field starts disabled and is enabled only after comma/period selection is
        // set to "always".
        assertFalse(millis.isEnabled)
        choose(input.findPreference(key(R.string.pref_select_candidates_by_comma_or_period_key))!!, key(R.string.sel_cand_always))
        assertEquals(key(R.string.sel_cand_always), GlobalVariables.selCandByCommaAndPeriodValue)
        assertTrue(millis.isEnabled)
        // assertFalse over the || chain passes only if all three are refused: a leading dot, a
        // trailing dot and empty text. "0.8" is accepted.
        assertFalse(millis.callChangeListener(".5") || millis.callChangeListener("5.") || millis.callChangeListener(""))
        assertTrue(millis.callChangeListener("0.8"))

        choose(keyboard.findPreference(key(R.string.pref_keyboard_theme_type_key))!!, key(R.string.pref_keyboard_theme_dark))
        assertEquals(ThemeMode.DARK, GlobalVariables.currentThemeMode)
        // The harness session is started before association is toggled, so the toggle applies to a
        // live session.
        val ime = ImeHarness.start("26")
        // After this toggle, committing the picked word leaves no candidates, so no association
        // suggestions follow it.
        input.findPreference<TwoStatePreference>(key(R.string.pref_chinese_association_key))!!.performClick()
        ime.type("w", "o", "m", "e", "n")
        ime.pick("我们")
        assertEquals("我们", ime.text())
        assertEquals(listOf<String>(), ime.candidates())
    }

    @Test
    fun sendWordsRefuseAnEmptyWordAndReachGlobalVariables() {
        val controller = Robolectric.buildActivity(CustomSendWordsActivity::class.java).setup()
        val words = controller.get().findViewById<RecyclerView>(R.id.words)
        // The screen starts with four words; the stored string below lists them first.
        assertEquals(4, words.adapter!!.itemCount)
        controller.get().findViewById<android.view.View>(R.id.add).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val edit = dialog.findViewById<EditText>(R.id.edit_view)
        // The positive button stays disabled while the field is empty.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
        // Done on an empty field does not close the dialog.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(dialog.isShowing)
        edit.setText("提交")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The adapter only grows after the looper is idled.
        idle()
        assertEquals(5, words.adapter!!.itemCount)
        // Words are saved when the screen pauses. Both the comma-joined preference and the global
        // list keep the new word last.
        controller.pause()
        assertEquals("发送,评论,回复,发表,提交", sp.getString(key(R.string.pref_custom_send_words_key), null))
        assertEquals(listOf("发送", "评论", "回复", "发表", "提交"), GlobalVariables.sendWords)
    }

    @Test
    fun punctuationIsRestoredAndAddedOncePerSymbol() {
        val activity = Robolectric.buildActivity(PunctuationSettingsActivity::class.java).setup().get()
        // The list is emptied first so that the restore has to rebuild it from the defaults.
        activity.punctuationList.clear()
        activity.binding.restore.performClick()
        (ShadowDialog.getLatestDialog() as EvnotecDialog).positiveButton.performClick()
        // The 11 defaults are five full-width marks, five ASCII marks and one newline entry. That
        // is why the stored string has a newline with no separators: entries are concatenated as
        // is.
        assertEquals(11, activity.punctuationList.size)
        activity.binding.add.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Each distinct symbol in the text is added once, in order of first appearance, so "、：、"
        // adds two entries.
        dialog.findViewById<EditText>(R.id.edit_view).setText("、：、")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("、", "："), activity.punctuationList.takeLast(2))
        assertEquals("。，？！；.,?!;\n、：", sp.getString(key(R.string.pref_punctuation_settings_key), null))
    }

    @Test
    fun toolbarKeepsAtMostSixToolsInDisplayOrder() {
        val controller = Robolectric.buildActivity(CustomToolbarActivity::class.java).setup()
        val tools = controller.get().binding.tools
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
        // then fails the test.
        fun click(position: Int) = tools.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // With the list already full, selecting another tool only shows the maximum toast.
        click(3)
        assertEquals(context.getString(R.string.maximum_4), ShadowToast.getTextOfLatestToast())
        // Deselecting one tool frees a slot, so the second click on position 3 is accepted.
        click(0)
        click(3)
        controller.pause()
        // The expected string pins both the six ids and their order after one removal and one
        // addition, and the separate sequence preference keeps its default.
        assertEquals("104,103,100,105,106,107", sp.getString(key(R.string.pref_selected_toolbar_key), null))
        assertEquals(key(R.string.pref_toolbar_sequence_default), sp.getString(key(R.string.pref_toolbar_sequence_key), null))
    }

    @Test
    fun engineListFollowsTheCacheAndKeepsMemberEnginesForSvip() {
        val target = mutableListOf<RecognitionApp>()
        val cached = listOf(AsrEngineInfo("a", "", true), AsrEngineInfo("b", "新名", true), AsrEngineInfo("c", "丙", false))
        val f = VoiceInputPreferencesActivity.VoiceInputPreferencesFragment()
        // Traced against the cache: "a" is cached with an empty name, so it keeps 甲. "b" takes the
        // cached name 新名. "c" is cached with false and is skipped. "d" is not cached and is added
        // with 丁. The result is three entries.
        listOf("a" to "甲", "b" to "乙", "c" to "丙", "d" to "丁").forEach { f.addApp(it.first, it.second, target, cached) }
        assertEquals(listOf("甲", "新名", "丁"), target.map { it.label })

        // With isSvip false, the engine list's listener refuses the first engine id and accepts
        // the second.
        EvnotecIme.isSvip = false
        val voice = fragment(VoiceInputPreferencesActivity::class.java)
        val engine = voice.findPreference<ListPreference>(key(R.string.pref_voice_input_engine_key))!!
        assertFalse(engine.callChangeListener("net.evnotec.qwen.VOICE_INPUT"))
        assertTrue(engine.callChangeListener("com.vivo.speechsdk.VOICE_INPUT"))
    }

    @Test
    fun editSelectorsKeepTheirChoiceAndOrder() {
        val controller = Robolectric.buildActivity(EditSettingsCustomActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.list)
        // Measuring and laying out the list (1000×3000) binds its rows. Without this, the view
        // holder lookup returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView as android.widget.CheckBox
        assertTrue(first.isChecked)
        // The first selector starts checked; this click unchecks it, and the pause saves both the
        // selection and the order.
        first.performClick()
        controller.pause()
        val selected = sp.getStringSet(key(R.string.pref_selected_edit_selectors_key), null)!!
        assertFalse(selected.contains(key(R.string.selector_value_default)))
        // The order maps each selector to a position. The default keeps position 0, and no two
        // selectors share one, since the set of values is as large as the map.
        val order = parseOrder(sp.getStringSet(key(R.string.pref_edit_selector_order_key), null)!!)
        assertEquals(0, order[key(R.string.selector_value_default)])
        assertEquals(order.size, order.values.toSet().size)
    }

    @Test
    fun customPhrasesGoToTheInputMethodsUserDictionary() {
        val activity = Robolectric.buildActivity(CustomPhraseActivity::class.java).setup().get()
        activity.binding.add.performClick()
        // This screen builds an androidx AlertDialog, unlike the platform dialogs in the other
        // tests, and the cast must match.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.findViewById<EditText>(R.id.phrase_shortcut)!!.setText("yx")
        dialog.findViewById<EditText>(R.id.custom_phr)!!.setText("邮箱地址")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The phrase is read back from the service created in startIme, not from the screen's own
        // list.
        assertTrue(EvnotecIme.instance!!.getCustomPhr().any { it.inPhr == "邮箱地址" && it.inPys == "yx" })
        activity.startManage()
        activity.binding.selectAll.performClick()
        // Manage mode with everything selected removes the phrase from the input method as well.
        activity.delete()
        assertFalse(EvnotecIme.instance!!.getCustomPhr().any { it.inPhr == "邮箱地址" })
    }
}
