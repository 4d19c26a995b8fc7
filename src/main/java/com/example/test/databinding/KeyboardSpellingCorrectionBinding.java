/*
 * Binds a keyboard panel whose root is a SpellingCorrectionLayout, holding typed references to
 * seven child views. The static bind method finds each child under the given root by resource id,
 * in a fixed order, and calls the constructor only when all are present. Otherwise it throws a
 * NullPointerException naming the first missing id. The final fields tie a binding to one view
 * tree.
 */
package com.example.test.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.keyboard.SpellingCorrectionLayout;
import net.evnotec.inputmethod.ui.widget.AccessibilityTextButton;

/**
 * The non-null annotations are backed by the null checks in bind, not by the constructor.
 */
public final class KeyboardSpellingCorrectionBinding {
  @NonNull
  public final SpellingCorrectionLayout rootView;

  @NonNull
  public final ImageView back;

  /**
   * Here container is a FrameLayout. The generic lookup result is cast to the variable's type, so
   * a layout that gives this id a different view class fails with a ClassCastException in bind.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView optimizedContent;

  @NonNull
  public final TextView optimizedHint;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final AccessibilityTextButton useOptimized;

  /**
   * Assigns the views with no checks of its own.
   */
  public KeyboardSpellingCorrectionBinding(@NonNull SpellingCorrectionLayout rootView,
      @NonNull ImageView back, @NonNull FrameLayout container,
      @NonNull TextView optimizedContent, @NonNull TextView optimizedHint,
      @NonNull ScrollView scrollContainer, @NonNull TextView title,
      @NonNull AccessibilityTextButton useOptimized) {
    this.rootView = rootView;
    this.back = back;
    this.container = container;
    this.optimizedContent = optimizedContent;
    this.optimizedHint = optimizedHint;
    this.scrollContainer = scrollContainer;
    this.title = title;
    this.useOptimized = useOptimized;
  }

  @NonNull
  public static KeyboardSpellingCorrectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // break leaves the block without reaching the return, so the code after the block runs only
    // for a failed lookup.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.optimized_content;
      TextView optimizedContent = ViewBindings.findChildViewById(rootView, id);
      if (optimizedContent == null) {
        break missingId;
      }

      id = R.id.optimized_hint;
      TextView optimizedHint = ViewBindings.findChildViewById(rootView, id);
      if (optimizedHint == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.use_optimized;
      AccessibilityTextButton useOptimized = ViewBindings.findChildViewById(rootView, id);
      if (useOptimized == null) {
        break missingId;
      }

      // The root is cast only after all seven children are found, so a root of the wrong type
      // fails here with a ClassCastException and not with the missing-view error.
      return new KeyboardSpellingCorrectionBinding((SpellingCorrectionLayout) rootView, back,
          container, optimizedContent, optimizedHint, scrollContainer, title, useOptimized);
    }
    // id holds the last id tried. For example, if scroll_container is the first one missing, the
    // message ends with a name of the form package:id/scroll_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
