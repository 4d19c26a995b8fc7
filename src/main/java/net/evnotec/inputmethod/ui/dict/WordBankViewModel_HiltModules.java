package net.evnotec.inputmethod.ui.dict;

public final class WordBankViewModel_HiltModules {
  private WordBankViewModel_HiltModules() {
  }

  public static final class KeyModule {
    /**
     * The key is the ViewModel's fully qualified class name.
     */
    public static String provide() {
      return "net.evnotec.inputmethod.ui.dict.WordBankViewModel";
    }
  }
}
