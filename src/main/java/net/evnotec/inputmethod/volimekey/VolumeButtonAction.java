/*
 * Mutable record of one button press: button, start and end times, held state.
 */
package net.evnotec.inputmethod.volimekey;

public class VolumeButtonAction {
  public int button;
  public long startTimestamp;
  public long endTimestamp;
  public boolean pressed;
}
