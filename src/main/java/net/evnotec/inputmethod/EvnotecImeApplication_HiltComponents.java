package net.evnotec.inputmethod;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

import net.evnotec.inputmethod.clipboard.ClipboardManageActivity_GeneratedInjector;
import net.evnotec.inputmethod.di.RepositoryEntryPoints;
import net.evnotec.inputmethod.ui.AppUpdateActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.dict.CellDictActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.BackupAndRecoverActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.InnerTestActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.UserCenterActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.login.LoginActivity_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.login.LoginByFragment_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.login.LoginFragment_GeneratedInjector;

public final class EvnotecImeApplication_HiltComponents {
  private EvnotecImeApplication_HiltComponents() {
  }

  /**
   * Application-wide component. It injects the application, exposes RepositoryEntryPoints and builds
   * the activity-retained components.
   */
  public abstract static class SingletonC implements EvnotecImeApplication_GeneratedInjector,RepositoryEntryPoints, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
  }

  /**
   * Survives configuration changes of an activity. It builds the activity components and exposes the
   * retained lifecycle.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
  }

  /**
   * Activity-level component. Each injector interface listed here lets the matching activity receive
   * its fields, because injection casts the component to that interface. An activity missing from
   * this list fails that cast. The component also supplies default ViewModel factories and builds
   * fragment components.
   */
  public abstract static class ActivityC implements ClipboardManageActivity_GeneratedInjector,AppUpdateActivity_GeneratedInjector,CellDictActivity_GeneratedInjector,BackupAndRecoverActivity_GeneratedInjector,InnerTestActivity_GeneratedInjector,UserCenterActivity_GeneratedInjector,LoginActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
  }

  /**
   * Fragment-level component. It injects the two login fragments and supplies their default
   * ViewModel factories.
   */
  public abstract static class FragmentC implements LoginByFragment_GeneratedInjector,LoginFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
  }

  /**
   * Supplies the ViewModel factory map that HiltViewModelFactory reads when creating ViewModels.
   */
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
  }
}
