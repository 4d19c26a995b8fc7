/*
 * Checks the ranges GranularityTraversal returns around a cursor. The sentence symbols on
 * GranularityIterator are static state, which the test changes and then sets back.
 */
package net.evnotec.inputmethod.traversal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

/** Cursor moves of the edit selector: character (emoji whole), sentence, paragraph. */
public class GranularityTraversalTest {
    private final GranularityTraversal traversal = new GranularityTraversal();

    @Test
    public void unitsNextToTheCursor() {
        // The emoji is a surrogate pair at indexes 1 and 2, so one character step forward from 1
        // or backward from 3 covers [1,3]. Forward from the end at 4 gives null.
        String text = "a😀b";
        assertArrayEquals(new int[] {1, 3}, traversal.traverseAtGranularity(text, GranularityIterator.GRANULARITY_CHARACTER, 1, true));
        assertArrayEquals(new int[] {1, 3}, traversal.traverseAtGranularity(text, GranularityIterator.GRANULARITY_CHARACTER, 3, false));
        assertNull(traversal.traverseAtGranularity(text, GranularityIterator.GRANULARITY_CHARACTER, 4, true));

        String sentences = "你好。今天好吗";
        // Forward: up to the next symbol (excluded); backward: back to the start of the sentence.
        assertArrayEquals(new int[] {0, 2}, traversal.traverseAtGranularity(sentences, GranularityIterator.GRANULARITY_SENTENCE, 0, true));
        // The 。 is at index 2, so backward from the end at 7 gives [3,7], and backward from 3
        // includes the 。 in [0,3].
        assertArrayEquals(new int[] {3, 7}, traversal.traverseAtGranularity(sentences, GranularityIterator.GRANULARITY_SENTENCE, 7, false));
        assertArrayEquals(new int[] {0, 3}, traversal.traverseAtGranularity(sentences, GranularityIterator.GRANULARITY_SENTENCE, 3, false));
        // With 天 at index 4 as the only symbol, the forward sentence from 0 ends at 4.
        GranularityIterator.setSentenceSymbol(List.of("天"));
        assertArrayEquals(new int[] {0, 4}, traversal.traverseAtGranularity(sentences, GranularityIterator.GRANULARITY_SENTENCE, 0, true));
        // The list is static and would otherwise carry into other tests.
        GranularityIterator.setSentenceSymbol(List.of("。", "\n"));

        String paragraphs = "ab\n\ncd";
        // In ab, two newlines, cd: forward from 2 skips the blank line to [4,6], backward from 4
        // gives [0,2], and backward from 0 gives null.
        assertArrayEquals(new int[] {4, 6}, traversal.traverseAtGranularity(paragraphs, GranularityIterator.GRANULARITY_PARAGRAPH, 2, true));
        assertArrayEquals(new int[] {0, 2}, traversal.traverseAtGranularity(paragraphs, GranularityIterator.GRANULARITY_PARAGRAPH, 4, false));
        assertNull(traversal.traverseAtGranularity(paragraphs, GranularityIterator.GRANULARITY_PARAGRAPH, 0, false));
    }
}
