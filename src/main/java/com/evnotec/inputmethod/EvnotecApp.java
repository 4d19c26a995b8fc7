/*
 * Prepares process-wide state for the input method once, in onCreate, before any activity or the
 * input service uses the shared singletons. It measures the device, opens the local database,
 * creates the speech utility, loads Settings and picks a skin layout from the stored skin type,
 * then hands the context to PaintCreator. A lifecycle callback keeps ActivityUtils' list of live
 * activities in step with activity creation and destruction. The RxJava error handler and
 * TokenManager are set up last.
 */
package com.evnotec.inputmethod;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.iflytek.cloud.SpeechUtility;
import com.netease.httpmodule.http.TokenManager;
import com.evnotec.inputmethod.newui.draw.PaintCreator;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.util.DBLitepalManager;
import com.evnotec.util.PhoneInfoUtils;
import com.evnotec.util.log.Logging;

import io.reactivex.plugins.RxJavaPlugins;

public class EvnotecApp extends Application {

  /**
   * Settings must be initialised before getSkinType is read. Skin type 0 loads the default layout
   * and 1 loads the alternate one; any other value leaves SkinManager uninitialised here.
   */
  protected void initFlyApp() {
    SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
    Settings.initInstance(this);
    if (Settings.getSkinType() == 0) {
      SkinManager.getInstance().init(this, "skin/layout/layout_default");
    } else if (Settings.getSkinType() == 1) {
      SkinManager.getInstance().init(this, "skin/layout/layout_one");
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Debug logging starts off at every process start; the settings screen can switch it on at
    // runtime.
    Logging.setDebugLogging(false);
    Environment.getInstance().calculateDeviceSize(this);
    DBLitepalManager.getInstance().initDB(this);
    initFlyApp();
    PaintCreator.setContext(this);
    // Pairs each created activity with its removal on destroy, so ActivityUtils only holds
    // activities that have not yet been destroyed.
    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityUtils.addActivity(activity);
      }

      @Override
      public void onActivityStarted(Activity activity) {
      }

      @Override
      public void onActivityResumed(Activity activity) {
      }

      @Override
      public void onActivityPaused(Activity activity) {
      }

      @Override
      public void onActivityStopped(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        ActivityUtils.removeActivity(activity);
      }
    });
    Logging.i("EvnotecApp", "model: " + PhoneInfoUtils.getTelephoneModel());
    // Errors that RxJava cannot deliver to a subscriber are only printed, instead of going to
    // RxJava's default handling, which rethrows them on the current thread.
    RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
    TokenManager.init(this);
  }
}
