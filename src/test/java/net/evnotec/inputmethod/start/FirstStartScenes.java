/*
 * Walks the first start under Robolectric. The launcher's setup starts the policy screen, and
 * clicking its OK button starts the launcher again; that second launcher is then pictured at three
 * points of the setup wizard. Between the pictures, the shadow input method manager is told that
 * our input method is enabled, and then the secure setting names it the default. Each change is
 * followed by a focus loss and regain so the launcher's focus handling runs again. The order is
 * fixed: the input method is enabled before the second picture, and made the default before the
 * last print, which reads the activity the wizard starts.
 */
package net.evnotec.inputmethod.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import net.evnotec.inputmethod.MainActivity;
import net.evnotec.inputmethod.ui.PolicyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Collections;

/** First start in the start command: launcher, policy gate (accepted in the run), the wizard's two steps. */
final class FirstStartScenes {
    private FirstStartScenes() {
    }

    static void run() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("=== application " + app.getClass().getName());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow records the intent the launcher started during setup; that is the policy gate
        // whose class is printed.
        Intent gate = shadowOf(launcher).getNextStartedActivity();
        System.out.println("=== launcher opened " + gate.getComponent().getClassName());

        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, gate).setup().get();
        StartProgram.show("policy", policy.getWindow().getDecorView());
        policy.binding.ok.performClick();

        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(policy).getNextStartedActivity()).setup();
        // Setup alone does not deliver window focus, so focus is given by hand to let the wizard
        // show its first step.
        controller.windowFocusChanged(true);
        StartProgram.show("wizard_step1", controller.get().getWindow().getDecorView());

        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = "net.evnotec.inputmethod.EvnotecIme";
        // Its id is built from the package and the service class, and the default-input-method
        // setting is later set to it.
        InputMethodInfo ours = new InputMethodInfo(service.packageName, service.name, "ime", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(ours));
        controller.windowFocusChanged(false).windowFocusChanged(true);
        StartProgram.show("wizard_step2", controller.get().getWindow().getDecorView());

        // step 2 done: in use, so the wizard leads on (login once when no token is stored, then home)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ours.getId());
        controller.windowFocusChanged(false).windowFocusChanged(true);
        System.out.println("=== wizard opened " + shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
