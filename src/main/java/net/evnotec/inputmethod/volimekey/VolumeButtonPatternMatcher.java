package net.evnotec.inputmethod.volimekey;

import android.view.KeyEvent;

/**
 * Matches one volume-button pattern. patternCode names the pattern (1 short press, 2 long press);
 * buttonCombination is the key code of the button it watches.
 */
public abstract class VolumeButtonPatternMatcher {
  private final int patternCode;
  private final int buttonCombination;

  public VolumeButtonPatternMatcher(int patternCode, int buttonCombination) {
    this.patternCode = patternCode;
    this.buttonCombination = buttonCombination;
  }

  public int getPatternCode() {
    return patternCode;
  }

  public int getButtonCombination() {
    return buttonCombination;
  }

  /** A new press of the event's key, started at its event time and still held. */
  protected VolumeButtonAction createAction(KeyEvent keyEvent) {
    VolumeButtonAction action = new VolumeButtonAction();
    action.button = keyEvent.getKeyCode();
    action.startTimestamp = keyEvent.getEventTime();
    action.pressed = true;
    return action;
  }

  public abstract void onKeyEvent(KeyEvent keyEvent);

  public abstract boolean checkMatch();

  public abstract void clear();
}
