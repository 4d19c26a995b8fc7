/*
 * Binds the custom-phrase layout. inflate turns the layout resource into a view tree, and bind
 * resolves six children by id in declaration order. The first absent child ends the lookups, and
 * bind throws with its resource name. Otherwise the root and all six views go into a new binding
 * whose fields are final.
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

public final class ActivityCustomPhraseBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AccessibilityTextButton add;

  @NonNull
  public final LinearLayout addContainer;

  @NonNull
  public final RecyclerView customPhrases;

  @NonNull
  public final AccessibilityTextButton delete;

  @NonNull
  public final LinearLayout manageContainer;

  /**
   * The clipboard binding expects a CheckBox under the same select_all id. Each binding casts to
   * its own class, so different layouts can put different view classes under that id.
   */
  @NonNull
  public final AccessibilityTextButton selectAll;

  public ActivityCustomPhraseBinding(@NonNull LinearLayout rootView,
      @NonNull AccessibilityTextButton add, @NonNull LinearLayout addContainer,
      @NonNull RecyclerView customPhrases, @NonNull AccessibilityTextButton delete,
      @NonNull LinearLayout manageContainer, @NonNull AccessibilityTextButton selectAll) {
    this.rootView = rootView;
    this.add = add;
    this.addContainer = addContainer;
    this.customPhrases = customPhrases;
    this.delete = delete;
    this.manageContainer = manageContainer;
    this.selectAll = selectAll;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomPhraseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomPhraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root comes back for bind. If attachToParent is true, it is then
    // added to a parent that must be non-null.
    View root = inflater.inflate(R.layout.activity_custom_phrase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomPhraseBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this block; id keeps the value of the failed lookup for the
    // message below.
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

      id = R.id.custom_phrases;
      RecyclerView customPhrases = ViewBindings.findChildViewById(rootView, id);
      if (customPhrases == null) {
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

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityCustomPhraseBinding((LinearLayout) rootView, add, addContainer,
          customPhrases, delete, manageContainer, selectAll);
    }
    // Example: add resolves but add_container does not. The lookups stop there, and the message
    // names add_container without ever trying custom_phrases.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
