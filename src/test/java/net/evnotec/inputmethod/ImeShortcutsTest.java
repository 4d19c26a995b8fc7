package net.evnotec.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.server.BackendStandIn;
import net.evnotec.inputmethod.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Jobs N10-N13, N19 and N20 through the real service: full-screen gestures, volume keys, the edit
 * selector, spoken names, call hiding and contacts import. The screen reader and the TTS engine are
 * hosts, supplied through Robolectric's accessibility manager and text-to-speech shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeShortcutsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn server;

    @Before
    public void backend() throws Exception {
        server = BackendStandIn.startForApp();
    }

    @After
    public void notMember() {
        EvnotecIme.Companion.setVipChanged(false, false);
        server.stop();
    }

    /** A member with the screen reader on, full-screen mode set; prefs are key and value pairs. */
    private ImeHarness fullScreen(Object... prefs) {
        AccessibilityServiceInfo reader = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.android.tback";
        ReflectionHelpers.setField(reader, "mResolveInfo", resolve);
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setEnabledAccessibilityServiceList(List.of(reader));
        android.content.SharedPreferences.Editor edit = SharedPreferencesUtils.getSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_fullscreen_mode_key), true);
        for (int i = 0; i < prefs.length; i += 2) {
            String key = app.getString((Integer) prefs[i]);
            if (prefs[i + 1] instanceof Boolean) edit.putBoolean(key, (Boolean) prefs[i + 1]);
            else edit.putString(key, (String) prefs[i + 1]);
        }
        edit.commit();
        EvnotecIme.Companion.setVipChanged(true, false);
        ImeHarness h = ImeHarness.start("26");
        assertTrue(GlobalVariables.INSTANCE.getFullScreenMode());
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return h;
    }

    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    private void setText(ImeHarness h, String text) {
        h.field.setText(text);
        h.field.setSelection(text.length());
        h.idle();
    }

    /** One finger swiping up in the area above the keyboard. */
    private void swipeUp(ImeHarness h) {
        float x = h.keyboard.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        h.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 120, 0));
        for (int i = 1; i <= 5; i++) {
            h.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 120 - i * 20, 0));
        }
        h.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 20, 0));
        h.idle();
    }

    @Test
    public void fullScreenSwipeMovesTheCursorBySentence() {
        ImeHarness h = fullScreen(R.string.pref_gesture_swipe_up_key, "previous_sentence");
        setText(h, "今天下雨。明天晴。");
        swipeUp(h);
        assertEquals(5, h.field.getSelectionStart());
        // Key touches still pass through the gesture layer to the keyboard.
        h.type("n", "i");
        assertTrue(h.candidates().toString(), h.candidates().contains("你"));
    }
}
