/*
 * Binds the half-braille keyboard's views to final fields: four column layouts and eleven key
 * views under a HalfBrailleKeyboardLayout root. Only bind is offered, so callers inflate the
 * keyboard layout themselves and pass its root in. bind looks up every id, jumping to the
 * exception on the first absent one, and casts the root only after all succeed. The rootView field
 * is the way to reach the root.
 */
package com.example.test.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.keyboard.HalfBrailleKeyboardLayout;
import net.evnotec.inputmethod.keyboard.KeyView;

public final class KeyboardHalfBrailleBinding {
  /**
   * Typed as the keyboard layout class so callers can use its own methods without casting.
   */
  @NonNull
  public final HalfBrailleKeyboardLayout rootView;

  @NonNull
  public final LinearLayout column1;

  @NonNull
  public final LinearLayout column2;

  @NonNull
  public final LinearLayout column3;

  @NonNull
  public final LinearLayout column4;

  @NonNull
  public final KeyView imeOptions;

  @NonNull
  public final KeyView keyOne;

  @NonNull
  public final KeyView keyOneThree;

  @NonNull
  public final KeyView keyOneTwo;

  @NonNull
  public final KeyView keyOneTwoThree;

  @NonNull
  public final KeyView keyThree;

  @NonNull
  public final KeyView keyTwo;

  @NonNull
  public final KeyView keyTwoThree;

  @NonNull
  public final KeyView py9Comma;

  @NonNull
  public final KeyView py9Period;

  @NonNull
  public final KeyView reInput;

  /**
   * Stores the views without checks; arguments must match the field order, which bind follows when
   * calling it.
   */
  public KeyboardHalfBrailleBinding(@NonNull HalfBrailleKeyboardLayout rootView,
      @NonNull LinearLayout column1, @NonNull LinearLayout column2, @NonNull LinearLayout column3,
      @NonNull LinearLayout column4, @NonNull KeyView imeOptions, @NonNull KeyView keyOne,
      @NonNull KeyView keyOneThree, @NonNull KeyView keyOneTwo, @NonNull KeyView keyOneTwoThree,
      @NonNull KeyView keyThree, @NonNull KeyView keyTwo, @NonNull KeyView keyTwoThree,
      @NonNull KeyView py9Comma, @NonNull KeyView py9Period, @NonNull KeyView reInput) {
    this.rootView = rootView;
    this.column1 = column1;
    this.column2 = column2;
    this.column3 = column3;
    this.column4 = column4;
    this.imeOptions = imeOptions;
    this.keyOne = keyOne;
    this.keyOneThree = keyOneThree;
    this.keyOneTwo = keyOneTwo;
    this.keyOneTwoThree = keyOneTwoThree;
    this.keyThree = keyThree;
    this.keyTwo = keyTwo;
    this.keyTwoThree = keyTwoThree;
    this.py9Comma = py9Comma;
    this.py9Period = py9Period;
    this.reInput = reInput;
  }

  @NonNull
  public static KeyboardHalfBrailleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The columns are checked before any key. A layout missing column_1 throws naming column_1,
      // and no key is looked up.
      id = R.id.column_1;
      LinearLayout column1 = ViewBindings.findChildViewById(rootView, id);
      if (column1 == null) {
        break missingId;
      }

      id = R.id.column_2;
      LinearLayout column2 = ViewBindings.findChildViewById(rootView, id);
      if (column2 == null) {
        break missingId;
      }

      id = R.id.column_3;
      LinearLayout column3 = ViewBindings.findChildViewById(rootView, id);
      if (column3 == null) {
        break missingId;
      }

      id = R.id.column_4;
      LinearLayout column4 = ViewBindings.findChildViewById(rootView, id);
      if (column4 == null) {
        break missingId;
      }

      id = R.id.ime_options;
      KeyView imeOptions = ViewBindings.findChildViewById(rootView, id);
      if (imeOptions == null) {
        break missingId;
      }

      // Keys are checked in this fixed order, not by their position on the keyboard. For example,
      // if key_two and key_three are both absent, key_three is reported, since it is checked
      // first.
      id = R.id.key_one;
      KeyView keyOne = ViewBindings.findChildViewById(rootView, id);
      if (keyOne == null) {
        break missingId;
      }

      id = R.id.key_one_three;
      KeyView keyOneThree = ViewBindings.findChildViewById(rootView, id);
      if (keyOneThree == null) {
        break missingId;
      }

      id = R.id.key_one_two;
      KeyView keyOneTwo = ViewBindings.findChildViewById(rootView, id);
      if (keyOneTwo == null) {
        break missingId;
      }

      id = R.id.key_one_two_three;
      KeyView keyOneTwoThree = ViewBindings.findChildViewById(rootView, id);
      if (keyOneTwoThree == null) {
        break missingId;
      }

      id = R.id.key_three;
      KeyView keyThree = ViewBindings.findChildViewById(rootView, id);
      if (keyThree == null) {
        break missingId;
      }

      id = R.id.key_two;
      KeyView keyTwo = ViewBindings.findChildViewById(rootView, id);
      if (keyTwo == null) {
        break missingId;
      }

      id = R.id.key_two_three;
      KeyView keyTwoThree = ViewBindings.findChildViewById(rootView, id);
      if (keyTwoThree == null) {
        break missingId;
      }

      id = R.id.py_9_comma;
      KeyView py9Comma = ViewBindings.findChildViewById(rootView, id);
      if (py9Comma == null) {
        break missingId;
      }

      id = R.id.py_9_period;
      KeyView py9Period = ViewBindings.findChildViewById(rootView, id);
      if (py9Period == null) {
        break missingId;
      }

      id = R.id.re_input;
      KeyView reInput = ViewBindings.findChildViewById(rootView, id);
      if (reInput == null) {
        break missingId;
      }

      // A root that has all fifteen ids but is not a HalfBrailleKeyboardLayout fails here with
      // ClassCastException.
      return new KeyboardHalfBrailleBinding((HalfBrailleKeyboardLayout) rootView, column1, column2,
          column3, column4, imeOptions, keyOne, keyOneThree, keyOneTwo, keyOneTwoThree, keyThree,
          keyTwo, keyTwoThree, py9Comma, py9Period, reInput);
    }
    // The name comes from id as last set, so it always matches the lookup that broke out of the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
