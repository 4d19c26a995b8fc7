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
        String text = "a😀b";
        assertArrayEquals(new int[] {1, 3}, traversal.traverseAtGranularity(text, 1, 1, true));
        assertArrayEquals(new int[] {1, 3}, traversal.traverseAtGranularity(text, 1, 3, false));
        assertNull(traversal.traverseAtGranularity(text, 1, 4, true));

        String sentences = "你好。今天好吗";
        // Forward: up to the next symbol (excluded); backward: back to the start of the sentence.
        assertArrayEquals(new int[] {0, 2}, traversal.traverseAtGranularity(sentences, 3, 0, true));
        assertArrayEquals(new int[] {3, 7}, traversal.traverseAtGranularity(sentences, 3, 7, false));
        assertArrayEquals(new int[] {0, 3}, traversal.traverseAtGranularity(sentences, 3, 3, false));
        GranularityIterator.setSentenceSymbol(List.of("天"));
        assertArrayEquals(new int[] {0, 4}, traversal.traverseAtGranularity(sentences, 3, 0, true));
        GranularityIterator.setSentenceSymbol(List.of("。", "\n"));

        String paragraphs = "ab\n\ncd";
        assertArrayEquals(new int[] {4, 6}, traversal.traverseAtGranularity(paragraphs, 8, 2, true));
        assertArrayEquals(new int[] {0, 2}, traversal.traverseAtGranularity(paragraphs, 8, 4, false));
        assertNull(traversal.traverseAtGranularity(paragraphs, 8, 0, false));
    }
}
