/*
 * Walks the app through its first screens under Robolectric. MainActivity sends an app whose
 * policy has not been accepted to the policy screen, and accepting stores the choice and returns.
 * The two setup steps then enable in turn as the system reports the input method enabled and then
 * selected. With no saved token, login opens on one focus gain and home on the next. A second test
 * checks that the application's onCreate starts the speech SDK only once acceptance is stored.
 */
package net.evnotec.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.evnotec.inputmethod.R;
import com.vivo.speechsdk.api.SpeechSdk;

import net.evnotec.inputmethod.network.TokenManager;
import net.evnotec.inputmethod.ui.HomeActivity;
import net.evnotec.inputmethod.ui.PolicyActivity;
import net.evnotec.inputmethod.ui.user.login.LoginActivity;
import net.evnotec.inputmethod.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** First start as Android runs it: policy gate, the wizard's two steps, then login once, then home. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Robolectric hands out each started intent once, so successive calls follow the launch order;
     * an intent with no component, such as a settings action, is reported by its action.
     */
    private static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void policyGateThenWizardThenLoginOnceThenHome() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EvnotecImeApplication);
        assertNotNull(TokenManager.getInstance());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PolicyActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());

        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        policy.binding.ok.performClick();
        assertTrue(PolicyManager.INSTANCE.getPolicyAccepted());
        assertTrue(SharedPreferencesUtils.getSharedPreferences(app)
                .getBoolean(app.getString(R.string.pref_accept_privacy_policy_key), false));
        assertEquals(MainActivity.class.getName(), next(policy));

        // A new MainActivity now that the policy is accepted, and this one stays open for the
        // wizard.
        ActivityController<MainActivity> wizard = Robolectric.buildActivity(MainActivity.class).setup();
        main = wizard.get();
        assertFalse(main.isFinishing());
        // Each focus gain makes the wizard re-read the system's input method state, and the later
        // focus toggles rely on that.
        wizard.windowFocusChanged(true);
        assertTrue(main.binding.textStep1.isEnabled());
        assertFalse(main.binding.textStep2.isEnabled());
        main.binding.textStep1.performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, next(main));

        // step 1 done: the system lists this input method as enabled
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = "net.evnotec.inputmethod.EvnotecIme";
        // The service class name set above makes this info's id the one later stored as the
        // default input method.
        InputMethodInfo ours = new InputMethodInfo(service.packageName, service.name, "ime", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(ours));
        // Focus is lost and regained, as when the user comes back from system settings.
        wizard.windowFocusChanged(false).windowFocusChanged(true);
        assertFalse(main.binding.textStep1.isEnabled());
        assertTrue(main.binding.textStep2.isEnabled());
        main.binding.textStep2.performClick();

        // step 2 done: in use; with no token the login screen opens once, then home
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ours.getId());
        wizard.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(LoginActivity.class.getName(), next(main));
        // The second focus gain goes to home rather than opening login a second time.
        wizard.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(HomeActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home has put a fragment in android.R.id.content by the end of setup.
        assertNotNull(home.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void processStartStartsTheSdksOnceThePolicyWasAccepted() {
        EvnotecImeApplication app = (EvnotecImeApplication) RuntimeEnvironment.getApplication();
        // The speech SDK's static params field is cleared first, so the first check reflects only
        // this onCreate call.
        ReflectionHelpers.setStaticField(SpeechSdk.class, "params", null);
        // onCreate is called by hand, after Robolectric's own call, while the acceptance
        // preference is not yet stored.
        app.onCreate();
        assertFalse(SpeechSdk.isInit());

        SharedPreferencesUtils.getSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_accept_privacy_policy_key), true).commit();
        app.onCreate();
        assertTrue(SpeechSdk.isInit());
    }
}
