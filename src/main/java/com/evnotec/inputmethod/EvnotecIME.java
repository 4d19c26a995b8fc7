/*
 * Input method service that forwards the platform's input lifecycle to an ImeServiceManager, which
 * does the view building, key handling and text commits. onCreate fills the Environment with the
 * current configuration, builds the manager with a phone input-mode manager and key processor,
 * then binds SmartDecodeService; the decoder reaches the manager only when the binding arrives, so
 * input can start before a decoder is available. The service also installs itself as the default
 * uncaught-exception handler, chaining to the previous one, and registers two broadcast receivers.
 * onDestroy undoes each of these steps.
 */
package com.evnotec.inputmethod;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.mobstat.StatService;
import com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode;
import com.evnotec.inputmethod.newui.control.impl.PhoneInputModeManager;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.process.ImeServiceManager;
import com.evnotec.inputmethod.process.SmartDecodeService;
import com.evnotec.inputmethod.process.impl.PhoneActionProcessor;
import com.evnotec.inputmethod.process.interfaces.KeyProcessor;
import com.evnotec.util.log.Logging;

public class EvnotecIME extends InputMethodService implements Thread.UncaughtExceptionHandler {

  /**
   * Created in initFlyIME during onCreate; most callbacks below use it without a null check, so it
   * must exist before the framework calls them.
   */
  protected ImeServiceManager mImeServiceManager = null;
  protected Environment mEnvironment;
  private SmartDecode smartDecode;
  private SmartDecodeServiceConnection decodeServiceConnection;
  /**
   * The handler that was the default before this service replaced it; uncaughtException always
   * delegates to it and onDestroy restores it.
   */
  private Thread.UncaughtExceptionHandler defaultExceptionHandler;
  /**
   * True from onStartInputView until onFinishInputView.
   */
  private boolean inputViewActive = false;
  /**
   * Time of the last statistics page-start report, seeded in onCreate so the first report waits
   * for the interval in onStartInputView.
   */
  private long lastStatTime;
  private BroadcastReceiver soundBackReceiver;

  /**
   * 当属性改变的时候调用
   */
  public void configurationChanged(Configuration newConfig, int diff) {
    // Landscape state is read before the Environment is updated, so the manager can compare the
    // old orientation with the new one.
    boolean old_is_land = mEnvironment.isScreenLandscape();
    mEnvironment.onConfigurationChanged(newConfig, getApplication());

    //提交正在编辑的文本
    mImeServiceManager.commitPreinputText();
    // Runs after the pending text has been committed; dialogs, popups and the input window are
    // then closed before the base class handles the new configuration.
    mImeServiceManager.configurationChanged(diff, old_is_land);
    mImeServiceManager.dismissDialog();
    mImeServiceManager.dismissPopupWindow();
    mImeServiceManager.hideInputWindow();
    super.onConfigurationChanged(newConfig);
  }

  /**
   * 获取 ImeServiceManager 实例
   */
  public ImeServiceManager getImeServiceManager() {
    return mImeServiceManager;
  }

  @Override
  public void hideWindow() {
    if (Logging.isDebugLogging())
      Logging.i("EvnotecIME", "hideWindow");
    mImeServiceManager.hideWindow();
    mImeServiceManager.speakHide();
    super.hideWindow();
  }

  protected void initFlyIME() {
    mImeServiceManager = new ImeServiceManager(this);
    mImeServiceManager.setInputModeManager(new PhoneInputModeManager(mImeServiceManager));
    mImeServiceManager.setKeyActionProcessor(new PhoneActionProcessor(mImeServiceManager));
    mImeServiceManager.setInputMethodService(this);
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.intent.action.START_MAINACTIVITY");
    localReceiver = new LocalReceiver();
    localBroadcastManager.registerReceiver(localReceiver, intentFilter);
  }

  @Override
  public void onBindInput() {
    super.onBindInput();
  }

