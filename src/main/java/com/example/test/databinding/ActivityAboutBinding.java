/*
 * Binds the about screen's layout to typed fields. An inflate overload turns the layout resource
 * into a view tree and hands its root to bind. bind looks up each required child by id in a fixed
 * order, then passes the root and all thirteen children to the constructor. If any child is
 * absent, bind throws before an object exists, so a returned binding never holds a null field.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

public final class ActivityAboutBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView agreement;

  @NonNull
  public final TextView beiAn;

  @NonNull
  public final TextView checkUpdate;

  /**
   * Held as a plain View, so bind accepts any view class under this id, and callers get only View
   * methods without a cast.
   */
  @NonNull
  public final View checkUpdateDivider;

  @NonNull
  public final TextView concatUs;

  @NonNull
  public final TextView deleteLogs;

  @NonNull
  public final TextView nameAndVersion;

  @NonNull
  public final TextView policy;

  @NonNull
  public final TextView problemFeedback;

  @NonNull
  public final TextView sendLogs;

  @NonNull
  public final View sendLogsDivider;

  /**
   * bind assigns the lookup result to a Switch variable. A view under this id whose class is not a
   * Switch therefore fails with ClassCastException rather than at a null check.
   */
  @NonNull
  public final Switch switchLogs;

  @NonNull
  public final View switchLogsDivider;

  /**
   * The constructor only stores references. The presence and type checks live in bind, which is
   * how both inflate methods reach it.
   */
  public ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView agreement,
      @NonNull TextView beiAn, @NonNull TextView checkUpdate, @NonNull View checkUpdateDivider,
      @NonNull TextView concatUs, @NonNull TextView deleteLogs, @NonNull TextView nameAndVersion,
      @NonNull TextView policy, @NonNull TextView problemFeedback, @NonNull TextView sendLogs,
      @NonNull View sendLogsDivider, @NonNull Switch switchLogs, @NonNull View switchLogsDivider) {
    this.rootView = rootView;
    this.agreement = agreement;
    this.beiAn = beiAn;
    this.checkUpdate = checkUpdate;
    this.checkUpdateDivider = checkUpdateDivider;
    this.concatUs = concatUs;
    this.deleteLogs = deleteLogs;
    this.nameAndVersion = nameAndVersion;
    this.policy = policy;
    this.problemFeedback = problemFeedback;
    this.sendLogs = sendLogs;
    this.sendLogsDivider = sendLogsDivider;
    this.switchLogs = switchLogs;
    this.switchLogsDivider = switchLogsDivider;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and gets no parent-derived layout params.
   * The caller has to place getRoot() itself.
   */
  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent supply layout params for the root while still
    // returning the inflated root. With true the call would return the parent, which bind cannot
    // use as the layout root.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // When attachToParent is true the parent is dereferenced, so a non-null parent is required in
    // that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the code after it can still read the id of the lookup
    // that failed.
    int id;
    // Any failed lookup breaks out of this block, which skips the return at its end and falls
    // through to the throw. Because lookups run in field order, only the first missing view is
    // reported.
    missingId: {
      id = R.id.agreement;
      TextView agreement = ViewBindings.findChildViewById(rootView, id);
      if (agreement == null) {
        break missingId;
      }

      id = R.id.bei_an;
      TextView beiAn = ViewBindings.findChildViewById(rootView, id);
      if (beiAn == null) {
        break missingId;
      }

      id = R.id.check_update;
      TextView checkUpdate = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdate == null) {
        break missingId;
      }

      id = R.id.check_update_divider;
      View checkUpdateDivider = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateDivider == null) {
        break missingId;
      }

      id = R.id.concat_us;
      TextView concatUs = ViewBindings.findChildViewById(rootView, id);
      if (concatUs == null) {
        break missingId;
      }

      id = R.id.delete_logs;
      TextView deleteLogs = ViewBindings.findChildViewById(rootView, id);
      if (deleteLogs == null) {
        break missingId;
      }

      id = R.id.nameAndVersion;
      TextView nameAndVersion = ViewBindings.findChildViewById(rootView, id);
      if (nameAndVersion == null) {
        break missingId;
      }

      id = R.id.policy;
      TextView policy = ViewBindings.findChildViewById(rootView, id);
      if (policy == null) {
        break missingId;
      }

      id = R.id.problemFeedback;
      TextView problemFeedback = ViewBindings.findChildViewById(rootView, id);
      if (problemFeedback == null) {
        break missingId;
      }

      id = R.id.send_logs;
      TextView sendLogs = ViewBindings.findChildViewById(rootView, id);
      if (sendLogs == null) {
        break missingId;
      }

      id = R.id.send_logs_divider;
      View sendLogsDivider = ViewBindings.findChildViewById(rootView, id);
      if (sendLogsDivider == null) {
        break missingId;
      }

      id = R.id.switch_logs;
      Switch switchLogs = ViewBindings.findChildViewById(rootView, id);
      if (switchLogs == null) {
        break missingId;
      }

      id = R.id.switch_logs_divider;
      View switchLogsDivider = ViewBindings.findChildViewById(rootView, id);
      if (switchLogsDivider == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root class throws
      // ClassCastException here.
      return new ActivityAboutBinding((LinearLayout) rootView, agreement, beiAn, checkUpdate,
          checkUpdateDivider, concatUs, deleteLogs, nameAndVersion, policy, problemFeedback,
          sendLogs, sendLogsDivider, switchLogs, switchLogsDivider);
    }
    // Example: agreement and beiAn are found but check_update is not. Then id still holds
    // R.id.check_update, and getResourceName turns it into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
