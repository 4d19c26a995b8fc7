/*
 * Tests VolumeButtonPatternDetector through a listener that records each match as a pair of
 * pattern and key code. Robolectric's paused main looper controls time: idleFor moves the clock
 * and runs anything the detector has posted for that span. A press held for 100 ms then released
 * gives one short-press match. A press held past LONG_PRESS_TIMEOUT gives a long-press match
 * before any release, and the later release adds nothing. A key other than a volume key is not
 * consumed.
 */
package net.evnotec.inputmethod.volimekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Volume-key shortcuts: a tap is pattern 1, a hold is pattern 2 reported while held, once. */
@RunWith(RobolectricTestRunner.class)
public class VolumeButtonPatternDetectorTest {
    /**
     * Each entry is {pattern, keyCode}, in the order the listener was called.
     */
    private final List<int[]> matches = new ArrayList<>();

    private VolumeButtonPatternDetector detector() {
        VolumeButtonPatternDetector detector =
            new VolumeButtonPatternDetector(RuntimeEnvironment.getApplication());
        detector.setOnPatternMatchListener((pattern, keyCode) -> matches.add(new int[] {pattern, keyCode}));
        return detector;
    }

    private static KeyEvent key(int action, int keyCode, long downTime) {
        // The down time is passed in, so the release carries the same down time as its press; the
        // event time is the current clock.
        return new KeyEvent(downTime, SystemClock.uptimeMillis(), action, keyCode, 0);
    }

    @Test
    public void tapAndHoldAreToldApart() {
        VolumeButtonPatternDetector detector = detector();
        long down = SystemClock.uptimeMillis();
        // The detector returns true for a volume key, so the event counts as consumed.
        assertTrue(detector.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, down)));
        // 100 ms is below the long-press timeout, since the release below is expected to give a
        // short press.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        detector.onKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP, down));
        assertEquals(1, matches.size());
        assertEquals(VolumeButtonPatternDetector.SHORT_PRESS_PATTERN, matches.get(0)[0]);
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, matches.get(0)[1]);

        down = SystemClock.uptimeMillis();
        detector.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, down));
        // The extra 50 ms passes the timeout, and the long press is reported while the key is
        // still down.
        shadowOf(Looper.getMainLooper()).idleFor(
            SingleVolumeButtonPressPatternMatcher.LONG_PRESS_TIMEOUT + 50, TimeUnit.MILLISECONDS);
        assertEquals(2, matches.size());
        assertEquals(VolumeButtonPatternDetector.LONG_PRESS_PATTERN, matches.get(1)[0]);
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, matches.get(1)[1]);
        // The release that ends the hold reports nothing more.
        detector.onKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertEquals(2, matches.size());

        // A letter key returns false, so it is left to other handlers.
        assertFalse(detector.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, down)));
    }
}
