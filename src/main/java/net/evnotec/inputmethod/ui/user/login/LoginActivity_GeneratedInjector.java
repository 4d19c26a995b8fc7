package net.evnotec.inputmethod.ui.user.login;

/**
 * Implemented by the activity component so that LoginActivity can receive its injected fields.
 */
public interface LoginActivity_GeneratedInjector {
  void injectLoginActivity(LoginActivity loginActivity);
}
