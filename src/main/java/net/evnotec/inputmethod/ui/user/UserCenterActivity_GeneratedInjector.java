package net.evnotec.inputmethod.ui.user;

/**
 * Implemented by the activity component so that UserCenterActivity can receive its injected fields.
 */
public interface UserCenterActivity_GeneratedInjector {
  void injectUserCenterActivity(UserCenterActivity userCenterActivity);
}
