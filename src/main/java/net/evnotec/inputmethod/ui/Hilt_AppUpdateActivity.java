/*
 * Wires AppUpdateActivity into its activity component. The constructor registers a listener that
 * calls inject, and inject obtains the component through componentManager. The cast in inject
 * relies on the component implementing AppUpdateActivity_GeneratedInjector and on this object
 * being an AppUpdateActivity.
 */
package net.evnotec.inputmethod.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of AppUpdateActivity: injects it from the activity component as soon as a context is available, that
 * is before onCreate, and gives its view models the graph's factory.
 */
public abstract class Hilt_AppUpdateActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile, so the double-checked creation in componentManager hands other threads a fully built
   * manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Makes repeat calls to inject no-ops, so fields are set at most once per instance.
   */
  private boolean injected = false;

  Hilt_AppUpdateActivity() {
    super();
    // Registering in the constructor puts the listener in place before the context becomes
    // available, which happens before onCreate.
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * Called only from componentManager, under the lock; a subclass may override it to supply
   * another manager.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((AppUpdateActivity_GeneratedInjector) this.generatedComponent()).injectAppUpdateActivity(UnsafeCasts.<AppUpdateActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory so view models this activity requests can be built from the
    // component's bindings, while others still fall back to the default factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
