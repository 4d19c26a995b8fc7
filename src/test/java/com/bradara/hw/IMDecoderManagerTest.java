/*
 * Drives the pinyin decoder under Robolectric. It checks that typed letters yield candidates, that
 * a selection becomes the commit string, and that user words appear and disappear both in
 * candidates and in the user database. setUp builds, creates and binds a new manager for each
 * test.
 */
package com.bradara.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evnotec.inputmethod.vo.DictWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IMDecoderManagerTest {
    private Context context;
    private IMDecoderManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = new IMDecoderManager(context);
        manager.onCreate(context);
        assertTrue(manager.apkBinding(context));
    }

    private List<String> type(String keys) {
        // The 26-key mode is re-initialized and reset on every call, so each typed sequence starts
        // from an empty composition.
        manager.pyInit(IMDecoderManager.KEY_TYPE_26);
        manager.reset();
        for (char c : keys.toCharArray()) {
            // Every letter must be accepted, so a refused key fails here rather than showing up
            // later as a wrong candidate.
            assertTrue(manager.keyInput(c));
        }
        return manager.getCandidates();
    }

    private List<String> userPinyinWords() {
        List<String> words = new ArrayList<>();
        // Reads the user database's "pys" entries directly, so additions and removals are checked
        // in storage and not only in the candidate list.
        for (DictWord w : manager.getUserDb().get("pys")) {
            words.add(w.getInPhr());
        }
        return words;
    }

    @Test
    public void syllablesGiveCandidatesAndUserWordsComeAndGo() {
        assertEquals("你好", type("nihao").get(0));
        manager.selectCand(0);
        assertEquals("你好", manager.getCommitString());

        assertFalse(type("ceshici").contains("测试词"));
        assertTrue(manager.userDBAdd(context, "ce'shi'ci", "测试词"));
        assertEquals("测试词", type("ceshici").get(0));
        assertTrue(userPinyinWords().contains("测试词"));

        // 31088 is the same value the other test passes to userDBAdd2 and deleteLocalDict.
        manager.deletePhr(31088, Collections.singletonList("测试词"));
        assertFalse(type("ceshici").contains("测试词"));
        assertFalse(userPinyinWords().contains("测试词"));
    }

    @Test
    public void clearingADictionaryRemovesEveryWord() {
        List<DictWord> words = new ArrayList<>();
        for (String[] w : new String[][]{{"甲词", "jia'ci"}, {"乙词", "yi'ci"}, {"丙词", "bing'ci"}, {"丁词", "ding'ci"}}) {
            DictWord word = new DictWord();
            word.setInPhr(w[0]);
            word.setInPys(w[1]);
            word.setFreq(5);
            words.add(word);
        }
        // An empty list back is the expected result for the four words, and the count below
        // confirms that all of them were stored.
        assertTrue(manager.userDBAdd2(31088, words).isEmpty());
        assertEquals(4, userPinyinWords().size());

        manager.deleteLocalDict(31088);

        assertTrue(userPinyinWords().isEmpty());
    }
}
