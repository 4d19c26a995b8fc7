package net.evnotec.inputmethod.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.evnotec.inputmethod.ImeHarness;
import net.evnotec.inputmethod.keyboard.KeyboardType;
import net.evnotec.inputmethod.server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command's keyboard scenes (job N9): starts the input method on a text field, types on
 * each keyboard and saves a picture of it to target/start/keyboard_NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class KeyboardScenes {

    @Test
    public void keyboards() throws IOException {
        BackendStandIn server = BackendStandIn.startForApp();
        try {
            scenes();
        } finally {
            server.stop();
        }
    }

    private void scenes() throws IOException {
        ImeHarness h = ImeHarness.start("26");
        h.type("n", "i");
        picture(h, "py_26");
        h.pick("你");
        h.type("n", "i");
        h.tap("更多");
        picture(h, "more_candidates");
        h.tap("返回");
        h.tap("符");
        picture(h, "symbols");
        h.tap("返回");
        h.tap("英");
        h.tap("大小写");
        h.type("H", "e");
        picture(h, "en_26");
        h.tap("中");
        h.tap("123");
        h.type("1", "+", "2");
        picture(h, "digit");
        h.tap("返回");
        h.tap("ab");
        h.type("a", "@");
        picture(h, "ab");
        h.tap("返回");
        for (KeyboardType type : new KeyboardType[]{KeyboardType.KEYBOARD_EMOJI, KeyboardType.KEYBOARD_SETTINGS,
                KeyboardType.KEYBOARD_SWITCH_PANEL, KeyboardType.KEYBOARD_EDIT, KeyboardType.KEYBOARD_VOICE_INPUT}) {
            h.ime.getKeyboardManager().switchKeyboard(type, false);
            h.idle();
            picture(h, type.name().substring("KEYBOARD_".length()).toLowerCase());
        }
        System.out.println("=== field: " + h.text());

        ImeHarness nine = ImeHarness.start("9");
        nine.type("MNO", "GHI");
        picture(nine, "py_9");
        ImeHarness braille = ImeHarness.start("6");
        braille.type("12", "45", "13", "6");
        picture(braille, "braille");
        ImeHarness half = ImeHarness.start("7");
        half.tap("12");
        picture(half, "half_braille");
    }

    private static void picture(ImeHarness h, String name) throws IOException {
        View root = h.keyboard;
        System.out.println("=== keyboard " + name + " (" + h.ime.getKeyboardManager().currentKeyboardType() + ")");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "keyboard_" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.print(((TextView) view).getText() + " | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
        if (view == null || view.getParent() == null) System.out.println();
    }
}
