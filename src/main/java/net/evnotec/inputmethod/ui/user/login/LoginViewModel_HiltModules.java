package net.evnotec.inputmethod.ui.user.login;

public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  public static final class KeyModule {
    /**
     * The key is the ViewModel's fully qualified class name.
     */
    public static String provide() {
      return "net.evnotec.inputmethod.ui.user.login.LoginViewModel";
    }
  }
}
