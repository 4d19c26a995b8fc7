package net.evnotec.inputmethod.clipboard;

public final class ClipboardManageViewModel_HiltModules {
  private ClipboardManageViewModel_HiltModules() {
  }

  public static final class KeyModule {
    /**
     * The key is the ViewModel's fully qualified class name. It has to stay equal to that class
     * name.
     */
    public static String provide() {
      return "net.evnotec.inputmethod.clipboard.ClipboardManageViewModel";
    }
  }
}
