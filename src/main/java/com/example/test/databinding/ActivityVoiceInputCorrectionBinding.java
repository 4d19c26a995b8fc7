/*
 * Binds the activity_voice_input_correction layout and exposes its root LinearLayout and seven
 * children: add, delete and select-all buttons, the add and manage containers, a correction Switch
 * and the words list. inflate builds the views and passes the root to bind. bind resolves the
 * seven ids in a fixed order and constructs the binding only if each is present, otherwise
 * throwing a NullPointerException naming the first missing id. The constructor stores the
 * references without validation.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.ui.widget.AccessibilityTextButton;

/**
 * Binding object for the voice input correction layout.
 */
public final class ActivityVoiceInputCorrectionBinding {
  /**
   * The view handed to bind, cast to LinearLayout and returned unchanged by getRoot.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * The button for add.
   */
  @NonNull
  public final AccessibilityTextButton add;

  /**
   * The container for add.
   */
  @NonNull
  public final LinearLayout addContainer;

  /**
   * The button for deleting.
   */
  @NonNull
  public final AccessibilityTextButton delete;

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
   * The voice correction switch.
   */
  @NonNull
  public final Switch voiceCorrectionSwitch;

  /**
   * The words.
   */
  @NonNull
  public final RecyclerView words;

  /**
   * Parameter order matches the alphabetical id order used in bind; keep the signature, the fields
   * and the bind sequence in step.
   */
  public ActivityVoiceInputCorrectionBinding(@NonNull LinearLayout rootView,
      @NonNull AccessibilityTextButton add, @NonNull LinearLayout addContainer,
      @NonNull AccessibilityTextButton delete, @NonNull LinearLayout manageContainer,
      @NonNull AccessibilityTextButton selectAll, @NonNull Switch voiceCorrectionSwitch,
      @NonNull RecyclerView words) {
    this.rootView = rootView;
    this.add = add;
    this.addContainer = addContainer;
    this.delete = delete;
    this.manageContainer = manageContainer;
    this.selectAll = selectAll;
    this.voiceCorrectionSwitch = voiceCorrectionSwitch;
    this.words = words;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVoiceInputCorrectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no layout params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoiceInputCorrectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; parent is only used for layout params.
    View root = inflater.inflate(R.layout.activity_voice_input_correction, parent, false);
    // With this flag true, a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoiceInputCorrectionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Ids are checked as add, add_container, delete, manage_container, select_all,
    // voice_correction_switch, words, and only the first missing one is reported.
    missingId: {
      id = R.id.add;
      // Searches only below rootView; a view with this id but of another type throws
      // ClassCastException.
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

      id = R.id.voice_correction_switch;
      // Uses android.widget.Switch, so the layout's view with this id must be that class or a
      // subclass.
      Switch voiceCorrectionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (voiceCorrectionSwitch == null) {
        break missingId;
      }

      id = R.id.words;
      RecyclerView words = ViewBindings.findChildViewById(rootView, id);
      if (words == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a LinearLayout.
      return new ActivityVoiceInputCorrectionBinding((LinearLayout) rootView, add, addContainer,
          delete, manageContainer, selectAll, voiceCorrectionSwitch, words);
    }
    // Example: if only words is absent, id is R.id.words after the six earlier lookups pass, and
    // the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
