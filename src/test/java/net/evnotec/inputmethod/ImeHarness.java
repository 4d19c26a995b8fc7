/*
 * Builds a working input method session inside Robolectric. It stores the chosen settings, creates
 * the service and its input view in one activity, creates an editable field in another activity,
 * and connects the two as the system would. Tests then search the view tree for shown keys and
 * candidates and tap them with synthetic touches. Meanwhile idle() advances the main looper so
 * that posted work and delayed callbacks run.
 */
package net.evnotec.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.keyboard.CandidateTextView;
import net.evnotec.inputmethod.keyboard.KeyView;
import net.evnotec.inputmethod.keyboard.KeyboardView;
import net.evnotec.inputmethod.utils.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the input method as Android does on a text field, and taps its keys through the keyboard view. */
public final class ImeHarness {
    public final EvnotecIme ime;
    public final EditText field;
    public final KeyboardView keyboard;

    private ImeHarness(EvnotecIme ime, EditText field, KeyboardView keyboard) {
        this.ime = ime;
        this.field = field;
        this.keyboard = keyboard;
    }

    /** chineseType: the Chinese keyboard setting ("26", "9", "6", "7"). */
    public static ImeHarness start(String chineseType) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the service created below already reads the accepted
        // policy and the keyboard type.
        SharedPreferencesUtils.getSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_accept_privacy_policy_key), true)
                .putString(app.getString(R.string.pref_chinese_keyboard_type_key), chineseType)
                .commit();
        PolicyManager.INSTANCE.init(app);
        EvnotecIme ime = Robolectric.buildService(EvnotecIme.class).create().get();
        View input = ime.onCreateInputView();
        // Hosting the input view in an activity attaches it and lays it out, which isShown and
        // getLocationInWindow need.
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        window.setContentView(input, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(editor);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editor.setContentView(field);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.editor";
        // onCreateInputConnection fills info from the field before both are handed to the service.
        InputConnection ic = field.onCreateInputConnection(info);
        // doStartInput is not public, so it is reached by reflection; it makes ic and info the
        // service's current input, with restarting false.
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic), ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // The framework normally sets this private flag when it shows the input window, and here
        // it is set directly.
        ReflectionHelpers.setField(InputMethodService.class, ime, "mDecorViewVisible", true);
        ime.onStartInputView(info, false);
        // The input view must be a KeyboardView, otherwise this cast throws.
        ImeHarness h = new ImeHarness(ime, field, (KeyboardView) input);
        // onCreate's token check talks to the backend stand-in on another thread before it loads the
        // traditional-character table; its answer comes back through the main looper.
        for (int i = 0; i < 10; i++) {
            try {
                // Each sleep gives the other thread real time while idle() drains what it posted;
                // ten rounds of 100 ms allow about one second.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            h.idle();
        }
        return h;
    }

    public void idle() {
        // Advances the paused main looper by 200 ms, running queued work and callbacks delayed up
        // to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public String text() {
        return field.getText().toString();
    }

    /** Key views on screen whose key text or description is the given label. */
    public KeyView key(String label) {
        // Searches in the order views() returns and gives back the first shown key whose key text
        // or view text equals label.
        for (View v : views(keyboard)) {
            if (v instanceof KeyView && v.isShown()) {
                KeyView k = (KeyView) v;
                if (label.contentEquals(String.valueOf(k.getKey().getText())) || label.contentEquals(String.valueOf(k.getText()))) {
                    return k;
                }
            }
        }
        // Failing with the label makes a missing key show up directly in the test report.
        throw new AssertionError("no key " + label);
    }

    /** Candidate words on screen (candidate bar, syllables, more-candidates and symbol panels). */
    public List<String> candidates() {
        List<String> out = new ArrayList<>();
        for (View v : views(keyboard)) {
            // Hidden candidate views are skipped, and the list follows the view tree's order.
            if (v instanceof CandidateTextView && v.isShown()) {
                out.add(((CandidateTextView) v).getText().toString());
            }
        }
        return out;
    }

    public CandidateTextView candidate(String text) {
        for (View v : views(keyboard)) {
            if (v instanceof CandidateTextView && v.isShown() && ((CandidateTextView) v).getText().toString().equals(text)) {
                return (CandidateTextView) v;
            }
        }
        throw new AssertionError("no candidate " + text + " in " + candidates());
    }

    public void tap(String label) {
        tap(key(label));
    }

    public void pick(String candidate) {
        tap(candidate(candidate));
    }

    /** A finger down and up on the view's centre, in window coordinates as the keyboard view gets them. */
    public void tap(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // For example, a view at window position (100, 40) sized 80 by 60 is tapped at (140, 70);
        // the down and up events are 50 ms apart at the same point.
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        keyboard.dispatchTouchEvent(down);
        keyboard.dispatchTouchEvent(up);
        // Idling after the up event lets the key's posted work finish before the next call.
        idle();
    }

    public void type(String... labels) {
        for (String label : labels) {
            tap(label);
        }
    }

    /**
     * Returns the root first and then each child subtree in order, hidden views included, so
     * callers filter with isShown.
     */
    static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(views(g.getChildAt(i)));
            }
        }
        return out;
    }
}
