/*
 * Robolectric tests that drive the real input method service through ImeHarness while a
 * BackendStandIn runs; it is started before each test and stopped after it. Most tests begin with
 * fullScreen, which reports an enabled screen reader through the shadow accessibility manager,
 * writes preferences, sets the membership flag, starts the 26-key keyboard and completes the TTS
 * engine's init so later speech lands in spoken(). Input arrives as touch, hover, key events or
 * onGesture calls. Tests then check the caret, field text, candidates, spoken text or recorded
 * system calls. The membership flag that fullScreen sets is cleared again in the @After method.
 */
package net.evnotec.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.keyboard.KeyboardType;
import net.evnotec.inputmethod.output.EmojiToText;
import net.evnotec.inputmethod.server.BackendStandIn;
import net.evnotec.inputmethod.ui.PermissionRequestActivity;
import net.evnotec.inputmethod.ui.settings.ShortcutsPreferencesActivity;
import net.evnotec.inputmethod.ui.settings.UserDictionaryActivity;
import net.evnotec.inputmethod.utils.EventState;
import net.evnotec.inputmethod.volimekey.SingleVolumeButtonPressPatternMatcher;
import net.evnotec.inputmethod.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.List;

/**
 * Shortcuts through the real service: full-screen gestures, volume keys, the edit
 * selector, spoken names, call hiding and contacts import. The screen reader and the TTS engine are
 * hosts, supplied through Robolectric's accessibility manager and text-to-speech shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeShortcutsTest {
    /**
     * Robolectric's application, used for resource strings, shared preferences and the application
     * shadow (permissions, started activities).
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn server;

    @Before
    public void backend() throws Exception {
        // A fresh backend for every test; notMember stops it.
        server = BackendStandIn.startForApp();
    }

    @After
    public void notMember() {
        // Undoes the setVipChanged(true, false) call made by fullScreen, because the companion
        // holds it outside any one test instance.
        EvnotecIme.Companion.setVipChanged(false, false);
        server.stop();
    }

    /** A member with the screen reader on, full-screen mode set; prefs are key and value pairs. */
    private ImeHarness fullScreen(Object... prefs) {
        AccessibilityServiceInfo reader = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.android.tback";
        // The resolve info goes into the private field by reflection, so the reader reports the
        // package set just above.
        ReflectionHelpers.setField(reader, "mResolveInfo", resolve);
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setEnabledAccessibilityServiceList(List.of(reader));
        // Full-screen mode is always switched on. The caller's pairs are written after it, so a
        // pair naming the same key would override it.
        android.content.SharedPreferences.Editor edit = SharedPreferencesUtils.getSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_fullscreen_mode_key), true);
        // Pairs are read as (string resource id, value). Boolean values go in as booleans and any
        // other value is cast to String. An odd-length array fails at prefs[i + 1]. Example:
        // fullScreen(R.string.pref_gesture_swipe_up_key, "previous_sentence") runs once and calls
        // putString.
        for (int i = 0; i < prefs.length; i += 2) {
            String key = app.getString((Integer) prefs[i]);
            if (prefs[i + 1] instanceof Boolean) edit.putBoolean(key, (Boolean) prefs[i + 1]);
            else edit.putString(key, (String) prefs[i + 1]);
        }
        // commit writes synchronously, so the service started below already reads these values.
        edit.commit();
        EvnotecIme.Companion.setVipChanged(true, false);
        ImeHarness h = ImeHarness.start("26");
        // Confirms the service derived full-screen mode from the preference and the enabled
        // reader.
        assertTrue(GlobalVariables.INSTANCE.getFullScreenMode());
        // Fires the init listener of the engine the service created, with SUCCESS; the idle that
        // follows runs whatever that queues.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        h.idle();
        return h;
    }

    private static List<String> spoken() {
        // Always the most recently created TTS instance, which in these tests is the one the
        // harness's service made.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    private void setText(ImeHarness h, String text) {
        h.field.setText(text);
        // The caret goes to the end of the text; idling lets the selection change reach the
        // service.
        h.field.setSelection(text.length());
        h.idle();
    }

    /** One finger swiping up in the area above the keyboard. */
    private void swipeUp(ImeHarness h) {
        // The swipe starts at y = 120 and makes five moves of 20 px at 20 ms steps up to y = 100.
        // It lifts at y = 20 at t + 120 ms, so it travels 100 px upward.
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
        // The text is 9 characters with the caret at 9. The previous sentence starts at 5, just
        // after the first 。 at index 4.
        assertEquals(5, h.field.getSelectionStart());
        // Key touches still pass through the gesture layer to the keyboard.
        h.type("n", "i");
        assertTrue(h.candidates().toString(), h.candidates().contains("你"));
    }

    /**
     * Runs the activity through setup and returns the preference fragment in android.R.id.content.
     * The cast fails if something else sits there.
     */
    private static PreferenceFragmentCompat screen(Class<? extends AppCompatActivity> type) {
        AppCompatActivity activity = Robolectric.buildActivity(type).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void volume(ImeHarness h, int action, long downTime) {
        // The event time is now, while the down time comes from the caller, so a down and its
        // later up can share one down time.
        KeyEvent event = new KeyEvent(downTime, SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
        if (action == KeyEvent.ACTION_DOWN) h.ime.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, event);
        else h.ime.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, event);
    }

    private void hardwareKey(ImeHarness h, int code, int meta) {
        long t = SystemClock.uptimeMillis();
        // Down and up carry the same time and the same meta state, e.g. META_CTRL_ON for Ctrl+A.
        h.ime.onKeyDown(code, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0, meta));
        h.ime.onKeyUp(code, new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0, meta));
        h.idle();
    }

    @Test
    public void hardwareKeyboardTypesPinyinAndRunsCtrlShortcuts() {
        ImeHarness h = ImeHarness.start("26");
        // Types "women" key by key.
        for (int code : new int[] {KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_N}) {
            hardwareKey(h, code, 0);
        }
        List<String> candidates = h.candidates();
        assertTrue(candidates.toString(), candidates.contains("我们"));
        hardwareKey(h, KeyEvent.KEYCODE_SPACE, 0);
        // Space commits the first candidate, captured before the space.
        assertEquals(candidates.get(0), h.text());
        // The first delete drops the suggestions that follow the word; the field keeps it.
        hardwareKey(h, KeyEvent.KEYCODE_DEL, 0);
        assertEquals(candidates.get(0), h.text());
        // Ctrl+A and then delete must leave the field empty, which the next assertion checks.
        hardwareKey(h, KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
        hardwareKey(h, KeyEvent.KEYCODE_DEL, 0);
        assertEquals("", h.text());
    }

    @Test
    public void volumeLongPressRunsTheActionSetForIt() {
        ImeHarness h = fullScreen(R.string.pref_shortcut_volume_key, true);
        // The value is set through the real settings screen, so it reaches shared preferences the
        // same way a user's choice would.
        ListPreference longDown = screen(ShortcutsPreferencesActivity.class)
                .findPreference(app.getString(R.string.pref_shortcut_volume_long_click_down_key));
        longDown.setValue("beginning_of_field");
        setText(h, "今天下雨。");
        long down = SystemClock.uptimeMillis();
        volume(h, KeyEvent.ACTION_DOWN, down);
        // Holding 50 ms past the long-press timeout before the up makes the matcher see a long
        // press rather than a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SingleVolumeButtonPressPatternMatcher.LONG_PRESS_TIMEOUT + 50));
        volume(h, KeyEvent.ACTION_UP, down);
        h.idle();
        // beginning_of_field moves the caret from 5 to 0.
        assertEquals(0, h.field.getSelectionStart());
    }

    @Test
    public void selectorCountSpeaksTheCount() {
        ImeHarness h = fullScreen();
        setText(h, "今天下雨。");
        String count = app.getString(R.string.shortcut_character_count);
        // Steps the selector at most 12 times until the count item is announced. The bound makes a
        // missing item fail at the assertion instead of looping forever.
        for (int i = 0; i < 12 && !count.equals(last(spoken())); i++) {
            h.ime.onGesture(4);
        }
        assertEquals(count, last(spoken()));
        // Gesture 5 runs the announced item. "今天下雨。" has 5 characters, so the spoken text must
        // begin with the template filled with "" and 5.
        h.ime.onGesture(5);
        h.idle();
        assertTrue(spoken().toString(), last(spoken()).startsWith(app.getString(R.string.template_total_characters, "", 5)));
    }

    @Test
    public void insertedChineseLinesAreReadOutWhenOtherTextChimes() throws Exception {
        ImeHarness h = fullScreen(R.string.pref_feedback_auditory_after_commit_key, true);
        setText(h, "今天\n下雨");
        // An earlier test's edits leave these flags behind, stamped by a clock that ran past this one's.
        EventState.INSTANCE.clearFlag(1 | 8);
        // Reports the caret moving from 0 to 5, the end of "今天\n下雨", with -1, -1 for no composing
        // region.
        h.ime.onUpdateSelection(0, 0, 5, 5, -1, -1);
        // Polls for at most 100 rounds of 10 ms, idling the looper after each sleep.
        for (int i = 0; i < 100 && spoken().isEmpty(); i++) { // the field is read in the background
            Thread.sleep(10);
            h.idle();
        }
        assertTrue(spoken().toString(), last(spoken()).contains("下雨"));
    }

    private static String last(List<String> list) {
        // Returns null for an empty list, so an assertion fails with a message instead of an index
        // exception.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Records the calls the service makes to the system's input method manager (a host). */
    private static void watchSystemCalls(ImeHarness h, List<String> calls) throws Exception {
        // The interface is loaded by name, and the proxy implements it. Every call adds its method
        // name and returns null.
        Class<?> ops = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
        Object system = Proxy.newProxyInstance(ops.getClassLoader(), new Class<?>[] {ops}, (proxy, method, args) -> {
            calls.add(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                // Any future passed in is completed with null, so a caller waiting on it goes on.
                if (arg instanceof CompletableFuture) ((CompletableFuture<Object>) arg).complete(null);
            }
            return null;
        });
        Object privOps = ReflectionHelpers.getField(h.ime, "mPrivOps");
        // Puts the proxy into the service's mPrivOps holder through its set method, so later calls
        // go to the recorder.
        privOps.getClass().getMethod("set", ops).invoke(privOps, system);
    }

    @Test
    public void ringingCallHidesTheShownKeyboard() throws Exception {
        ImeHarness h = fullScreen();
        TwoStatePreference hide = screen(ShortcutsPreferencesActivity.class)
                .findPreference(app.getString(R.string.pref_hide_ime_when_call_coming_key));
        // Without the phone-state permission, the click starts PermissionRequestActivity; its
        // intent is taken next.
        hide.performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        // The user grants the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionRequestActivity request = Robolectric.buildActivity(PermissionRequestActivity.class, ask).create().get();
        // The request code comes back from the intent's "request_code" extra, or 0 if it is
        // absent.
        request.onRequestPermissionsResult(ask.getIntExtra("request_code", 0),
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(h.ime.getKeyboardManager().isKeyboardShow());
        List<String> systemCalls = new ArrayList<>();
        // Recording starts only after the keyboard is shown, so the list holds just what the
        // ringing state causes: exactly one hideMySoftInput.
        watchSystemCalls(h, systemCalls);
        TelephonyManager phone = (TelephonyManager) h.ime.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        h.idle();
        assertEquals(List.of("hideMySoftInput"), systemCalls);
    }

    @Test
    public void contactsImportPutsTheNameIntoTheUserDictionary() throws Exception {
        ImeHarness h = ImeHarness.start("26");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME});
                contacts.addRow(new Object[] {"欧阳修竹"});
                return contacts;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        h.type("o", "u", "y", "a", "n", "g", "x", "i", "u", "z", "h", "u");
        // Before the import, the full name is not offered for these letters.
        assertTrue(!h.candidates().contains("欧阳修竹"));
        screen(UserDictionaryActivity.class).findPreference(app.getString(R.string.pref_import_contacts_key)).performClick();
        // Waits until the toast reports one imported contact.
        BackendRun.until("the import", () ->
                app.getString(R.string.template_import_contacts_count, 1).equals(ShadowToast.getTextOfLatestToast()));
        // The import runs while the keyboard is away; showing it again starts the engine anew.
        h.ime.getKeyboardManager().switchKeyboard(KeyboardType.KEYBOARD_PY_26, false);
        h.idle();
        h.type("o", "u", "y", "a", "n", "g", "x", "i", "u", "z", "h", "u");
        assertTrue(h.candidates().toString(), h.candidates().contains("欧阳修竹"));
    }

    private void hover(ImeHarness h, View view) {
        int[] xy = new int[2];
        // Hovers over the view's centre in window coordinates, marked as coming from the
        // touchscreen.
        view.getLocationInWindow(xy);
        long t = SystemClock.uptimeMillis();
        MotionEvent enter = MotionEvent.obtain(t, t, MotionEvent.ACTION_HOVER_ENTER,
                xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f, 0);
        enter.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        h.keyboard.dispatchGenericMotionEvent(enter);
        h.idle();
    }

    @Test
    public void hoveringKeysSymbolsAndEmojiSpeaksTheirNames() {
        ImeHarness h = fullScreen();
        hover(h, h.key("删除"));
        assertEquals("删除", last(spoken()));
        h.ime.getKeyboardManager().switchKeyboard(KeyboardType.KEYBOARD_SYMBOL, false);
        h.idle();
        hover(h, h.candidate("……"));
        assertEquals("省略号", last(spoken()));
        h.ime.getKeyboardManager().switchKeyboard(KeyboardType.KEYBOARD_EMOJI, false);
        h.idle();
        hover(h, h.candidate("😀"));
        assertEquals("笑脸", last(spoken()));
    }

    @Test
    public void explainedEmojiKeepTheFieldsSpansOnTheirText() throws InterruptedException {
        ImeHarness h = ImeHarness.start("26");
        SpannableString text = new SpannableString("😐a😐b");
        Object bold = new StyleSpan(Typeface.BOLD);
        // 😐 takes two chars, so indices 2 to 3 cover the "a". After the names replace it, the "a"
        // sits at index 4, and the last assertion checks that the span followed it.
        text.setSpan(bold, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence said = text;
        // The loop ends once the call returns an object other than text (checked by identity) or
        // after 500 rounds of 10 ms.
        for (int i = 0; i < 500 && said == text; i++) { // the names load in the background
            Thread.sleep(10);
            h.idle();
            said = EmojiToText.INSTANCE.explainEmojisPreserveSpans(text);
        }
        assertEquals("面无表情a面无表情b", said.toString());
        assertEquals("a", said.subSequence(((Spanned) said).getSpanStart(bold), ((Spanned) said).getSpanEnd(bold)).toString());
    }
}
