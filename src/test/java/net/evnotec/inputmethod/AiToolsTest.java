/*
 * Each test signs in against a freshly started BackendStandIn, opens the 26-key keyboard on a
 * field holding text, taps an AI tool key by its label and checks what comes back. A successful
 * tool shows its answer in a panel, and that panel's use button writes the answer into the field
 * and returns to pinyin input. An expired token instead brings up the login dialog and leaves the
 * field untouched.
 */
package net.evnotec.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.keyboard.KeyboardType;
import net.evnotec.inputmethod.server.BackendStandIn;
import net.evnotec.inputmethod.ui.user.login.LoginActivity;
import net.evnotec.inputmethod.ui.widget.EvnotecDialog;
import net.evnotec.inputmethod.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** AI rewrite, spelling correction and translation from their toolbar keys, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiToolsTest {
    private static final String PHONE = "13800000000";
    private BackendStandIn server;

    @Before
    public void signedIn() throws Exception {
        server = BackendRun.start();
        server.addAccount(PHONE, "abc123", "测试用户");
        Application app = RuntimeEnvironment.getApplication();
        // The setting is committed synchronously before any harness starts, so the keyboard
        // created later already finds this toolbar setting.
        SharedPreferencesUtils.getSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_selected_toolbar_key), "102,104,5008,5009,5010")
                .commit();
        BackendRun.signIn(server, PHONE);
    }

    @After
    public void stopServer() {
        // The server is stopped after each test, so the next test starts and signs in on a new
        // one.
        server.stop();
    }

    private static ImeHarness onField(String text) {
        ImeHarness h = ImeHarness.start("26");
        h.field.setText(text);
        // The cursor goes after the last character, as if the text had just been typed.
        h.field.setSelection(text.length());
        h.idle();
        return h;
    }

    private static View shown(ImeHarness h, int id) {
        for (View v : ImeHarness.views(h.keyboard)) {
            // Only a view currently on screen counts, so a view that exists but is hidden gives
            // null.
            if (v.getId() == id && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Waits for the tool's answer, checks it, then "use" puts it in the field and the keyboard returns. */
    private static void useResult(ImeHarness h, KeyboardType tool, String expected) {
        assertEquals(tool, h.ime.getKeyboardManager().currentKeyboardType());
        BackendRun.until("the answer", () -> shown(h, R.id.optimized_content) != null);
        String result = ((TextView) shown(h, R.id.optimized_content)).getText().toString();
        // String.matches must match the whole result, and the result itself serves as the failure
        // message.
        assertTrue(result, result.matches(expected));
        shown(h, R.id.use_optimized).performClick();
        h.idle();
        // Afterwards the field holds exactly the answer. For the rewrite, the answer starts with
        // the original sentence but replaces it rather than being added after it.
        assertEquals(result, h.text());
        assertEquals(KeyboardType.KEYBOARD_PY_26, h.ime.getKeyboardManager().currentKeyboardType());
    }

    @Test
    public void rewriteKey() {
        ImeHarness h = onField("今天天气很好");
        h.tap("优化");
        // The stand-in's model answers with the prompt it got, which holds the field text.
        useResult(h, KeyboardType.KEYBOARD_OPTIMIZED_EXPRESSION, "今天天气很好, \"只返回结果.*");
    }

    @Test
    public void spellingCorrectionKey() {
        ImeHarness h = onField("我门去公园");
        h.tap("纠错");
        // (?s) lets .* cross newlines; the answer must end with a full-width colon, a newline and
        // the original sentence.
        useResult(h, KeyboardType.KEYBOARD_SPELLING_CORRECTION, "(?s).*：\n我门去公园");
    }

    @Test
    public void translationKey() {
        ImeHarness h = onField("你好");
        h.tap("翻译");
        useResult(h, KeyboardType.KEYBOARD_TRANSLATION, "\\[zh→en] 你好");
    }

    @Test
    public void staleTokenOpensTheLoginDialog() {
        ImeHarness h = onField("你好");
        // Tokens expire only after the keyboard has started, so the tool request is the one that
        // meets them.
        server.expireTokens(PHONE);
        h.tap("优化");
        BackendRun.until("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof EvnotecDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // No answer panel appears when the token is rejected.
        assertEquals(null, shown(h, R.id.optimized_content));
        ((EvnotecDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The field keeps its text after the login redirect.
        assertEquals("你好", h.text());
    }
}
