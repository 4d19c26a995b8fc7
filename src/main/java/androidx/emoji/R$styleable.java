/*
 * Holds int arrays for emoji-related styleable groups, each filled once when the class loads, plus
 * one index constant that picks a position within one of them.
 */
package androidx.emoji;

public final class R$styleable {
   public static final int[] ColorStateListItem;
   public static final int[] EmojiEditText;
   /**
    * Index 0 selects the only entry of the one-element EmojiEditText array.
    */
   public static final int EmojiEditText_maxEmojiCount = 0;
   public static final int[] EmojiExtractTextLayout;
   public static final int[] FontFamily;
   public static final int[] FontFamilyFont;
   public static final int[] GradientColor;
   public static final int[] GradientColorItem;

   static {
      // ColorStateListItem and GradientColorItem both begin with the same value, so that entry
      // appears in more than one array.
      ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968627, 2130969167};
      EmojiEditText = new int[]{2130969321};
      EmojiExtractTextLayout = new int[]{2130968964};
      FontFamily = new int[]{2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058};
      FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969050, 2130969059, 2130969060, 2130969061, 2130969750};
      GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      GradientColorItem = new int[]{16843173, 16844052};
   }
}
