package net.evnotec.inputmethod.ui.user.login;

/**
 * Implemented by the fragment component so that LoginByFragment can receive its injected fields.
 */
public interface LoginByFragment_GeneratedInjector {
  void injectLoginByFragment(LoginByFragment loginByFragment);
}
