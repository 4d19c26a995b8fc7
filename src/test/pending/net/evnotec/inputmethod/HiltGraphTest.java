package net.evnotec.inputmethod;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;

import net.evnotec.inputmethod.clipboard.ClipboardManageActivity;
import net.evnotec.inputmethod.di.RepositoryEntryPoints;
import net.evnotec.inputmethod.ui.AppUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
