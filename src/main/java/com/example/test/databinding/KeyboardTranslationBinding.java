/*
 * Binds a keyboard panel whose root is a TranslationLayout, holding typed references to fifteen
 * child views, the most of these bindings. The static bind method finds each child under the given
 * root by resource id in alphabetical order and builds the binding only when all are found. The
 * constructor is reached only after all of them are present. If one is missing, bind throws a
 * NullPointerException naming the first missing id, and no partial binding escapes. The final
 * fields keep a binding tied to the single view tree it was built from.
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

import net.evnotec.inputmethod.keyboard.TranslationLayout;
import net.evnotec.inputmethod.ui.widget.AccessibilityTextButton;

/**
 * Every field is final and set once in the constructor. Non-null holds for instances from bind,
 * which checks each view before constructing.
 */
public final class KeyboardTranslationBinding {
  @NonNull
  public final TranslationLayout rootView;

  @NonNull
  public final ImageView back;

  /**
   * Three fields, buttonStyle, cancel and useOptimized, share the AccessibilityTextButton type.
   * Each gets its own lookup, so they must carry distinct ids in the layout.
   */
  @NonNull
  public final AccessibilityTextButton buttonStyle;

  @NonNull
  public final AccessibilityTextButton cancel;

  /**
   * Two fields, container and styleSelectContainer, are both ConstraintLayouts. Each view found
   * under these ids is cast to that type on assignment, so a different view class there fails in
   * bind with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView langChsEn;

  @NonNull
  public final TextView langChsJa;

  @NonNull
  public final TextView langChsKr;

  @NonNull
  public final TextView langEnChs;

  @NonNull
  public final TextView optimizedContent;

  @NonNull
  public final TextView optimizedHint;

  @NonNull
  public final LinearLayout resultContainer;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final ConstraintLayout styleSelectContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final AccessibilityTextButton useOptimized;

  /**
   * Takes the sixteen references in the same order as the fields and stores them unchecked. Anyone
   * calling this directly must supply non-null views themselves.
   */
  public KeyboardTranslationBinding(@NonNull TranslationLayout rootView, @NonNull ImageView back,
      @NonNull AccessibilityTextButton buttonStyle, @NonNull AccessibilityTextButton cancel,
      @NonNull ConstraintLayout container, @NonNull TextView langChsEn,
      @NonNull TextView langChsJa, @NonNull TextView langChsKr, @NonNull TextView langEnChs,
      @NonNull TextView optimizedContent, @NonNull TextView optimizedHint,
      @NonNull LinearLayout resultContainer, @NonNull ScrollView scrollContainer,
      @NonNull ConstraintLayout styleSelectContainer, @NonNull TextView title,
      @NonNull AccessibilityTextButton useOptimized) {
    this.rootView = rootView;
    this.back = back;
    this.buttonStyle = buttonStyle;
    this.cancel = cancel;
    this.container = container;
    this.langChsEn = langChsEn;
    this.langChsJa = langChsJa;
    this.langChsKr = langChsKr;
    this.langEnChs = langEnChs;
    this.optimizedContent = optimizedContent;
    this.optimizedHint = optimizedHint;
    this.resultContainer = resultContainer;
    this.scrollContainer = scrollContainer;
    this.styleSelectContainer = styleSelectContainer;
    this.title = title;
    this.useOptimized = useOptimized;
  }

  @NonNull
  public static KeyboardTranslationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each failed check breaks out of this block, skipping the return so that control reaches the
    // error code that follows. That code runs only after a null lookup.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.button_style;
      AccessibilityTextButton buttonStyle = ViewBindings.findChildViewById(rootView, id);
      if (buttonStyle == null) {
        break missingId;
      }

      id = R.id.cancel;
      AccessibilityTextButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The four lang_ lookups run back to back. A layout lacking any of them fails before
      // optimized_content is looked up.
      id = R.id.lang_chs_en;
      TextView langChsEn = ViewBindings.findChildViewById(rootView, id);
      if (langChsEn == null) {
        break missingId;
      }

      id = R.id.lang_chs_ja;
      TextView langChsJa = ViewBindings.findChildViewById(rootView, id);
      if (langChsJa == null) {
        break missingId;
      }

      id = R.id.lang_chs_kr;
      TextView langChsKr = ViewBindings.findChildViewById(rootView, id);
      if (langChsKr == null) {
        break missingId;
      }

      id = R.id.lang_en_chs;
      TextView langEnChs = ViewBindings.findChildViewById(rootView, id);
      if (langEnChs == null) {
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

      // style_select_container comes after scroll_container and before title in the lookup order.
      id = R.id.style_select_container;
      ConstraintLayout styleSelectContainer = ViewBindings.findChildViewById(rootView, id);
      if (styleSelectContainer == null) {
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

      // Reached only when all fifteen lookups returned views. The cast of rootView is the last
      // step that can fail before the binding is returned.
      return new KeyboardTranslationBinding((TranslationLayout) rootView, back, buttonStyle, cancel,
          container, langChsEn, langChsJa, langChsKr, langEnChs, optimizedContent, optimizedHint,
          resultContainer, scrollContainer, styleSelectContainer, title, useOptimized);
    }
    // id still holds the id of the failed lookup. For example, if lang_chs_ja is absent, the name
    // has the form package:id/lang_chs_ja.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException with the resource name appended, and not
    // as a null returned to the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
