/*
 * Binds the activity_punctuation_settings layout, giving typed access to its root LinearLayout,
 * the add and restore buttons, the add container and the punctuation list. The inflate overloads
 * build the views and delegate to bind. bind resolves the four ids in a fixed order and constructs
 * the binding only when each one exists, throwing a NullPointerException that names the first
 * missing id otherwise. The constructor simply stores the references.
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

/**
 * Binding object for the punctuation settings layout.
 */
public final class ActivityPunctuationSettingsBinding {
  /**
   * Identical to the view bind received, cast to LinearLayout; getRoot hands it back.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * The button of add.
   */
  @NonNull
  public final AccessibilityTextButton add;

  /**
   * The container of add.
   */
  @NonNull
  public final LinearLayout addContainer;

  /**
   * The list of punctuations.
   */
  @NonNull
  public final RecyclerView punctuations;

  /**
   * The button of restore.
   */
  @NonNull
  public final AccessibilityTextButton restore;

  /**
   * Stores references without checks; every public field is final, so they stay fixed for the
   * binding's life.
   */
  public ActivityPunctuationSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AccessibilityTextButton add, @NonNull LinearLayout addContainer,
      @NonNull RecyclerView punctuations, @NonNull AccessibilityTextButton restore) {
    this.rootView = rootView;
    this.add = add;
    this.addContainer = addContainer;
    this.punctuations = punctuations;
    this.restore = restore;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPunctuationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root with no parent and no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPunctuationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only uses parent for layout params.
    View root = inflater.inflate(R.layout.activity_punctuation_settings, parent, false);
    // A null parent with attachToParent true throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPunctuationSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Lookups go add, add_container, punctuations, restore; the block is left at the first id not
    // found, so later ids are never checked.
    missingId: {
      id = R.id.add;
      // Searches only below rootView; the declared type sets the cast, so a mismatched widget type
      // throws ClassCastException.
      AccessibilityTextButton add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.add_container;
      LinearLayout addContainer = ViewBindings.findChildViewById(rootView, id);
      if (addContainer == null) {
        break missingId;
      }

      id = R.id.punctuations;
      RecyclerView punctuations = ViewBindings.findChildViewById(rootView, id);
      if (punctuations == null) {
        break missingId;
      }

      id = R.id.restore;
      AccessibilityTextButton restore = ViewBindings.findChildViewById(rootView, id);
      if (restore == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the inflated root is not a LinearLayout.
      return new ActivityPunctuationSettingsBinding((LinearLayout) rootView, add, addContainer,
          punctuations, restore);
    }
    // Example: if punctuations is missing, id is R.id.punctuations when the block exits and its
    // full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
