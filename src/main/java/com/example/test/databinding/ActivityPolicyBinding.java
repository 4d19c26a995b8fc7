/*
 * Binds the activity_policy layout, exposing its root LinearLayout and five TextViews for the
 * agreement, cancel, ok, policy and policy hint. inflate creates the tree and optionally adds it
 * to a parent, then passes the root to bind. bind resolves the five ids one after another, builds
 * the binding only if all are present, and otherwise throws a NullPointerException naming the
 * first missing id.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

/**
 * Binding object for the policy layout.
 */
public final class ActivityPolicyBinding {
  /**
   * The root view passed to bind; it must be a LinearLayout for the cast in bind to succeed.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * The agreement view.
   */
  @NonNull
  public final TextView agreement;

  /**
   * The cancel view.
   */
  @NonNull
  public final TextView cancel;

  /**
   * The ok view.
   */
  @NonNull
  public final TextView ok;

  /**
   * The policy view.
   */
  @NonNull
  public final TextView policy;

  /**
   * The policy hint.
   */
  @NonNull
  public final TextView policyHint;

  /**
   * Every field is final and set only here, so a binding's views never change after construction.
   */
  public ActivityPolicyBinding(@NonNull LinearLayout rootView, @NonNull TextView agreement,
      @NonNull TextView cancel, @NonNull TextView ok, @NonNull TextView policy,
      @NonNull TextView policyHint) {
    this.rootView = rootView;
    this.agreement = agreement;
    this.cancel = cancel;
    this.ok = ok;
    this.policy = policy;
    this.policyHint = policyHint;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; the inflater never attaches the root itself.
    View root = inflater.inflate(R.layout.activity_policy, parent, false);
    // When this is true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPolicyBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The order agreement, cancel, ok, policy, policy_hint decides which id is reported when more
    // than one is absent.
    missingId: {
      id = R.id.agreement;
      // Searches below rootView, skipping rootView itself; a view with this id but not a TextView
      // causes a ClassCastException here.
      TextView agreement = ViewBindings.findChildViewById(rootView, id);
      if (agreement == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.ok;
      TextView ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.policy;
      TextView policy = ViewBindings.findChildViewById(rootView, id);
      if (policy == null) {
        break missingId;
      }

      id = R.id.policy_hint;
      TextView policyHint = ViewBindings.findChildViewById(rootView, id);
      if (policyHint == null) {
        break missingId;
      }

      // All five lookups succeeded to reach this point, so no field can be null.
      return new ActivityPolicyBinding((LinearLayout) rootView, agreement, cancel, ok, policy,
          policyHint);
    }
    // Example: with agreement and cancel present but ok absent, id is R.id.ok and the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
