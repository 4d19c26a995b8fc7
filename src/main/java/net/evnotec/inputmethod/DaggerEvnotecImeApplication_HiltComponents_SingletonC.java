/*
 * Wires the input method's object graph for Hilt. A builder creates the application-wide
 * component, which caches one ImeDatabase and one EvnotecImeApi and hands out new repositories
 * built on them. Child components form a chain from application to activity-retained scope, then
 * to activity and fragment, with a ViewModel component under the retained scope. Each child keeps
 * references to its parents and reaches shared objects through the application component. A
 * ViewModel request flows from an activity's or fragment's factory into a new ViewModel component,
 * whose numbered providers build each ViewModel with the repositories it needs. Network
 * repositories are made in two steps: construct with the shared API, then inject the application
 * context.
 */
package net.evnotec.inputmethod;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import net.evnotec.inputmethod.clipboard.ClipboardManageActivity;
import net.evnotec.inputmethod.clipboard.ClipboardManageViewModel;
import net.evnotec.inputmethod.clipboard.ClipboardManageViewModel_HiltModules_KeyModule_ProvideFactory;
import net.evnotec.inputmethod.db.ClipDataDao;
import net.evnotec.inputmethod.db.ClipDataRepository;
import net.evnotec.inputmethod.db.CommonWordDao;
import net.evnotec.inputmethod.db.CommonWordRepository;
import net.evnotec.inputmethod.db.ImeDatabase;
import net.evnotec.inputmethod.di.DatabaseModel;
import net.evnotec.inputmethod.di.DatabaseModel_ClipDataDaoFactory;
import net.evnotec.inputmethod.di.DatabaseModel_CommonWordDaoFactory;
import net.evnotec.inputmethod.di.DatabaseModel_ProvideImeDatabaseFactory;
import net.evnotec.inputmethod.di.NetworkModels;
import net.evnotec.inputmethod.di.NetworkModels_ProvideEvnotecImeApiFactory;
import net.evnotec.inputmethod.network.EvnotecImeApi;
import net.evnotec.inputmethod.network.repository.AsrRepository;
import net.evnotec.inputmethod.network.repository.AsrRepository_Factory;
import net.evnotec.inputmethod.network.repository.CloudClipRepository;
import net.evnotec.inputmethod.network.repository.CloudClipRepository_Factory;
import net.evnotec.inputmethod.network.repository.CrossDeviceCopyRepository;
import net.evnotec.inputmethod.network.repository.CrossDeviceCopyRepository_Factory;
import net.evnotec.inputmethod.network.repository.DownloadRepository;
import net.evnotec.inputmethod.network.repository.DownloadRepository_Factory;
import net.evnotec.inputmethod.network.repository.NetworkRepository_MembersInjector;
import net.evnotec.inputmethod.network.repository.UpdateRepository;
import net.evnotec.inputmethod.network.repository.UpdateRepository_Factory;
import net.evnotec.inputmethod.network.repository.UserRepository;
import net.evnotec.inputmethod.network.repository.UserRepository_Factory;
import net.evnotec.inputmethod.network.repository.WordBankRepository;
import net.evnotec.inputmethod.network.repository.WordBankRepository_Factory;
import net.evnotec.inputmethod.ui.AppUpdateActivity;
import net.evnotec.inputmethod.ui.AppUpdateActivity_MembersInjector;
import net.evnotec.inputmethod.ui.dict.CellDictActivity;
import net.evnotec.inputmethod.ui.dict.WordBankViewModel;
import net.evnotec.inputmethod.ui.dict.WordBankViewModel_HiltModules_KeyModule_ProvideFactory;
import net.evnotec.inputmethod.ui.user.BackupAndRecoverActivity;
import net.evnotec.inputmethod.ui.user.BackupAndRecoverViewModel;
import net.evnotec.inputmethod.ui.user.BackupAndRecoverViewModel_HiltModules_KeyModule_ProvideFactory;
import net.evnotec.inputmethod.ui.user.InnerTestActivity;
import net.evnotec.inputmethod.ui.user.UserCenterActivity;
import net.evnotec.inputmethod.ui.user.UserViewModel;
import net.evnotec.inputmethod.ui.user.UserViewModel_HiltModules_KeyModule_ProvideFactory;
import net.evnotec.inputmethod.ui.user.login.LoginActivity;
import net.evnotec.inputmethod.ui.user.login.LoginByFragment;
import net.evnotec.inputmethod.ui.user.login.LoginFragment;
import net.evnotec.inputmethod.ui.user.login.LoginViewModel;
import net.evnotec.inputmethod.ui.user.login.LoginViewModel_HiltModules_KeyModule_ProvideFactory;

