/*
 * Gives typed access to the root LinearLayout, the copy and start buttons and the code text of the
 * activity_inner_test layout. The inflate overloads create the view tree and delegate to bind,
 * which resolves the three children by id in a fixed order and builds the binding only if all of
 * them exist. Otherwise bind throws a NullPointerException naming the first id it could not find,
 * so callers get either a complete binding or an exception.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

/**
 * Binding object for the inner test layout.
 */
public final class ActivityInnerTestBinding {
  /**
   * Returned unchanged by getRoot; this is the view a caller sets as content or adds to a parent.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * The button for copying inner test code.
   */
  @NonNull
  public final Button buttonCopy;

  /**
   * The button for starting inner test.
   */
  @NonNull
  public final Button buttonInnerTest;

  /**
   * The inner test code.
   */
  @NonNull
  public final TextView innerTestCode;

  /**
   * Assigns the given views as they are; no null or type checks happen here.
   */
  public ActivityInnerTestBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCopy,
      @NonNull Button buttonInnerTest, @NonNull TextView innerTestCode) {
    this.rootView = rootView;
    this.buttonCopy = buttonCopy;
    this.buttonInnerTest = buttonInnerTest;
    this.innerTestCode = innerTestCode;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInnerTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInnerTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater only borrows parent for layout params and
    // the optional addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_inner_test, parent, false);
    // Passing true with a null parent makes the addView call throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInnerTestBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run as button_copy, button_inner_test, inner_test_code, and the block exits at the
    // first miss, so when several ids are absent only the earliest one is reported.
    missingId: {
      id = R.id.button_copy;
      // findChildViewById searches below rootView, not rootView itself, and the result type is
      // taken from the variable it is assigned to.
      Button buttonCopy = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopy == null) {
        break missingId;
      }

      id = R.id.button_inner_test;
      Button buttonInnerTest = ViewBindings.findChildViewById(rootView, id);
      if (buttonInnerTest == null) {
        break missingId;
      }

      id = R.id.inner_test_code;
      TextView innerTestCode = ViewBindings.findChildViewById(rootView, id);
      if (innerTestCode == null) {
        break missingId;
      }

      return new ActivityInnerTestBinding((LinearLayout) rootView, buttonCopy, buttonInnerTest,
          innerTestCode);
    }
    // getResourceName turns the int id into a readable name; it can itself throw if id is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
