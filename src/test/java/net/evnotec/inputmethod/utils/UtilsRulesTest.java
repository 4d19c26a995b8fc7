package net.evnotec.inputmethod.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Rules the typing, undo and backup jobs rest on: event flags, text diff, traditional output, JSON. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void eventFlagsAreBitwiseAndExpire() {
        EventState flags = EventState.INSTANCE;
        // Undo sets 8 and 7 (= 1|2|4); the edit listener's check of 7 clears 1, 2 and 4 but not 8.
        flags.setFlag(8);
        flags.setFlag(7);
        assertTrue(flags.checkAndClearRecentFlag(0x07));
        assertFalse(flags.checkRecentFlag(1));
        assertTrue(flags.checkRecentFlag(8));
        // A flag older than the timeout no longer counts.
        flags.setFlag(2);
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertFalse(flags.checkRecentFlag(2 | 8));
    }

    @Test
    public void diffGivesDeleteBeforeInsertForAReplacedCharacter() {
        List<DiffMatchPatch.Diff> diffs = new DiffMatchPatch().diffMain("abc", "aXc");
        assertEquals(4, diffs.size());
        assertEquals(DiffMatchPatch.Operation.EQUAL, diffs.get(0).getOperation());
        assertEquals(DiffMatchPatch.Operation.DELETE, diffs.get(1).getOperation());
        assertEquals("b", diffs.get(1).getText());
        assertEquals(DiffMatchPatch.Operation.INSERT, diffs.get(2).getOperation());
        assertEquals("X", diffs.get(2).getText());
    }

    @Test
    public void simplifiedToTraditionalByTheTable() {
        ChineseUtil.getInstance(RuntimeEnvironment.getApplication(), 0);
        assertEquals("輸入法，OK😀", ChineseUtil.convert("输入法，OK😀", 0));
    }

    @Test
    public void malformedJsonGivesNull() {
        assertNull(JsonUtils.fromJson("{not json", Item.class));
        assertNull(JsonUtils.fromJsonArray(null, Item.class));
        List<Item> items = JsonUtils.fromJsonArray(JsonUtils.toJson(List.of(new Item("a"))), Item.class);
        assertEquals("a", items.get(0).name);
    }

    static class Item {
        String name;

        Item(String name) {
            this.name = name;
        }
    }
}
