/*
 * Binds the backup-and-restore screen's layout to typed fields. inflate builds the view tree from
 * its layout resource and hands the root to bind. bind looks up eight required children by id in
 * order and constructs the binding only when all are present. A missing child makes bind throw
 * with that child's resource name, so every field of a returned binding is non-null.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

public final class ActivityBackupAndRecoverBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final Button buttonBackup;

  @NonNull
  public final Button buttonRecover;

  @NonNull
  public final TextView lastBackupDictTime;

  @NonNull
  public final TextView lastBackupTime;

  /**
   * A CheckBox despite its name. bind types this lookup as CheckBox, so a different view class
   * under this id fails the cast.
   */
  @NonNull
  public final CheckBox settings;

  /**
   * An appcompat SwitchCompat, not the platform Switch used by the about binding. A platform
   * Switch under this id would fail the cast in bind.
   */
  @NonNull
  public final SwitchCompat switchAutoBackup;

  @NonNull
  public final SwitchCompat switchWifiOnly;

  @NonNull
  public final CheckBox userDict;

  public ActivityBackupAndRecoverBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonBackup, @NonNull Button buttonRecover,
      @NonNull TextView lastBackupDictTime, @NonNull TextView lastBackupTime,
      @NonNull CheckBox settings, @NonNull SwitchCompat switchAutoBackup,
      @NonNull SwitchCompat switchWifiOnly, @NonNull CheckBox userDict) {
    this.rootView = rootView;
    this.buttonBackup = buttonBackup;
    this.buttonRecover = buttonRecover;
    this.lastBackupDictTime = lastBackupDictTime;
    this.lastBackupTime = lastBackupTime;
    this.settings = settings;
    this.switchAutoBackup = switchAutoBackup;
    this.switchWifiOnly = switchWifiOnly;
    this.userDict = userDict;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBackupAndRecoverBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBackupAndRecoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding afterwards keeps the returned view as the layout root, which
    // is what bind needs.
    View root = inflater.inflate(R.layout.activity_backup_and_recover, parent, false);
    // Requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBackupAndRecoverBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out here and skips the return; id then still names the view that was
    // missing.
    missingId: {
      id = R.id.button_backup;
      Button buttonBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackup == null) {
        break missingId;
      }

      id = R.id.button_recover;
      Button buttonRecover = ViewBindings.findChildViewById(rootView, id);
      if (buttonRecover == null) {
        break missingId;
      }

      id = R.id.last_backup_dict_time;
      TextView lastBackupDictTime = ViewBindings.findChildViewById(rootView, id);
      if (lastBackupDictTime == null) {
        break missingId;
      }

      id = R.id.last_backup_time;
      TextView lastBackupTime = ViewBindings.findChildViewById(rootView, id);
      if (lastBackupTime == null) {
        break missingId;
      }

      id = R.id.settings;
      CheckBox settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.switch_auto_backup;
      SwitchCompat switchAutoBackup = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoBackup == null) {
        break missingId;
      }

      id = R.id.switch_wifi_only;
      SwitchCompat switchWifiOnly = ViewBindings.findChildViewById(rootView, id);
      if (switchWifiOnly == null) {
        break missingId;
      }

      id = R.id.user_dict;
      CheckBox userDict = ViewBindings.findChildViewById(rootView, id);
      if (userDict == null) {
        break missingId;
      }

      // Requires the layout's root to be a ScrollView; another root class fails this cast.
      return new ActivityBackupAndRecoverBinding((ScrollView) rootView, buttonBackup, buttonRecover,
          lastBackupDictTime, lastBackupTime, settings, switchAutoBackup, switchWifiOnly, userDict);
    }
    // Example: both buttons and both time labels resolve but settings does not. Then id is
    // R.id.settings, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
