/*
 * Bundles a keyboard's outer LinearLayout, its input-characters TextView and its KeyAreaLayout as
 * public fields.
 */
package net.evnotec.inputmethod.keyboard;

import android.widget.LinearLayout;
import android.widget.TextView;

public class KeyboardContainer {
    public LinearLayout container;
    public TextView inputCharsView;// 用来显示组合的拼音或输入字符
    public KeyAreaLayout keyAreaLayout;
}
