/*
 * Binds a keyboard panel whose root is an OptimizedExpressionLayout, holding typed references to
 * nine child views so callers can reach them without repeated lookups. The static bind method is
 * the way in. It takes an already built root view and finds each child by resource id in a fixed
 * order. Only when every lookup succeeds does it build the binding through the constructor. The
 * fields are final, so a binding belongs to one view tree and must be made again with bind if the
 * layout is inflated again.
 */
package com.example.test.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.keyboard.OptimizedExpressionLayout;
import net.evnotec.inputmethod.ui.widget.AccessibilityTextButton;

/**
 * The non-null annotations hold for bindings made by bind, because each lookup is null-checked
 * before the constructor runs; a direct constructor call gets no such check.
 */
public final class KeyboardOptimizedExpressionBinding {
  @NonNull
  public final OptimizedExpressionLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView optimizedContent;

  @NonNull
  public final TextView optimizedHint;

  @NonNull
  public final ImageView refresh;

  @NonNull
  public final LinearLayout resultContainer;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final AccessibilityTextButton useOptimized;

  /**
   * Stores the views as given, without checking them; the guarantee that they are non-null comes
   * from bind.
   */
  public KeyboardOptimizedExpressionBinding(@NonNull OptimizedExpressionLayout rootView,
      @NonNull ImageView back, @NonNull ConstraintLayout container,
      @NonNull TextView optimizedContent, @NonNull TextView optimizedHint,
      @NonNull ImageView refresh, @NonNull LinearLayout resultContainer,
      @NonNull ScrollView scrollContainer, @NonNull TextView title,
      @NonNull AccessibilityTextButton useOptimized) {
    this.rootView = rootView;
    this.back = back;
    this.container = container;
    this.optimizedContent = optimizedContent;
    this.optimizedHint = optimizedHint;
    this.refresh = refresh;
    this.resultContainer = resultContainer;
    this.scrollContainer = scrollContainer;
    this.title = title;
    this.useOptimized = useOptimized;
  }

  @NonNull
  public static KeyboardOptimizedExpressionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // The labeled block gives every failed lookup one exit: break skips the return and falls
    // through to the error code after the block, which is reached only in that case.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.refresh;
      ImageView refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.result_container;
      LinearLayout resultContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultContainer == null) {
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

      // Reached only when all nine lookups returned views.
      return new KeyboardOptimizedExpressionBinding((OptimizedExpressionLayout) rootView, back,
          container, optimizedContent, optimizedHint, refresh, resultContainer, scrollContainer,
          title, useOptimized);
    }
    // id still holds the id of the failed lookup. For example, if back is found but container is
    // not, id is R.id.container, and getResourceName returns a name of the form
    // package:id/container.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned; a layout lacking any required view fails here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
