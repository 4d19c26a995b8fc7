/*
 * Wraps the inflated activity_edit_common_word layout so callers can reach its root LinearLayout,
 * save button and words edit field through typed public fields. Both inflate overloads build the
 * view tree and pass its root to bind, which looks up each required child by id and either returns
 * a new binding or throws; the constructor only stores what it is given. Once built, a binding
 * never changes, since every field is final.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiAppCompatEditText;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.ui.widget.AccessibilityTextButton;

/**
 * Binding object for the editing common word layout.
 */
public final class ActivityEditCommonWordBinding {
  /**
   * The same view that was passed to bind; bind casts it to LinearLayout, so a layout whose root
   * is another type fails there with a ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * The button for save.
   */
  @NonNull
  public final AccessibilityTextButton buttonSave;

  /**
   * The words input.
   */
  @NonNull
  public final EmojiAppCompatEditText editWords;

  /**
   * Stores the views without checking them; bind is the path that finds and checks each one before
   * calling this.
   */
  public ActivityEditCommonWordBinding(@NonNull LinearLayout rootView,
      @NonNull AccessibilityTextButton buttonSave, @NonNull EmojiAppCompatEditText editWords) {
    this.rootView = rootView;
    this.buttonSave = buttonSave;
    this.editWords = editWords;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditCommonWordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditCommonWordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the root's layout params are resolved against it, while attachToRoot
    // stays false so that attaching is decided only by attachToParent below.
    View root = inflater.inflate(R.layout.activity_edit_common_word, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditCommonWordBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.button_save;
      AccessibilityTextButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.edit_words;
      EmojiAppCompatEditText editWords = ViewBindings.findChildViewById(rootView, id);
      if (editWords == null) {
        break missingId;
      }

      return new ActivityEditCommonWordBinding((LinearLayout) rootView, buttonSave, editWords);
    }
    // Example: if button_save is found but edit_words is not, id still holds R.id.edit_words, so
    // the message ends with that id's full resource name in package:id/edit_words form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
