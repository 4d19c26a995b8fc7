package net.evnotec.inputmethod.start;

import net.evnotec.inputmethod.ImeHarness;
import net.evnotec.inputmethod.keyboard.KeyboardType;
import net.evnotec.inputmethod.server.BackendStandIn;

import java.io.IOException;

/**
 * The start command's keyboard scenes: starts the input method on a text field, types on
 * each keyboard and saves a picture of it to target/start/keyboard_NAME.png (run by StartProgram).
 */
public class KeyboardScenes {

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
        // Picking a candidate commits it, so the next letters start a new composition for the
        // more-candidates screen.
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
            // The picture name drops the prefix and is lowercased, so KEYBOARD_SWITCH_PANEL is
            // saved as keyboard_switch_panel.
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
        System.out.println("=== keyboard " + name + " (" + h.ime.getKeyboardManager().currentKeyboardType() + ")");
        StartProgram.show("keyboard_" + name, h.keyboard);
    }
}
