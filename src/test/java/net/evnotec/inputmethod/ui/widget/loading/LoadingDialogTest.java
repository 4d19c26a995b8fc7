package net.evnotec.inputmethod.ui.widget.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evnotec.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The waiting dialog of login, backup and dictionary screens: shown with its text and the spinner. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsTextAndSpinner() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EvnotecLoadingDialog dialog = EvnotecLoadingDialogKt.createAndShowLoadingDialogOf(activity, "备份中");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("备份中", ((TextView) dialog.findViewById(R.id.loading_text)).getText().toString());
        EvnotecLoadingView spinner = dialog.findViewById(R.id.loading_view);
        assertTrue(spinner.isAttachedToWindow());
        assertTrue(spinner.getDrawable().getIntrinsicWidth() > 0);
        dialog.dismiss();
    }
}
