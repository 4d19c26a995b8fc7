/*
 * Binds the voice-input language screen's views to typed fields. inflate builds the tree from
 * activity_voice_input_language and hands its root to bind. bind finds the label, radio group,
 * three radio buttons and the list under that root, then passes them to the constructor. The
 * result is either a binding with every field non-null or an exception, so callers never get a
 * partly filled object.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

public final class ActivityVoiceInputLanguageBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView labelSupportList;

  @NonNull
  public final RadioGroup languageGroup;

  @NonNull
  public final RadioButton radioZh;

  @NonNull
  public final RadioButton radioZhDialect;

  @NonNull
  public final RadioButton radioZhPy;

  @NonNull
  public final RecyclerView supportList;

  public ActivityVoiceInputLanguageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView labelSupportList, @NonNull RadioGroup languageGroup,
      @NonNull RadioButton radioZh, @NonNull RadioButton radioZhDialect,
      @NonNull RadioButton radioZhPy, @NonNull RecyclerView supportList) {
    this.rootView = rootView;
    this.labelSupportList = labelSupportList;
    this.languageGroup = languageGroup;
    this.radioZh = radioZh;
    this.radioZhDialect = radioZhDialect;
    this.radioZhPy = radioZhPy;
    this.supportList = supportList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVoiceInputLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoiceInputLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater returns the layout root itself rather than the
    // parent. The parent only supplies layout params. Attaching is done just below, so bind still
    // receives the layout root.
    View root = inflater.inflate(R.layout.activity_voice_input_language, parent, false);
    if (attachToParent) {
      // attachToParent may be true only with a non-null parent; otherwise this addView call throws
      // a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoiceInputLanguageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block and skips the return, leaving id set to that view's
    // id. Lookups run top to bottom, so when several views are absent, the first one checked is
    // the one reported.
    missingId: {
      id = R.id.label_support_list;
      TextView labelSupportList = ViewBindings.findChildViewById(rootView, id);
      if (labelSupportList == null) {
        break missingId;
      }

      id = R.id.language_group;
      RadioGroup languageGroup = ViewBindings.findChildViewById(rootView, id);
      if (languageGroup == null) {
        break missingId;
      }

      id = R.id.radio_zh;
      RadioButton radioZh = ViewBindings.findChildViewById(rootView, id);
      if (radioZh == null) {
        break missingId;
      }

      id = R.id.radio_zh_dialect;
      RadioButton radioZhDialect = ViewBindings.findChildViewById(rootView, id);
      if (radioZhDialect == null) {
        break missingId;
      }

      id = R.id.radio_zh_py;
      RadioButton radioZhPy = ViewBindings.findChildViewById(rootView, id);
      if (radioZhPy == null) {
        break missingId;
      }

      id = R.id.support_list;
      RecyclerView supportList = ViewBindings.findChildViewById(rootView, id);
      if (supportList == null) {
        break missingId;
      }

      return new ActivityVoiceInputLanguageBinding((LinearLayout) rootView, labelSupportList,
          languageGroup, radioZh, radioZhDialect, radioZhPy, supportList);
    }
    // Example: if radio_zh_dialect is absent, id still equals R.id.radio_zh_dialect, and the name
    // returned has the form package:id/radio_zh_dialect, which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
