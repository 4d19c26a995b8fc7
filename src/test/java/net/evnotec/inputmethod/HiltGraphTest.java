package net.evnotec.inputmethod;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;

import net.evnotec.inputmethod.clipboard.ClipboardManageActivity;
import net.evnotec.inputmethod.di.RepositoryEntryPoints;
import net.evnotec.inputmethod.server.BackendStandIn;
import net.evnotec.inputmethod.ui.AppUpdateActivity;
import net.evnotec.inputmethod.ui.dict.CellDictActivity;
import net.evnotec.inputmethod.ui.user.BackupAndRecoverActivity;
import net.evnotec.inputmethod.ui.user.InnerTestActivity;
import net.evnotec.inputmethod.ui.user.UserCenterActivity;
import net.evnotec.inputmethod.ui.user.login.LoginActivity;
import net.evnotec.inputmethod.ui.user.login.LoginByFragment;
import net.evnotec.inputmethod.ui.user.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import dagger.hilt.android.EntryPointAccessors;

/** The checked-in graph builds from the Application and injects entry points and view models. */
@RunWith(RobolectricTestRunner.class)
public class HiltGraphTest {

    @Test
    public void graphInjectsRepositoryFieldAndViewModels() {
        Application app = RuntimeEnvironment.getApplication();
        AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class).create().get();
        assertNotNull(update.repository);
        assertSame(app, update.repository.context);

        ClipboardManageActivity clipboard = Robolectric.buildActivity(ClipboardManageActivity.class).setup().get();
        assertNotNull(clipboard.getModel());

        RepositoryEntryPoints entryPoints = EntryPointAccessors.fromApplication(app, RepositoryEntryPoints.class);
        // repositories are new on each call, the API behind them is the one singleton
        assertNotSame(entryPoints.userRepository(), entryPoints.userRepository());
        assertSame(entryPoints.userRepository().getApi(), entryPoints.userRepository().getApi());
    }

    @Test
    public void everyEntryPointOpens() throws IOException {
        BackendStandIn server = BackendStandIn.startForApp();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            LoginByFragment by = (LoginByFragment) login.getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertNotNull(by.getModel());
            by.getBinding().loginAccount.performClick();
            LoginFragment account = (LoginFragment) login.getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertNotNull(account.getModel());

            assertNotNull(Robolectric.buildActivity(UserCenterActivity.class).setup().get().getModel());
            assertNotNull(Robolectric.buildActivity(BackupAndRecoverActivity.class).setup().get().getModel());
            assertNotNull(Robolectric.buildActivity(InnerTestActivity.class).setup().get().getModel());
            CellDictActivity cellDict = Robolectric.buildActivity(CellDictActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertNotNull(cellDict.getModel().getDownloadWordBanks().getValue());
        } finally {
            server.stop();
        }
    }
}
