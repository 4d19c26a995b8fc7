package net.evnotec.inputmethod.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The rule the undo and edit jobs rest on: event flags. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void eventFlagsAreBitwiseAndExpire() {
        EventState flags = EventState.INSTANCE;
        // Undo sets 8 and 7 (= 1|2|4); the edit listener's check of 7 clears 1, 2 and 4 but not 8.
        flags.setFlag(8);
        flags.setFlag(7);
        assertTrue(flags.checkAndClearRecentFlag(0x07));
        assertFalse(flags.checkRecentFlag(1));
        assertTrue(flags.checkRecentFlag(8));
        // A flag older than the timeout no longer counts.
        flags.setFlag(2);
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertFalse(flags.checkRecentFlag(2 | 8));
    }
}