/**
 * Entry point for the whole graph: call builder(), supply the context module, then build(). Each
 * build() yields a separate component with its own cached database and API.
 */
public final class DaggerEvnotecImeApplication_HiltComponents_SingletonC {
  /**
   * Returns a fresh builder on each call; nothing is shared between builders.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the three modules. Only the context module has a setter and is required; the other
   * two fall back to default instances in build().
   */
  public static final class Builder {
    /**
     * Must be non-null when build() runs, otherwise build() throws.
     */
    public ApplicationContextModule applicationContextModule;

    public DatabaseModel databaseModel;

    public NetworkModels networkModels;

    /**
     * Rejects null at once with a NullPointerException from Preconditions, so a missing module
     * shows up at the setter rather than later. Returns this for chaining.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public EvnotecImeApplication_HiltComponents.SingletonC build() {
      // Throws IllegalStateException naming ApplicationContextModule if the module was never set,
      // before any other work is done.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Null here means the field was never assigned, so a no-argument DatabaseModel is used;
      // NetworkModels gets the same treatment just below.
      if (databaseModel == null) {
        this.databaseModel = new DatabaseModel();
      }
      if (networkModels == null) {
        this.networkModels = new NetworkModels();
      }
      // The component is created here, but the database and API are not; their providers run only
      // on first use.
      return new SingletonCImpl(applicationContextModule, databaseModel, networkModels);
    }
  }

  /**
   * Returned by SingletonCImpl.retainedComponentBuilder(). It holds only the parent, since the
   * retained scope needs no seed value.
   */
  public static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Each call creates a separate ActivityRetainedCImpl with its own lifecycle provider.
     */
    @Override
    public EvnotecImeApplication_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonCImpl);
    }
  }

  /**
   * Needs the Activity before build(). The parent components come in through the constructor from
   * ActivityRetainedCImpl.activityComponentBuilder().
   */
  public static final class ActivityCBuilder implements ActivityComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Stays null until activity(...) is called, and build() fails while it is null.
     */
    public Activity activity;

    public ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public EvnotecImeApplication_HiltComponents.ActivityC build() {
      // Throws IllegalStateException if activity(...) was never called.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Same pattern as ActivityCBuilder one level down: the parents come from
   * ActivityCImpl.fragmentComponentBuilder(), and the Fragment must be supplied before build().
   */
  public static final class FragmentCBuilder implements FragmentComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public Fragment fragment;

    public FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public EvnotecImeApplication_HiltComponents.FragmentC build() {
      // Fails with IllegalStateException when fragment(...) was skipped.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Created afresh by ActivityCImpl.getHiltInternalFactoryFactory() and passed to the library's
   * ViewModel factory, which supplies the SavedStateHandle and calls build() for each ViewModel it
   * makes.
   */
  public static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public SavedStateHandle savedStateHandle;

    public ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public EvnotecImeApplication_HiltComponents.ViewModelC build() {
      // A ViewModel component cannot be built without its SavedStateHandle; a missing handle
      // raises IllegalStateException here.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle);
    }
  }

  /**
   * Short-lived component for ViewModels with no cached state of its own. Each get() on its
   * providers builds a new ViewModel with new repositories.
   */
  public static final class ViewModelCImpl extends EvnotecImeApplication_HiltComponents.ViewModelC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ViewModelCImpl viewModelCImpl = this;

    /**
     * All five providers are SwitchingProvider instances set in initialize(). None is wrapped in
     * DoubleCheck, so nothing here is cached.
     */
    public Provider<BackupAndRecoverViewModel> backupAndRecoverViewModelProvider;

    public Provider<ClipboardManageViewModel> clipboardManageViewModelProvider;

    public Provider<LoginViewModel> loginViewModelProvider;

    public Provider<UserViewModel> userViewModelProvider;

    public Provider<WordBankViewModel> wordBankViewModelProvider;

    public ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      // The providers must exist before getHiltViewModelMap() is called, which is why initialize
      // runs inside the constructor.
      initialize(savedStateHandleParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final SavedStateHandle savedStateHandleParam) {
      // The number passed is the case in SwitchingProvider.get(). 0 must stay paired with the
      // BackupAndRecoverViewModel branch, and likewise 1 to 4 below.
      this.backupAndRecoverViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.clipboardManageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.userViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.wordBankViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
    }

    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // Builds a new five-entry map on each call, keyed by the fully qualified ViewModel class
      // name; the raw Provider casts let typed providers sit under Provider<ViewModel>. Adding a
      // ViewModel means a new provider, a new id case, an entry here and a key in
      // ActivityCImpl.getViewModelKeys().
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(5).put("net.evnotec.inputmethod.ui.user.BackupAndRecoverViewModel", ((Provider) backupAndRecoverViewModelProvider)).put("net.evnotec.inputmethod.clipboard.ClipboardManageViewModel", ((Provider) clipboardManageViewModelProvider)).put("net.evnotec.inputmethod.ui.user.login.LoginViewModel", ((Provider) loginViewModelProvider)).put("net.evnotec.inputmethod.ui.user.UserViewModel", ((Provider) userViewModelProvider)).put("net.evnotec.inputmethod.ui.dict.WordBankViewModel", ((Provider) wordBankViewModelProvider)).build();
    }

    /**
     * One class serves every ViewModel binding: the id picks which constructor runs, so no
     * separate provider class is needed per ViewModel.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final ViewModelCImpl viewModelCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // For example, id 2 returns a new LoginViewModel holding a new UserRepository from the
        // application component, while id 4 takes its repository from this ViewModel component
        // instead.
        switch (id) {
          case 0: // net.evnotec.inputmethod.ui.user.BackupAndRecoverViewModel 
          return (T) new BackupAndRecoverViewModel(singletonCImpl.userRepository(), singletonCImpl.commonWordsRepository());

          case 1: // net.evnotec.inputmethod.clipboard.ClipboardManageViewModel 
          return (T) new ClipboardManageViewModel(singletonCImpl.clipDataRepository());

          case 2: // net.evnotec.inputmethod.ui.user.login.LoginViewModel 
          return (T) new LoginViewModel(singletonCImpl.userRepository());

          case 3: // net.evnotec.inputmethod.ui.user.UserViewModel 
          return (T) new UserViewModel(singletonCImpl.userRepository());

          case 4: // net.evnotec.inputmethod.ui.dict.WordBankViewModel 
          return (T) new WordBankViewModel(viewModelCImpl.wordBankRepository());

          // Any id other than 0 to 4, say 5, fails with an AssertionError carrying that id, so a
          // mismatched id shows up on the first get().
          default: throw new AssertionError(id);
        }
      }
    }

    /**
     * Builds a new repository on every call, but it shares the single cached EvnotecImeApi held by
     * the singleton component.
     */
    public final WordBankRepository wordBankRepository() {
      return injectWordBankRepository(WordBankRepository_Factory.newInstance(singletonCImpl.provideEvnotecImeApiProvider.get()));
    }

    /**
     * Runs after construction: the repository is first made with the API and then receives the
     * application context, so the context field is unset until this returns.
     */
    public final WordBankRepository injectWordBankRepository(WordBankRepository instance) {
      NetworkRepository_MembersInjector.injectContext(instance, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
      return instance;
    }
  }

  /**
   * Component that lives across an activity's configuration changes. It owns one
   * ActivityRetainedLifecycle and hands out activity builders.
   */
  public static final class ActivityRetainedCImpl extends EvnotecImeApplication_HiltComponents.ActivityRetainedC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl = this;

    public Provider<ActivityRetainedLifecycle> lifecycleProvider;

    public ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;

      initialize();

    }

    @SuppressWarnings("unchecked")
    public final void initialize() {
      // DoubleCheck makes the lifecycle lazy and single: it is created on the first
      // getActivityRetainedLifecycle() call, and the same object is returned afterwards for this
      // component.
      this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each activity gets a new builder bound to this retained component, so activities under the
      // same retained scope share its lifecycle object.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return ((ActivityRetainedLifecycle) lifecycleProvider.get());
    }

    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Only id 0 is valid here; any other id throws AssertionError with that id.
        switch (id) {
          case 0:
          return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Activity-level component: it injects activities, supplies the ViewModel factory and creates
   * fragment builders. AppUpdateActivity receives a field here, its DownloadRepository.
   */
  public static final class ActivityCImpl extends EvnotecImeApplication_HiltComponents.ActivityC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl = this;

    public ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectLoginActivity(LoginActivity loginActivity) {
    }

    @Override
    public void injectCellDictActivity(CellDictActivity cellDictActivity) {
    }

    @Override
    public void injectClipboardManageActivity(ClipboardManageActivity clipboardManageActivity) {
    }

    /**
     * Delegates to injectAppUpdateActivity2, which sets the activity's repository field; this must
     * run before the activity uses that repository.
     */
    @Override
    public void injectAppUpdateActivity(AppUpdateActivity appUpdateActivity) {
      injectAppUpdateActivity2(appUpdateActivity);
    }

    @Override
    public void injectUserCenterActivity(UserCenterActivity userCenterActivity) {
    }

    @Override
    public void injectBackupAndRecoverActivity(BackupAndRecoverActivity backupAndRecoverActivity) {
    }

    @Override
    public void injectInnerTestActivity(InnerTestActivity innerTestActivity) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory object on each call from the Application, the set of ViewModel keys
      // and a new ViewModelCBuilder. The library uses the key set to decide which ViewModels come
      // from the map in ViewModelCImpl.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    public Set<String> getViewModelKeys() {
      // Five keys, one per ViewModel in ViewModelCImpl; this set and that map must list the same
      // ViewModels.
      return SetBuilder.<String>newSetBuilder(5).add(BackupAndRecoverViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(ClipboardManageViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(LoginViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(UserViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(WordBankViewModel_HiltModules_KeyModule_ProvideFactory.provide()).build();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragments get a builder tied to this activity component, so their ViewModel factory comes
      // from here too.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Each call builds a new DownloadRepository around the shared API and then injects the
     * application context into it.
     */
    public final DownloadRepository downloadRepository() {
      return injectDownloadRepository(DownloadRepository_Factory.newInstance(singletonCImpl.provideEvnotecImeApiProvider.get()));
    }

    public final DownloadRepository injectDownloadRepository(DownloadRepository instance) {
      NetworkRepository_MembersInjector.injectContext(instance, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
      return instance;
    }

    public final AppUpdateActivity injectAppUpdateActivity2(AppUpdateActivity instance) {
      // A new DownloadRepository is made for each injection, so two AppUpdateActivity instances
      // never share one.
      AppUpdateActivity_MembersInjector.injectRepository(instance, downloadRepository());
      return instance;
    }
  }

  /**
   * Fragment-level component: it holds its parents and reuses the activity's ViewModel setup.
   */
  public static final class FragmentCImpl extends EvnotecImeApplication_HiltComponents.FragmentC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl = this;

    public FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public void injectLoginFragment(LoginFragment loginFragment) {
    }

    @Override
    public void injectLoginByFragment(LoginByFragment loginByFragment) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Fragments use the same key set and application as their activity, but each call still
      // yields a new factory object via ActivityCImpl.
      return activityCImpl.getHiltInternalFactoryFactory();
    }
  }

  /**
   * Holds application-wide state. Only ImeDatabase and EvnotecImeApi are cached; every repository
   * accessor returns a new object on each call.
   */
  public static final class SingletonCImpl extends EvnotecImeApplication_HiltComponents.SingletonC {
    /**
     * Module objects are stored so the providers can read them when they first run. All three are
     * non-null as passed from Builder.build().
     */
    public final DatabaseModel databaseModel;

    public final ApplicationContextModule applicationContextModule;

    public final NetworkModels networkModels;

    public final SingletonCImpl singletonCImpl = this;

    /**
     * Read by clipDataDao() and commonWordDao(); the first get() opens the database.
     */
    public Provider<ImeDatabase> provideImeDatabaseProvider;

    /**
     * Shared by every network repository in this file; the first get() builds the API through
     * NetworkModels.
     */
    public Provider<EvnotecImeApi> provideEvnotecImeApiProvider;

    public SingletonCImpl(ApplicationContextModule applicationContextModuleParam,
        DatabaseModel databaseModelParam, NetworkModels networkModelsParam) {
      this.databaseModel = databaseModelParam;
      this.applicationContextModule = applicationContextModuleParam;
      this.networkModels = networkModelsParam;
      // Fields are assigned before initialize, so the providers, which read
      // singletonCImpl.databaseModel and the other modules when get() runs, never see null
      // modules.
      initialize(applicationContextModuleParam, databaseModelParam, networkModelsParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final ApplicationContextModule applicationContextModuleParam,
        final DatabaseModel databaseModelParam, final NetworkModels networkModelsParam) {
      // Both providers are wrapped in DoubleCheck, so exactly one ImeDatabase and one EvnotecImeApi
      // exist for each SingletonCImpl, and later calls return the first instance.
      this.provideImeDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<ImeDatabase>(singletonCImpl, 0));
      this.provideEvnotecImeApiProvider = DoubleCheck.provider(new SwitchingProvider<EvnotecImeApi>(singletonCImpl, 1));
    }

    @Override
    public void injectEvnotecImeApplication(EvnotecImeApplication evnotecImeApplication) {
    }

    /**
     * An empty set leaves the library's fragment-context option at its default, with no module
     * contributing a value.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each retained scope gets a new builder holding only this component.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ClipDataRepository clipDataRepository() {
      // Returns a new repository on each call; the DAO comes from the single cached database.
      return new ClipDataRepository(clipDataDao());
    }

    @Override
    public CommonWordRepository commonWordsRepository() {
      // Same shape as clipDataRepository(): a new CommonWordRepository per call, with the DAO from
      // the shared database.
      return new CommonWordRepository(commonWordDao());
    }

    @Override
    public UserRepository userRepository() {
      // For example, two calls give two UserRepository objects that share a single EvnotecImeApi
      // and the same application context.
      return injectUserRepository(UserRepository_Factory.newInstance(provideEvnotecImeApiProvider.get()));
    }

    @Override
    public UpdateRepository updateRepository() {
      // Same two-step build as userRepository(): construct with the shared API, then inject the
      // context. The next three methods follow the same pattern.
      return injectUpdateRepository(UpdateRepository_Factory.newInstance(provideEvnotecImeApiProvider.get()));
    }

    @Override
    public AsrRepository asrRepository() {
      return injectAsrRepository(AsrRepository_Factory.newInstance(provideEvnotecImeApiProvider.get()));
    }

    @Override
    public CrossDeviceCopyRepository crossDeviceCopyRepository() {
      return injectCrossDeviceCopyRepository(CrossDeviceCopyRepository_Factory.newInstance(provideEvnotecImeApiProvider.get()));
    }

    @Override
    public CloudClipRepository cloudClipRepository() {
      return injectCloudClipRepository(CloudClipRepository_Factory.newInstance(provideEvnotecImeApiProvider.get()));
    }

    public final ClipDataDao clipDataDao() {
      // Fetching the database here triggers its creation on the first DAO request; the DAO is then
      // obtained from that database through DatabaseModel.
      return DatabaseModel_ClipDataDaoFactory.clipDataDao(databaseModel, provideImeDatabaseProvider.get());
    }

    public final CommonWordDao commonWordDao() {
      return DatabaseModel_CommonWordDaoFactory.commonWordDao(databaseModel, provideImeDatabaseProvider.get());
    }

    public final UserRepository injectUserRepository(UserRepository instance) {
      // Sets the application context after construction. This step and the constructor call
      // together make a usable repository, so callers must go through userRepository() rather than
      // the factory alone.
      NetworkRepository_MembersInjector.injectContext(instance, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
      return instance;
    }

    public final UpdateRepository injectUpdateRepository(UpdateRepository instance) {
      NetworkRepository_MembersInjector.injectContext(instance, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
      return instance;
    }

    public final AsrRepository injectAsrRepository(AsrRepository instance) {
      NetworkRepository_MembersInjector.injectContext(instance, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
      return instance;
    }

    public final CrossDeviceCopyRepository injectCrossDeviceCopyRepository(
        CrossDeviceCopyRepository instance) {
      NetworkRepository_MembersInjector.injectContext(instance, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
      return instance;
    }

    public final CloudClipRepository injectCloudClipRepository(CloudClipRepository instance) {
      NetworkRepository_MembersInjector.injectContext(instance, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
      return instance;
    }

    /**
     * Backs the two cached bindings: id 0 builds the database and id 1 the API. Calls reach get()
     * through the DoubleCheck wrappers set in initialize, not directly.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // net.evnotec.inputmethod.db.ImeDatabase 
          // Opens the database with the application context from the context module, so it is tied
          // to the application rather than to any activity.
          return (T) DatabaseModel_ProvideImeDatabaseFactory.provideImeDatabase(singletonCImpl.databaseModel, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // net.evnotec.inputmethod.network.EvnotecImeApi 
          // Needs only NetworkModels, not the context.
          return (T) NetworkModels_ProvideEvnotecImeApiFactory.provideEvnotecImeApi(singletonCImpl.networkModels);

          // Any other id throws AssertionError with that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
