/*
 * Binds the login-method fragment's two text buttons to final fields. inflate builds the
 * fragment_login_by tree and hands its root to bind. bind requires both button ids and a
 * LinearLayout root, and throws otherwise.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.ui.widget.AccessibilityTextButton;

public final class FragmentLoginByBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AccessibilityTextButton loginAccount;

  @NonNull
  public final AccessibilityTextButton loginBy;

  public FragmentLoginByBinding(@NonNull LinearLayout rootView,
      @NonNull AccessibilityTextButton loginAccount, @NonNull AccessibilityTextButton loginBy) {
    this.rootView = rootView;
    this.loginAccount = loginAccount;
    this.loginBy = loginBy;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginByBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params at this step; attaching is decided by attachToParent
    // below.
    View root = inflater.inflate(R.layout.fragment_login_by, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginByBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.login_account;
      AccessibilityTextButton loginAccount = ViewBindings.findChildViewById(rootView, id);
      if (loginAccount == null) {
        break missingId;
      }

      // Reached only if login_account was found; if both buttons are absent, login_account is the
      // one reported.
      id = R.id.login_by;
      AccessibilityTextButton loginBy = ViewBindings.findChildViewById(rootView, id);
      if (loginBy == null) {
        break missingId;
      }

      // The root cast runs last, so a missing button is always reported before a wrong root type.
      return new FragmentLoginByBinding((LinearLayout) rootView, loginAccount, loginBy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
