/*
 * Binds the voice-input correction dialog, which holds an edit field and a text input layout, to
 * final fields. inflate creates the dialog_voice_input_correction tree and passes its root to
 * bind. bind requires both ids under that root and throws naming the first one absent.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.evnotec.inputmethod.R;

public final class DialogVoiceInputCorrectionBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText editView;

  @NonNull
  public final TextInputLayout inputLayout;

  /**
   * Stores the views as given without checking them; bind is the path that ensures they are
   * non-null and come from one tree.
   */
  public DialogVoiceInputCorrectionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText editView, @NonNull TextInputLayout inputLayout) {
    this.rootView = rootView;
    this.editView = editView;
    this.inputLayout = inputLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoiceInputCorrectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVoiceInputCorrectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the layout root; attaching on request is done
    // separately so the same root goes to bind.
    View root = inflater.inflate(R.layout.dialog_voice_input_correction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoiceInputCorrectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.edit_view;
      AppCompatEditText editView = ViewBindings.findChildViewById(rootView, id);
      if (editView == null) {
        break missingId;
      }

      id = R.id.input_layout;
      // The input layout is found by id independently of editView. bind does not check that the
      // edit field sits inside this layout, only that both ids exist under the root.
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      return new DialogVoiceInputCorrectionBinding((LinearLayout) rootView, editView, inputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