  @Override
  public void onComputeInsets(Insets outInsets) {
    super.onComputeInsets(outInsets);
    // Outside fullscreen, the content inset is raised to the visible top, so the application is
    // resized to sit above the whole visible keyboard area.
    if (!isFullscreenMode()) {
      outInsets.contentTopInsets = outInsets.visibleTopInsets;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Configuration config = mEnvironment.getConfiguration();
    // diff is a bit mask for configurationChanged, built against the configuration the Environment
    // holds from the last change: 1 orientation, 2 hard keyboard visibility, 4 touchscreen type.
    // Example: rotating while also attaching a hardware keyboard gives 1 | 2 = 3.
    int diff = config.orientation != newConfig.orientation ? 1 : 0;
    if (config.hardKeyboardHidden != newConfig.hardKeyboardHidden) {
      diff |= 2;
    }
    if (config.touchscreen != newConfig.touchscreen) {
      diff |= 4;
    }
    configurationChanged(newConfig, diff);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    lastStatTime = System.currentTimeMillis();
    mEnvironment = Environment.getInstance();
    // Seeds the Environment with the current configuration, so the first onConfigurationChanged
    // has a previous state to diff against.
    mEnvironment.onConfigurationChanged(getResources().getConfiguration(), getApplication());
    initFlyIME();
    // Binding is asynchronous; the decoder is handed to the manager later, in
    // SmartDecodeServiceConnection.
    startDecoderService();
    // The previous default handler is saved before this service replaces it, because
    // uncaughtException forwards every error to it.
    defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
    if (Logging.isDebugLogging())
      Logging.i("EvnotecIME", "onCreate");
    soundBackReceiver = new SoundBackConnectedReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("evnotec.intent.action.SOUNDBACK_CONNECTED");
    // Registered on the service context; onDestroy unregisters it with the same object.
    registerReceiver(soundBackReceiver, filter);
  }

  @Override
  public View onCreateCandidatesView() {
    return mImeServiceManager.createCandidateView();
  }

  @Override
  public View onCreateInputView() {
    return mImeServiceManager.createInputView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mImeServiceManager.destroy();
    unregisterReceiver(soundBackReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    // The previous handler is restored only if this service is still the default, so a handler
    // installed later is not overwritten.
    if (Thread.getDefaultUncaughtExceptionHandler() == this) {
      Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
    }
    if (smartDecode != null) {
      smartDecode.recycleReference();
    }
    KeyProcessor keyActionProcessor = mImeServiceManager.getKeyActionProcessor();
    if (keyActionProcessor != null) {
      keyActionProcessor.getFunctionKey().release();
    }
    // Unbinds with the connection object created in startDecoderService.
    unbindService(decodeServiceConnection);
  }

  /**
   * 全屏模式判断
   */
  @Override
  public boolean onEvaluateFullscreenMode() {
    boolean isFullScreenMode = super.onEvaluateFullscreenMode();
    // 横屏时不使用全屏
    if (mEnvironment.isScreenLandscape()) {
      isFullScreenMode = false;
    }
    return isFullScreenMode;
  }

  /**
   * 是否显示 InputView
   */
  @Override
  public boolean onEvaluateInputViewShown() {
    // The base result is ignored, so the input view counts as shown even when the base class would
    // hide it, such as while a hardware keyboard is in use.
    super.onEvaluateInputViewShown();
    return true;
  }

  @Override
  public void onFinishInput() {
    super.onFinishInput();
    mImeServiceManager.finishInput();
    if (Logging.isDebugLogging())
      Logging.i("EvnotecIME", "onFinishInput");
  }

  @Override
  public void onFinishInputView(boolean finishingInput) {
    super.onFinishInputView(finishingInput);
    inputViewActive = false;
    mImeServiceManager.finishInputView();
    StatService.onPageEnd(this, "input view");
    if (Logging.isDebugLogging())
      Logging.i("EvnotecIME", "onFinishInputView");
  }

  @Override
  public void onInitializeInterface() {
    super.onInitializeInterface();
  }

  /**
   * 按键事件接口函数
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean consumed = false;
    // While the input view is hidden, keys are not consumed and go on to the application.
    if (!mImeServiceManager.isInputViewShown()) {
      return false;
    }
    consumed = mImeServiceManager.processKeyEvent(keyCode, event);

    if (consumed) {
      // Back is passed to the manager first but is still reported as not consumed, so it continues
      // on to normal back handling; every other key the manager handles is consumed.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        consumed = false;
      } else {
        consumed = true;
      }
    } else {
      consumed = super.onKeyDown(keyCode, event);
    }
    return consumed;
  }

  /**
   * 按键事件接口函数
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean consumed = false;
    if (!mImeServiceManager.isInputViewShown()) {
      return false;
    }
    // Unlike onKeyDown, a key-up the manager handles is reported as consumed, including Back.
    consumed = mImeServiceManager.processKeyEvent(keyCode, event);
    if (consumed) {
      consumed = true;
    } else {
      consumed = super.onKeyUp(keyCode, event);
    }
    return consumed;
  }

  @Override
  public boolean onShowInputRequested(int flags, boolean configChange) {
    return super.onShowInputRequested(flags, configChange);
  }

  @Override
  public void onStartInput(EditorInfo info, boolean restarting) {
    super.onStartInput(info, restarting);
    if (Logging.isDebugLogging())
      Logging.i("EvnotecIME", "onStartInput");
    mImeServiceManager.startInput(info);
  }

  @Override
  public void onStartInputView(EditorInfo info, boolean restarting) {
    super.onStartInputView(info, restarting);
    long cur = System.currentTimeMillis();
    // Page-start statistics are sent at most once an hour: 60 * 60 * 1000 = 3,600,000 ms must have
    // passed since the last report.
    if (cur - lastStatTime > 60 * 60 * 1000) {
      lastStatTime = cur;
      StatService.onPageStart(this, "input view");
    }
    inputViewActive = true;
    mImeServiceManager.startInputView(info, restarting);
  }

  @Override
  public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
    super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
        candidatesStart, candidatesEnd);
    mImeServiceManager.updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
        candidatesStart, candidatesEnd);
  }

  /**
   * 初始化输入语言解码器服务
   */
  protected boolean startDecoderService() {
    // Does nothing once a decoder has been received. The connection object is created once and
    // reused, so onDestroy can unbind it. Always returns true, whatever bindService returns.
    if (smartDecode == null) {
      if (decodeServiceConnection == null) {
        decodeServiceConnection = new SmartDecodeServiceConnection();
      }
      Intent i = new Intent(this, SmartDecodeService.class);
      bindService(i, decodeServiceConnection, BIND_AUTO_CREATE);
    }
    return true;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // Any exception from printing or from startTB is swallowed, so the finally block always passes
    // the original error to the saved default handler.
    try {
      ex.printStackTrace();
      mImeServiceManager.startTB();
    } catch (Exception e) {
    } finally {
      defaultExceptionHandler.uncaughtException(thread, ex);
    }
  }

  // ********************内部类********************

  /**
   * 输入语言解码器服务连接
   */
  private class SmartDecodeServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The cast to the service's own binder class works only because SmartDecodeService runs in
      // this same process.
      SmartDecodeService.SmartDecodeServiceBinder binder = (SmartDecodeService.SmartDecodeServiceBinder) service;
      if (null != binder) {
        SmartDecode decode = binder.getSmartDecode();
        // The decoder is kept only when the manager exists, so this service and the manager hold
        // the same decoder.
        if (null != decode && null != mImeServiceManager) {
          EvnotecIME.this.smartDecode = decode;
          mImeServiceManager.setSmartDecode(decode);
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only this service's reference is cleared; the manager keeps the decoder it was given. A
      // null smartDecode lets startDecoderService bind again.
      EvnotecIME.this.smartDecode = null;
    }
  }

  /**
   * Registered with LocalBroadcastManager in initFlyIME for the START_MAINACTIVITY action, and
   * unregistered in onDestroy.
   */
  LocalReceiver localReceiver;

}
