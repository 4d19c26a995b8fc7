package net.evnotec.inputmethod.volimekey;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches volume key events and reports a short press (pattern 1) when the key is released before
 * the long-press timeout, or a long press (pattern 2) as soon as the key has been held that long.
 * After a match every matcher is cleared, so the release that ends a long press reports nothing.
 */
public class VolumeButtonPatternDetector {
  public static final int SHORT_PRESS_PATTERN = 1;
  public static final int LONG_PRESS_PATTERN = 2;

  public interface OnPatternMatchListener {
    void onPatternMatched(int patternCode, int buttonCombination);
  }

  private final List<VolumeButtonPatternMatcher> matchers = new ArrayList<>();
  private final Handler handler;
  private final Runnable longPressCheck = this::checkMatchers;
  private OnPatternMatchListener listener;

  public VolumeButtonPatternDetector(Context context) {
    handler = new Handler(context.getMainLooper());
    for (int keyCode : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
      matchers.add(new SingleVolumeButtonPressPatternMatcher(SHORT_PRESS_PATTERN, keyCode));
      matchers.add(new SingleVolumeButtonPressPatternMatcher(LONG_PRESS_PATTERN, keyCode));
    }
  }

  public void setOnPatternMatchListener(OnPatternMatchListener listener) {
    this.listener = listener;
  }

  /** Returns true for volume keys, which are consumed; other keys are left alone. */
  public boolean onKeyEvent(KeyEvent keyEvent) {
    int keyCode = keyEvent.getKeyCode();
    if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
      return false;
    }
    for (VolumeButtonPatternMatcher matcher : matchers) {
      matcher.onKeyEvent(keyEvent);
    }
    handler.removeCallbacks(longPressCheck);
    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
      handler.postDelayed(longPressCheck, SingleVolumeButtonPressPatternMatcher.LONG_PRESS_TIMEOUT);
    } else {
      checkMatchers();
    }
    return true;
  }

  private void checkMatchers() {
    for (VolumeButtonPatternMatcher matcher : matchers) {
      if (matcher.checkMatch()) {
        int patternCode = matcher.getPatternCode();
        int buttonCombination = matcher.getButtonCombination();
        clearState();
        if (listener != null) {
          listener.onPatternMatched(patternCode, buttonCombination);
        }
        return;
      }
    }
  }

  public void clearState() {
    handler.removeCallbacks(longPressCheck);
    for (VolumeButtonPatternMatcher matcher : matchers) {
      matcher.clear();
    }
  }
}
