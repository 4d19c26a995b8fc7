/*
 * Base application class that builds the singleton dependency component and injects the
 * application before its own startup code runs. The component manager holds the supplier that
 * builds the component. The generatedComponent method hands the component out. onCreate triggers a
 * one-time injection through the injector interface.
 */
package net.evnotec.inputmethod;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_EvnotecImeApplication extends Application implements GeneratedComponentManager {
  /**
   * The manager calls this supplier to build the component, passing this application as the
   * application context.
   */
  public final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerEvnotecImeApplication_HiltComponents_SingletonC.builder()
              .applicationContextModule(new ApplicationContextModule(Hilt_EvnotecImeApplication.this)).build();
        }
      });

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public boolean injected = false;

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so a subclass that calls super.onCreate first finds
    // its injected fields already set.
    hiltInternalInject();
    super.onCreate();
  }

  public void hiltInternalInject() {
    // The flag makes repeated calls a no-op. The cast throws ClassCastException if the component
    // does not implement the injector interface.
    if (!injected) {
      injected = true;
      ((EvnotecImeApplication_GeneratedInjector) generatedComponent())
          .injectEvnotecImeApplication((EvnotecImeApplication) UnsafeCasts.<EvnotecImeApplication>unsafeCast(this));
    }
  }
}
