/*
 * Binds the custom-send-words layout to typed fields. inflate builds the view tree, and bind
 * resolves six children by id, ending with the words RecyclerView. Lookups stop at the first
 * missing view and bind throws with that view's resource name, so a returned binding has every
 * field set.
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

public final class ActivityCustomSendWordsBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AccessibilityTextButton add;

  @NonNull
  public final LinearLayout addContainer;

  @NonNull
  public final AccessibilityTextButton delete;

  @NonNull
  public final LinearLayout manageContainer;

  @NonNull
  public final AccessibilityTextButton selectAll;

  /**
   * Looked up last in bind, so it is reached only after the five views above it are found.
   */
  @NonNull
  public final RecyclerView words;

  /**
   * Stores references only; presence and type are checked in bind.
   */
  public ActivityCustomSendWordsBinding(@NonNull LinearLayout rootView,
      @NonNull AccessibilityTextButton add, @NonNull LinearLayout addContainer,
      @NonNull AccessibilityTextButton delete, @NonNull LinearLayout manageContainer,
      @NonNull AccessibilityTextButton selectAll, @NonNull RecyclerView words) {
    this.rootView = rootView;
    this.add = add;
    this.addContainer = addContainer;
    this.delete = delete;
    this.manageContainer = manageContainer;
    this.selectAll = selectAll;
    this.words = words;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomSendWordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomSendWordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the returned view as the layout root. Attaching happens
    // afterwards, and only when asked, on a parent that must then be non-null.
    View root = inflater.inflate(R.layout.activity_custom_send_words, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomSendWordsBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out here, skipping the return, and id still names the missing view.
    missingId: {
      id = R.id.add;
      AccessibilityTextButton add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.add_container;
      LinearLayout addContainer = ViewBindings.findChildViewById(rootView, id);
      if (addContainer == null) {
        break missingId;
      }

      id = R.id.delete;
      AccessibilityTextButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.manage_container;
      LinearLayout manageContainer = ViewBindings.findChildViewById(rootView, id);
      if (manageContainer == null) {
        break missingId;
      }

      id = R.id.select_all;
      AccessibilityTextButton selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.words;
      RecyclerView words = ViewBindings.findChildViewById(rootView, id);
      if (words == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityCustomSendWordsBinding((LinearLayout) rootView, add, addContainer, delete,
          manageContainer, selectAll, words);
    }
    // Example: every view but words resolves. Then id ends as R.id.words and the message names it.
    // The add, delete and select_all ids are shared with the custom-phrase binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
