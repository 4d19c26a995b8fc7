/*
 * Groups int arrays and int constants for navigation styleables. Each array is filled once in the
 * static initializer. Each Name_attr constant is an index into the array with the same prefix, so
 * NavArgument_argType = 2 picks the third NavArgument entry.
 */
package androidx.navigation.common;

public final class R$styleable {
   /**
    * The NavAction indices run 0 to 8, one for each element of the nine-entry NavAction array.
    */
   public static final int NavAction_android_id = 0;
   public static final int NavAction_destination = 1;
   public static final int NavAction_enterAnim = 2;
   public static final int NavAction_exitAnim = 3;
   public static final int NavAction_launchSingleTop = 4;
   public static final int NavAction_popEnterAnim = 5;
   public static final int NavAction_popExitAnim = 6;
   public static final int NavAction_popUpTo = 7;
   public static final int NavAction_popUpToInclusive = 8;
   public static final int[] NavArgument;
   /**
    * Indices follow array order, so name at 0 comes before defaultValue at 1, not the order these
    * constants are declared in.
    */
   public static final int NavArgument_android_defaultValue = 1;
   public static final int NavArgument_android_name = 0;
   public static final int NavArgument_argType = 2;
   public static final int NavArgument_nullable = 3;
   public static final int[] NavDeepLink;
   /**
    * NavDeepLink indices start at 1, so entry 0 of its four-element array has no named index here.
    */
   public static final int NavDeepLink_action = 1;
   public static final int NavDeepLink_mimeType = 2;
   public static final int NavDeepLink_uri = 3;
   public static final int[] NavGraphNavigator;
   public static final int NavGraphNavigator_startDestination = 0;
   public static final int[] Navigator;
   /**
    * NavAction[0] and Navigator[1] hold the same value, and each of those positions is addressed
    * by an android_id index.
    */
   public static final int Navigator_android_id = 1;
   public static final int Navigator_android_label = 0;
   public static final int[] ColorStateListItem;
   public static final int[] FontFamily;
   public static final int[] FontFamilyFont;
   public static final int[] GradientColor;
   public static final int[] GradientColorItem;
   public static final int[] NavAction;

   static {
      // The arrays are assigned here rather than inline, so unlike the index constants they are
      // not compile-time constants and javac does not inline them into callers.
      ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968627, 2130969167};
      FontFamily = new int[]{2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058};
      FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969050, 2130969059, 2130969060, 2130969061, 2130969750};
      GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      GradientColorItem = new int[]{16843173, 16844052};
      NavAction = new int[]{16842960, 2130968912, 2130968977, 2130968987, 2130969172, 2130969430, 2130969431, 2130969432, 2130969433};
      NavArgument = new int[]{16842755, 16843245, 2130968636, 2130969386};
      NavDeepLink = new int[]{16844014, 2130968578, 2130969332, 2130969753};
      NavGraphNavigator = new int[]{2130969542};
      Navigator = new int[]{16842753, 16842960};
   }
}
