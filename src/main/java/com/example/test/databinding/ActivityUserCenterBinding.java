/*
 * Binds the activity_user_center layout and exposes its root and eleven children, including
 * several AccessibilityTextButtons, the icon, the nickname and time texts, and a nested user
 * container. Both inflate overloads create the view tree and hand its root to bind. bind resolves
 * the eleven ids one by one, returns a binding only if every one is found, and otherwise throws a
 * NullPointerException with the name of the first missing id. The constructor stores the
 * references and never checks them.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.ui.widget.AccessibilityTextButton;

/**
 * Binding object for the user center layout.
 */
public final class ActivityUserCenterBinding {
  /**
   * The view given to bind, cast to LinearLayout; getRoot returns this same object.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * The backup and recover button.
   */
  @NonNull
  public final AccessibilityTextButton backupAndRecover;

  /**
   * The buy agent button.
   */
  @NonNull
  public final AccessibilityTextButton buyAgent;

  /**
   * The delete account button.
   */
  @NonNull
  public final AccessibilityTextButton deleteAccount;

  /**
   * The icon.
   */
  @NonNull
  public final ImageView icon;

  /**
   * The inner test button.
   */
  @NonNull
  public final AccessibilityTextButton innerTest;

  /**
   * The logout button.
   */
  @NonNull
  public final AccessibilityTextButton logout;

  /**
   * The user nickname.
   */
  @NonNull
  public final TextView nickname;

  /**
   * The user container.
   */
  @NonNull
  public final ConstraintLayout userContainer;

  /**
   * The vip end time.
   */
  @NonNull
  public final TextView vipEndTime;

  /**
   * The vip explain.
   */
  @NonNull
  public final AccessibilityTextButton vipExplain;

  /**
   * The voice input end time.
   */
  @NonNull
  public final TextView voiceInputEndTime;

  /**
   * Parameters follow the alphabetical order of the ids bind resolves, from backup_and_recover to
   * voice_input_end_time, and a changed child must be updated here, in the fields and in bind
   * together.
   */
  public ActivityUserCenterBinding(@NonNull LinearLayout rootView,
      @NonNull AccessibilityTextButton backupAndRecover, @NonNull AccessibilityTextButton buyAgent,
      @NonNull AccessibilityTextButton deleteAccount, @NonNull ImageView icon,
      @NonNull AccessibilityTextButton innerTest, @NonNull AccessibilityTextButton logout,
      @NonNull TextView nickname, @NonNull ConstraintLayout userContainer,
      @NonNull TextView vipEndTime, @NonNull AccessibilityTextButton vipExplain,
      @NonNull TextView voiceInputEndTime) {
    this.rootView = rootView;
    this.backupAndRecover = backupAndRecover;
    this.buyAgent = buyAgent;
    this.deleteAccount = deleteAccount;
    this.icon = icon;
    this.innerTest = innerTest;
    this.logout = logout;
    this.nickname = nickname;
    this.userContainer = userContainer;
    this.vipEndTime = vipEndTime;
    this.vipExplain = vipExplain;
    this.voiceInputEndTime = voiceInputEndTime;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_user_center, parent, false);
    // attachToParent true needs a non-null parent, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserCenterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Eleven lookups run in alphabetical id order; the first miss leaves the block and the
    // remaining ids are not checked.
    missingId: {
      id = R.id.backup_and_recover;
      // findChildViewById searches below rootView only, and the assigned variable's type is the
      // cast, so an id on a different widget type throws ClassCastException.
      AccessibilityTextButton backupAndRecover = ViewBindings.findChildViewById(rootView, id);
      if (backupAndRecover == null) {
        break missingId;
      }

      id = R.id.buy_agent;
      AccessibilityTextButton buyAgent = ViewBindings.findChildViewById(rootView, id);
      if (buyAgent == null) {
        break missingId;
      }

      id = R.id.delete_account;
      AccessibilityTextButton deleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccount == null) {
        break missingId;
      }

      id = R.id.icon;
      // Typed as ImageView, so the icon id must be on an ImageView or a subclass of it.
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.inner_test;
      AccessibilityTextButton innerTest = ViewBindings.findChildViewById(rootView, id);
      if (innerTest == null) {
        break missingId;
      }

      id = R.id.logout;
      AccessibilityTextButton logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.nickname;
      TextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }

      id = R.id.user_container;
      // Typed as ConstraintLayout; its own children are reachable through this field, and bind
      // finds views nested inside it too, since the search is not limited to direct children of
      // the root.
      ConstraintLayout userContainer = ViewBindings.findChildViewById(rootView, id);
      if (userContainer == null) {
        break missingId;
      }

      id = R.id.vip_end_time;
      TextView vipEndTime = ViewBindings.findChildViewById(rootView, id);
      if (vipEndTime == null) {
        break missingId;
      }

      id = R.id.vip_explain;
      AccessibilityTextButton vipExplain = ViewBindings.findChildViewById(rootView, id);
      if (vipExplain == null) {
        break missingId;
      }

      id = R.id.voice_input_end_time;
      TextView voiceInputEndTime = ViewBindings.findChildViewById(rootView, id);
      if (voiceInputEndTime == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null views.
      return new ActivityUserCenterBinding((LinearLayout) rootView, backupAndRecover, buyAgent,
          deleteAccount, icon, innerTest, logout, nickname, userContainer, vipEndTime, vipExplain,
          voiceInputEndTime);
    }
    // Example: if nickname and vip_end_time are both missing, id holds R.id.nickname, which is
    // checked first, and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
