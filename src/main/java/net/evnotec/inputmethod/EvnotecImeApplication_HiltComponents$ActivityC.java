package net.evnotec.inputmethod;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import net.evnotec.inputmethod.clipboard.ClipboardManageActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.AppUpdateActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.dict.CellDictActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.BackupAndRecoverActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.InnerTestActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.UserCenterActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.login.LoginActivity_GeneratedInjector;

/**
 * Activity-level component. Each injector interface listed here lets the matching activity receive
 * its fields, because injection casts the component to that interface. An activity missing from
 * this list fails that cast. The component also supplies default ViewModel factories and builds
 * fragment components.
 */
public abstract class EvnotecImeApplication_HiltComponents$ActivityC implements ClipboardManageActivity_GeneratedInjector,AppUpdateActivity_GeneratedInjector,CellDictActivity_GeneratedInjector,BackupAndRecoverActivity_GeneratedInjector,InnerTestActivity_GeneratedInjector,UserCenterActivity_GeneratedInjector,LoginActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
}
