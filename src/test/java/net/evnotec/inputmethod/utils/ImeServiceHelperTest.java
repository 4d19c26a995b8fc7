package net.evnotec.inputmethod.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The wizard's two steps rest on these: enabled in the system list, then chosen as the default. */
@RunWith(RobolectricTestRunner.class)
public class ImeServiceHelperTest {

    @Test
    public void enabledThenInUseOnlyWhenChosenAsDefault() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ImeServiceHelper.isOurInputMethodEnabled(context));

        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = "net.evnotec.inputmethod.EvnotecIme";
        InputMethodInfo ours = new InputMethodInfo(service.packageName, service.name, "ime", null);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ours));

        assertTrue(ImeServiceHelper.isOurInputMethodEnabled(context));
        assertFalse(ImeServiceHelper.isOurInputMethodInUse(context));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ours.getId());
        assertTrue(ImeServiceHelper.isOurInputMethodInUse(context));
    }
}
