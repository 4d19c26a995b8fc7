/*
 * Classifies one press of a single volume button as short or long. Key events whose code equals
 * getButtonCombination() record a VolumeButtonAction on key down and close it on key up.
 * checkMatch compares how long the button was held with the system long-press timeout. An up event
 * changes nothing until a down has been seen, and clear discards the recorded press.
 */
package net.evnotec.inputmethod.volimekey;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class SingleVolumeButtonPressPatternMatcher extends VolumeButtonPatternMatcher {
  public VolumeButtonAction mAction;
  public final int patternCode;
  /**
   * Read from ViewConfiguration once, when the class loads.
   */
  public static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

  public SingleVolumeButtonPressPatternMatcher(int patternCode, int combination) {
    super(patternCode, combination);
    // 1: short press pattern, 2: long press pattern
    if (patternCode != VolumeButtonPatternDetector.SHORT_PRESS_PATTERN
        && patternCode != VolumeButtonPatternDetector.LONG_PRESS_PATTERN) {
      throw new IllegalArgumentException(
          "patternCode must be either SHORT_PRESS_PATTERN or LONG_PRESS_PATTERN");
    }
    this.patternCode = patternCode;
  }

  @Override
  public void onKeyEvent(KeyEvent keyEvent) {
    if (keyEvent.getKeyCode() != getButtonCombination()) {
      return;
    }

    // Every action other than ACTION_DOWN is handled as a release.
    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
      handleActionDownEvent(keyEvent);
    } else {
      handleActionUpEvent(keyEvent);
    }
  }

  public final void handleActionDownEvent(KeyEvent keyEvent) {
    // A new down replaces any earlier press, so only the latest press is judged.
    mAction = createAction(keyEvent);
  }

  public final void handleActionUpEvent(KeyEvent keyEvent) {
    // An up event with no recorded down is ignored.
    if (mAction != null) {
      mAction.pressed = false;
      mAction.endTimestamp = keyEvent.getEventTime();
    }
  }

  @Override
  public boolean checkMatch() {
    if (mAction == null) {
      return false;
    }

    if (patternCode == VolumeButtonPatternDetector.SHORT_PRESS_PATTERN) {
      // With a 400 ms timeout, a press from 1000 to 1300 gives 300 < 400, so it matches; a press
      // that is still held never matches.
      return !mAction.pressed && mAction.endTimestamp - mAction.startTimestamp
          < LONG_PRESS_TIMEOUT;
    } else if (patternCode == VolumeButtonPatternDetector.LONG_PRESS_PATTERN) {
      // While the button is held, the current uptime stands in for the end, so a long press can
      // match before release: start 1000 and now 1500 give 500 >= 400.
      long endTimeStamp = mAction.pressed ? SystemClock.uptimeMillis() : mAction.endTimestamp;
      return endTimeStamp - mAction.startTimestamp >= LONG_PRESS_TIMEOUT;
    }

    return false;
  }

  @Override
  public void clear() {
    mAction = null;
  }
}
