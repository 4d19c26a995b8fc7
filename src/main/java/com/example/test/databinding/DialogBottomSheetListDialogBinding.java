/*
 * Binds the bottom-sheet list dialog's views: the cancel button, entry list, message and title.
 * inflate builds the tree from dialog_bottom_sheet_list_dialog, and bind checks each view in turn
 * before constructing the binding. bind either returns a fully populated binding or throws naming
 * the first absent id.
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

public final class DialogBottomSheetListDialogBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomSheetRoot;

  @NonNull
  public final AccessibilityTextButton cancel;

  @NonNull
  public final RecyclerView entries;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  public DialogBottomSheetListDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheetRoot, @NonNull AccessibilityTextButton cancel,
      @NonNull RecyclerView entries, @NonNull TextView message, @NonNull TextView title) {
    this.rootView = rootView;
    this.bottomSheetRoot = bottomSheetRoot;
    this.cancel = cancel;
    this.entries = entries;
    this.message = message;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSheetListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the views detached, with no parent. The caller is responsible for placing getRoot()
    // into a dialog or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_list_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheetListDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root of another type throws ClassCastException
      // before any missing view can be reported. bottomSheetRoot and rootView end up holding the
      // same object.
      LinearLayout bottomSheetRoot = (LinearLayout) rootView;

      id = R.id.cancel;
      AccessibilityTextButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.entries;
      RecyclerView entries = ViewBindings.findChildViewById(rootView, id);
      if (entries == null) {
        break missingId;
      }

      // Order matters for the report: if both message and title are absent, the exception names
      // message, because title is never looked up.
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogBottomSheetListDialogBinding((LinearLayout) rootView, bottomSheetRoot,
          cancel, entries, message, title);
    }
    // The id left by the failed lookup is turned into its full resource name, so the message
    // identifies the view without a numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
