package net.evnotec.inputmethod.ui.user.login;

/**
 * Implemented by the fragment component so that LoginFragment can receive its injected fields.
 */
public interface LoginFragment_GeneratedInjector {
  void injectLoginFragment(LoginFragment loginFragment);
}
