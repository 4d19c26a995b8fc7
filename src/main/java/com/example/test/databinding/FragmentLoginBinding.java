/*
 * Binds the login fragment's views to final fields: the login button, password field, phone field
 * and hint text. inflate builds the fragment_login tree, and bind finds each view under the root,
 * then casts the root to ScrollView. A failed lookup throws with the resource name of the first
 * absent id.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

public final class FragmentLoginBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final AppCompatEditText editPassword;

  @NonNull
  public final AppCompatEditText editPhone;

  @NonNull
  public final TextView hintText;

  public FragmentLoginBinding(@NonNull ScrollView rootView, @NonNull Button buttonLogin,
      @NonNull AppCompatEditText editPassword, @NonNull AppCompatEditText editPhone,
      @NonNull TextView hintText) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
    this.editPassword = editPassword;
    this.editPhone = editPhone;
    this.hintText = hintText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only a non-attaching inflate is done here. The root is added to the parent afterwards, and
    // only when attachToParent is true, in which case parent must not be null.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Ids are checked in this order: buttonLogin, editPassword, editPhone, then hint_text. A
      // layout lacking both password and hint reports editPassword.
      id = R.id.buttonLogin;
      Button buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.editPassword;
      AppCompatEditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.editPhone;
      AppCompatEditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // Unlike the other layouts, this root is a ScrollView; passing a root of another type throws
      // ClassCastException here, after every lookup has succeeded.
      return new FragmentLoginBinding((ScrollView) rootView, buttonLogin, editPassword, editPhone,
          hintText);
    }
    // id still holds the id of the lookup that failed, so getResourceName names that view in the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
