/*
 * Binds the clipboard-management layout. inflate builds the view tree from its resource and passes
 * the root to bind, which resolves five children by id in a fixed order. The first lookup that
 * returns null stops the chain, and bind throws naming that id. Otherwise the root and all five
 * views are stored in final fields of a new binding.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.ui.widget.AccessibilityTextButton;

public final class ActivityClipboardManageBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * A LinearLayout found by id beneath the root, kept separate from rootView even though both have
   * the same class.
   */
  @NonNull
  public final LinearLayout container;

  /**
   * bind casts the lookup result to AccessibilityTextButton, so the view under this id must be of
   * that class or a subclass.
   */
  @NonNull
  public final AccessibilityTextButton delete;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final CheckBox selectAll;

  @NonNull
  public final TextView totalCount;

  public ActivityClipboardManageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull AccessibilityTextButton delete,
      @NonNull RecyclerView list, @NonNull CheckBox selectAll, @NonNull TextView totalCount) {
    this.rootView = rootView;
    this.container = container;
    this.delete = delete;
    this.list = list;
    this.selectAll = selectAll;
    this.totalCount = totalCount;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClipboardManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached; the caller must attach getRoot() where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClipboardManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_clipboard_manage, parent, false);
    // A true attachToParent requires a non-null parent, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClipboardManageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.delete;
      AccessibilityTextButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.select_all;
      CheckBox selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.total_count;
      TextView totalCount = ViewBindings.findChildViewById(rootView, id);
      if (totalCount == null) {
        break missingId;
      }

      return new ActivityClipboardManageBinding((LinearLayout) rootView, container, delete, list,
          selectAll, totalCount);
    }
    // Example: container, delete and list resolve but select_all does not. Then id is
    // R.id.select_all, and the exception message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
