/*
 * Binds the activity_main layout, exposing its root LinearLayout and the two step texts as final
 * fields. inflate creates the views, optionally adds them to a parent, and passes the root to
 * bind. bind looks up text_step1 then text_step2 and constructs the binding only when both are
 * found, else it throws with the missing id's name.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

/**
 * Binding object for the main layout.
 */
public final class ActivityMainBinding {
  /**
   * Same object as the view bind received, cast to LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * The text for step 1.
   */
  @NonNull
  public final TextView textStep1;

  /**
   * The text for step 2.
   */
  @NonNull
  public final TextView textStep2;

  /**
   * Only assigns fields; bind is what guarantees both texts exist.
   */
  public ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView textStep1,
      @NonNull TextView textStep2) {
    this.rootView = rootView;
    this.textStep1 = textStep1;
    this.textStep2 = textStep2;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false yields a detached root with no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself; the check below decides that.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Example: a layout missing only text_step2 leaves id equal to R.id.text_step2 when the block
    // exits, and that id is what the exception reports.
    missingId: {
      id = R.id.text_step1;
      TextView textStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textStep1 == null) {
        break missingId;
      }

      id = R.id.text_step2;
      TextView textStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textStep2 == null) {
        break missingId;
      }

      // A non-LinearLayout root makes this cast throw ClassCastException instead of the
      // missing-view exception.
      return new ActivityMainBinding((LinearLayout) rootView, textStep1, textStep2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
