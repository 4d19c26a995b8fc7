/*
 * Binds the activity_manage_common_word layout and exposes its root and seven children, among them
 * the add and manage containers, the add, delete and select-all buttons, the hint and the words
 * list. The inflate overloads build the views and hand the root to bind. bind resolves all seven
 * ids in a fixed order, builds the binding only when each one is found, and otherwise throws a
 * NullPointerException naming the first missing id. The constructor stores references and does no
 * validation.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.ui.widget.AccessibilityTextButton;

/**
 * Binding object for the common word layout.
 */
public final class ActivityManageCommonWordBinding {
  /**
   * Always the view handed to bind, cast to LinearLayout; getRoot returns it unchanged.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * The container for add.
   */
  @NonNull
  public final LinearLayout addContainer;

  /**
   * The button for adding.
   */
  @NonNull
  public final AccessibilityTextButton addWord;

  /**
   * The button for deleting.
   */
  @NonNull
  public final AccessibilityTextButton delete;

  /**
   * The hint.
   */
  @NonNull
  public final TextView hint;

  /**
   * The container for manage.
   */
  @NonNull
  public final LinearLayout manageContainer;

  /**
   * The button for select all.
   */
  @NonNull
  public final AccessibilityTextButton selectAll;

  /**
   * The words.
   */
  @NonNull
  public final RecyclerView words;

  /**
   * Parameters follow the alphabetical order of the ids bind looks up, so a new child would be
   * added in that position in the signature, the field list and the bind sequence together.
   */
  public ActivityManageCommonWordBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addContainer, @NonNull AccessibilityTextButton addWord,
      @NonNull AccessibilityTextButton delete, @NonNull TextView hint,
      @NonNull LinearLayout manageContainer, @NonNull AccessibilityTextButton selectAll,
      @NonNull RecyclerView words) {
    this.rootView = rootView;
    this.addContainer = addContainer;
    this.addWord = addWord;
    this.delete = delete;
    this.hint = hint;
    this.manageContainer = manageContainer;
    this.selectAll = selectAll;
    this.words = words;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageCommonWordBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, giving a free-standing root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageCommonWordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given; the parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_manage_common_word, parent, false);
    // Requires a non-null parent, otherwise addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageCommonWordBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Seven lookups run in the order add_container, add_word, delete, hint, manage_container,
    // select_all, words; the first miss exits the block with id pointing at it.
    missingId: {
      id = R.id.add_container;
      // findChildViewById searches below rootView only, and the assigned variable's type decides
      // the cast, so an id on the wrong widget type fails with ClassCastException rather than
      // null.
      LinearLayout addContainer = ViewBindings.findChildViewById(rootView, id);
      if (addContainer == null) {
        break missingId;
      }

      id = R.id.add_word;
      AccessibilityTextButton addWord = ViewBindings.findChildViewById(rootView, id);
      if (addWord == null) {
        break missingId;
      }

      id = R.id.delete;
      AccessibilityTextButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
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

      // Reached only after all seven lookups are non-null.
      return new ActivityManageCommonWordBinding((LinearLayout) rootView, addContainer, addWord,
          delete, hint, manageContainer, selectAll, words);
    }
    // Example: if hint and words are both absent, id holds R.id.hint, because hint is checked
    // first, and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
