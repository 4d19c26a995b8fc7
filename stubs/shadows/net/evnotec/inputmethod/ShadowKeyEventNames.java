/* Stand-in for the native KeyEvent.nativeKeyCodeToString of the Android runtime, which Robolectric's
   ShadowKeyEvent does not provide (without it KeyEvent.keyCodeToString gives the number): a Robolectric
   shadow that names a key code from KeyEvent's own KEYCODE_* constants, without the prefix. */
package net.evnotec.inputmethod;

import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

@Implements(KeyEvent.class)
public class ShadowKeyEventNames extends ShadowKeyEvent {
    private static final String PREFIX = "KEYCODE_";
    private static Map<Integer, String> names;

    /** "W" for KEYCODE_W; null for an unknown code, as the native does. */
    @Implementation
    protected static synchronized String nativeKeyCodeToString(int keyCode) {
        if (names == null) {
            names = new HashMap<>();
            for (Field field : KeyEvent.class.getFields()) {
                if (field.getName().startsWith(PREFIX) && field.getType() == int.class
                        && Modifier.isStatic(field.getModifiers())) {
                    try {
                        names.putIfAbsent(field.getInt(null), field.getName().substring(PREFIX.length()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return names.get(keyCode);
    }
}
