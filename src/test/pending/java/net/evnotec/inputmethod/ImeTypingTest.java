package net.evnotec.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.evnotec.inputmethod.keyboard.KeyboardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job N9 through the real service and keyboard views. */
@RunWith(RobolectricTestRunner.class)
public class ImeTypingTest {

    @Test
    public void pinyin26ShowsEngineCandidatesAndCommitsThePick() {
        ImeHarness h = ImeHarness.start("26");
        assertEquals(KeyboardType.KEYBOARD_PY_26, h.ime.getKeyboardManager().currentKeyboardType());
        h.type("n", "i");
        assertTrue(h.candidates().toString(), h.candidates().contains("你"));
        h.pick("你");
        assertEquals("你", h.text());
    }
}
