/*
 * Robolectric tests that type through the real service and keyboard views, started by ImeHarness
 * with a layout argument ("26", "9", "6" or "7"). Each checks the decoder's input string,
 * candidates, committed text, case mode or current keyboard type after a sequence of taps and
 * picks. A BackendStandIn runs for each test. The @After method turns traditional output off again
 * so the test that enables it does not affect the others. The last tests build raw MotionEvents
 * with centre and twoFingers, and fake a screen reader to hear key states spoken.
 */
package net.evnotec.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import net.evnotec.inputmethod.keyboard.KeyboardType;
import net.evnotec.inputmethod.keyboard.SelectedCandidateManager;
import net.evnotec.inputmethod.keyboard.UpperLowerCase;

import net.evnotec.inputmethod.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;

/** Typing through the real service and keyboard views: each keyboard types into a text field; undo and spoken feedback too. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeTypingTest {

    /**
     * A fresh backend for every test; plainOutput stops it.
     */
    private BackendStandIn server;

    @Before
    public void backend() throws Exception {
        server = BackendStandIn.startForApp();
    }

    @After
    public void plainOutput() {
        // Resets the global flag that traditionalOutputWhenSet turns on.
        GlobalVariables.INSTANCE.setTraditionalInput(false);
        server.stop();
    }

    private static KeyboardType current(ImeHarness h) {
        return h.ime.getKeyboardManager().currentKeyboardType();
    }

    @Test
    public void pinyin26ShowsEngineCandidatesAndCommitsThePick() {
        ImeHarness h = ImeHarness.start("26");
        assertEquals(KeyboardType.KEYBOARD_PY_26, current(h));
        h.type("n", "i");
        assertTrue(h.candidates().toString(), h.candidates().contains("你"));
        h.pick("你");
        assertEquals("你", h.text());
        assertTrue(h.candidates().isEmpty() || !h.candidates().contains("你"));
    }

    @Test
    public void nineKeysOfferSyllablesThenWords() {
        ImeHarness h = ImeHarness.start("9");
        assertEquals(KeyboardType.KEYBOARD_PY_9, current(h));
        // MNO then GHI yields syllables, among them "ni".
        h.type("MNO", "GHI");
        assertTrue(h.candidates().toString(), h.candidates().contains("ni"));
        h.pick("ni");
        // Picking the syllable narrows the list to words, from which 你 is committed.
        h.pick("你");
        assertEquals("你", h.text());
    }

    @Test
    public void nineKeysPageToTheSyllablesPastTheFifth() {
        ImeHarness h = ImeHarness.start("9");
        h.type("PQRS", "GHI"); // pi qi ri si p, then q r s
        // "s" is past the first page of syllables until 下页 is tapped.
        assertFalse(h.candidates().toString(), h.candidates().contains("s"));
        h.tap("下页");
        h.pick("s");
        String word = h.candidates().get(0);
        h.pick(word);
        assertEquals(word, h.text());
        // Committing the word empties the decoder's pending input.
        assertEquals("", h.ime.getImDecoderManager().getInputString());
    }

    @Test
    public void englishCapitalisesOneLetterThenLocksAndReleases() {
        ImeHarness h = ImeHarness.start("26");
        h.tap("英");
        assertEquals(KeyboardType.KEYBOARD_EN_26, current(h));
        // One tap sets CAP. After one letter it falls back to LOWER, so "Hi" is typed.
        h.tap("大小写");
        assertEquals(UpperLowerCase.CAP, h.ime.getKeyboardManager().upperCaseMode());
        h.type("H", "i");
        assertEquals(UpperLowerCase.LOWER, h.ime.getKeyboardManager().upperCaseMode());
        assertEquals("Hi", h.ime.getInputProcessor().getInputString());
        h.tap("空格");
        // Space commits the typed letters; only the leading capital is checked.
        assertTrue(h.text(), h.text().startsWith("H"));
        h.tap("大小写");
        // Two more taps go from LOWER through CAP to UPPER, the locked state.
        h.tap("大小写");
        assertEquals(UpperLowerCase.UPPER, h.ime.getKeyboardManager().upperCaseMode());
        h.tap("中");
        assertEquals(KeyboardType.KEYBOARD_PY_26, current(h));
    }

    @Test
    public void sixDotBrailleCellsSpellPinyin() {
        ImeHarness h = ImeHarness.start("6");
        assertEquals(KeyboardType.KEYBOARD_BRAILLE, current(h));
        // Four dot groups form two cells that the decoder reads as "gu".
        h.type("12", "45", "13", "6");
        assertEquals("gu", h.ime.getImDecoderManager().getInputString());
        assertTrue(h.ime.getInputProcessor().getCandidates().contains("古"));
        String first = h.candidates().get(0);
        h.pick(first);
        assertEquals(first, h.text());
    }

    @Test
    public void halfBrailleFlipsBetweenDotsOneToThreeAndFourToSix() {
        ImeHarness h = ImeHarness.start("7");
        assertEquals(KeyboardType.KEYBOARD_HALF_BRAILLE, current(h));
        h.tap("12");
        h.tap("45");
        h.tap("13");
        // After three taps the keyboard shows dots 4 to 6. The fourth tap completes the cell and
        // it shows dots 1 to 3 again, so each tap flips the half.
        assertEquals("4", h.key("4").getKey().getText());
        h.tap("6");
        assertEquals("gu", h.ime.getImDecoderManager().getInputString());
        assertEquals("1", h.key("1").getKey().getText());
    }

    @Test
    public void moreCandidatesPanelCommitsAndReturns() {
        ImeHarness h = ImeHarness.start("26");
        h.type("n", "i");
        h.tap("更多");
        // 更多 opens the full candidate panel; after a pick it returns to the 26-key layout.
        assertEquals(KeyboardType.KEYBOARD_MORE_CANDIDATES, current(h));
        assertTrue(h.candidates().toString(), h.candidates().contains("您"));
        h.pick("您");
        assertEquals("您", h.text());
        assertEquals(KeyboardType.KEYBOARD_PY_26, current(h));
    }

    @Test
    public void symbolPanelCommitsAndReturnsUnlessLocked() {
        ImeHarness h = ImeHarness.start("26");
        h.tap("符");
        assertEquals(KeyboardType.KEYBOARD_SYMBOL, current(h));
        h.pick("，");
        assertEquals("，", h.text());
        assertEquals(KeyboardType.KEYBOARD_PY_26, current(h));
        h.tap("符");
        // With the lock on, the panel stays after a pick and the text grows to "，。".
        h.tap("锁定");
        h.pick("。");
        assertEquals(KeyboardType.KEYBOARD_SYMBOL, current(h));
        assertEquals("，。", h.text());
    }

    @Test
    public void digitKeyboardOffersTheArithmeticResult() {
        ImeHarness h = ImeHarness.start("26");
        h.tap("123");
        assertEquals(KeyboardType.KEYBOARD_DIGIT, current(h));
        h.type("1", "+", "2");
        // Exactly two candidates: the result first, then the whole expression with its result.
        assertEquals("[3, 1+2=3]", h.candidates().toString());
        h.pick("3");
        assertEquals("3", h.text());
    }

    @Test
    public void atSignOffersMailSuffixesOnTheAbPanel() {
        ImeHarness h = ImeHarness.start("26");
        h.tap("ab");
        assertEquals(KeyboardType.KEYBOARD_AB, current(h));
        h.type("a", "@");
        assertTrue(h.candidates().toString(), h.candidates().contains("qq.com"));
        // each suffix is offered once, over all pages
        List<String> suffixes = h.ime.getInputProcessor().getCandidates();
        // The list comes from the input processor, not the visible page. A set of equal size means
        // no suffix appears twice.
        assertEquals(suffixes.toString(), new HashSet<>(suffixes).size(), suffixes.size());
        h.pick("qq.com");
        assertEquals("a@qq.com", h.text());
    }

    @Test
    public void traditionalOutputWhenSet() {
        ImeHarness h = ImeHarness.start("26");
        // Set after start and before typing. 我们 comes out as 我們.
        GlobalVariables.INSTANCE.setTraditionalInput(true);
        h.type("w", "o", "m", "e", "n");
        h.pick("我们");
        assertEquals("我們", h.text());
    }

    @Test
    public void deleteSpaceAndEnter() {
        ImeHarness h = ImeHarness.start("26");
        h.type("n", "i");
        h.tap("删除");
        // Delete removes the last letter of the pending "ni".
        assertEquals("n", h.ime.getInputProcessor().getInputString());
        String first = h.candidates().get(0);
        h.tap("空格");
        assertEquals(first, h.text());
        // The first delete after a commit only drops the association candidates.
        h.tap("删除");
        assertEquals(first, h.text());
        h.tap("删除");
        assertEquals("", h.text());
        h.tap("空格");
        // With nothing pending, space commits a plain space.
        assertEquals(" ", h.text());
        // Enter with pending letters commits them as typed.
        h.type("n", "i", "换行");
        assertEquals(" ni", h.text());
    }

    @Test
    public void commaAndPeriodKeysStepThroughCandidatesWhenSet() {
        ImeHarness h = ImeHarness.start("26");
        h.type("n", "i");
        String first = h.candidates().get(0);
        // The selection starts at 0. Next moves it to 1 and previous moves it back to 0. A further
        // previous at 0 returns false, and the comma commits candidate 0 followed by "，".
        assertEquals(0, SelectedCandidateManager.INSTANCE.getSelectedPosition());
        assertTrue(h.ime.getKeyboardManager().selectNextOrPreviousCandidate(true));
        assertEquals(1, SelectedCandidateManager.INSTANCE.getSelectedPosition());
        assertTrue(h.ime.getKeyboardManager().selectNextOrPreviousCandidate(false));
        assertTrue(!h.ime.getKeyboardManager().selectNextOrPreviousCandidate(false));
        h.tap("，");
        assertEquals(first + "，", h.text());
    }

    @Test
    public void lettersTypeAndToolbarCodesActAsTools() {
        ImeHarness h = ImeHarness.start("26");
        // d..m carry the character values 100..109, which are also toolbar codes
        h.type("d", "e", "m", "i");
        assertEquals(KeyboardType.KEYBOARD_PY_26, current(h));
        // The replace drops any ' separators the decoder puts between syllables.
        assertEquals("demi", h.ime.getImDecoderManager().getInputString().replace("'", ""));
        h.tap("删除");
        h.tap("删除");
        h.tap("删除");
        h.tap("删除");
        // Four deletes clear all four letters, leaving no candidates.
        assertTrue(h.candidates().isEmpty());
        h.tap("菜单");
        // 菜单 opens the settings keyboard, and 返回 comes back to pinyin.
        assertEquals(KeyboardType.KEYBOARD_SETTINGS, current(h));
        h.tap("返回");
        assertEquals(KeyboardType.KEYBOARD_PY_26, current(h));
    }

    @Test
    public void undoTakesBackTheLastCommit() {
        ImeHarness h = ImeHarness.start("26");
        h.type("n", "i");
        h.pick("你");
        assertEquals("你", h.text());
        // the system tells the input method of the editor's new selection
        h.ime.onUpdateSelection(0, 0, 1, 1, -1, -1);
        h.idle();
        // the first delete drops the association candidates, which leaves the toolbar
        h.type("删除", "菜单", "编辑键盘", "撤销");
        assertEquals("", h.text());
    }

    @Test
    public void keyCommittedByASecondFingerCanBeTappedAgainAfterTheLastLiftOutsideTheKeys() {
        ImeHarness h = ImeHarness.start("26");
        float[] n = centre(h.key("n")), i = centre(h.key("i"));
        // The keyboard's centre y plus its height is half a keyboard below its bottom edge,
        // outside every key.
        float below = centre(h.keyboard)[1] + h.keyboard.getHeight();
        long t = SystemClock.uptimeMillis();
        h.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, n[0], n[1], 0));
        // the second finger on i commits n
        h.keyboard.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN, n, i));
        h.keyboard.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP, n, i));
        // The first finger lifts at that point 50 ms later, so this lift must not commit n a
        // second time.
        h.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, n[0], below, 0));
        h.idle();
        assertEquals("n", h.ime.getInputProcessor().getInputString());
        h.tap("n");
        // A fresh tap on n still works and adds a second n.
        assertEquals("nn", h.ime.getInputProcessor().getInputString());
    }

    private static float[] centre(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // The view's centre in window coordinates, the same frame the keyboard's touch events use.
        return new float[] {xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f};
    }

    /** An event of two fingers whose second one goes down or up. */
    private static MotionEvent twoFingers(long t, int action, float[] first, float[] second) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        float[][] points = {first, second};
        for (int k = 0; k < 2; k++) {
            ids[k] = new MotionEvent.PointerProperties();
            ids[k].id = k;
            at[k] = new MotionEvent.PointerCoords();
            at[k].x = points[k][0];
            at[k].y = points[k][1];
        }
        // Pointer ids are 0 and 1, and pointer index 1 is encoded into the action, e.g.
        // ACTION_POINTER_DOWN (5) | (1 << 8) = 261. The event time is t + 20 with two pointers.
        return MotionEvent.obtain(t, t + 20, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void withAScreenReaderTheLockKeySpeaksItsNewState() {
        // a screen reader (TalkMan) is on
        AccessibilityServiceInfo reader = new AccessibilityServiceInfo();
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = "com.nirenr.talkman";
        ReflectionHelpers.setField(reader, "mResolveInfo", resolved);
        AccessibilityManager accessibility = (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only the enabled-service list is set here, without the setEnabled(true) call that
        // fullScreen makes.
        shadowOf(accessibility).setEnabledAccessibilityServiceList(List.of(reader));
        ImeHarness h = ImeHarness.start("26");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Completes the engine's init so later speech is recorded.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // 符 opens the symbol panel; the lock key then says its new state, and a second tap says
        // 解锁.
        h.type("符", "锁定");
        assertEquals("锁定", tts.getLastSpokenText());
        h.tap("锁定");
        assertEquals("解锁", tts.getLastSpokenText());
    }
}
