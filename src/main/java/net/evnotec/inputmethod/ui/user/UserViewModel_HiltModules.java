package net.evnotec.inputmethod.ui.user;

public final class UserViewModel_HiltModules {
  private UserViewModel_HiltModules() {
  }

  public static final class KeyModule {
    /**
     * The key is the ViewModel's fully qualified class name.
     */
    public static String provide() {
      return "net.evnotec.inputmethod.ui.user.UserViewModel";
    }
  }
}
