/*
 * Binds the custom-toolbar layout. inflate builds the view tree, and bind finds the complete
 * button and the tools RecyclerView by id. bind throws with the first missing view's resource
 * name; if both are found, it wraps them with the LinearLayout root.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.ui.widget.AccessibilityTextButton;

public final class ActivityCustomToolbarBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AccessibilityTextButton complete;

  @NonNull
  public final RecyclerView tools;

  /**
   * Stores the three references without checks; bind is what guarantees they are present.
   */
  public ActivityCustomToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull AccessibilityTextButton complete, @NonNull RecyclerView tools) {
    this.rootView = rootView;
    this.complete = complete;
    this.tools = tools;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root for bind. When attachToParent is true, the root
    // is added to a parent that must be non-null.
    View root = inflater.inflate(R.layout.activity_custom_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.complete;
      AccessibilityTextButton complete = ViewBindings.findChildViewById(rootView, id);
      if (complete == null) {
        break missingId;
      }

      id = R.id.tools;
      RecyclerView tools = ViewBindings.findChildViewById(rootView, id);
      if (tools == null) {
        break missingId;
      }

      return new ActivityCustomToolbarBinding((LinearLayout) rootView, complete, tools);
    }
    // Example: complete is found but tools is not. Then id is R.id.tools when the block exits, so
    // the message names tools.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
