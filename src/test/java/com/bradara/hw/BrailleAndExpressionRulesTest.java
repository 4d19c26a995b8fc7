package com.bradara.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.evnotec.inputmethod.utils.CalculationResult;
import net.evnotec.inputmethod.utils.ExpressionParserKt;

import org.junit.Test;

import java.util.Locale;

/** Rules the keyboards rest on: braille cells to pinyin, and the arithmetic result offered after digits. */
public class BrailleAndExpressionRulesTest {

    @Test
    public void brailleCellsSpellPinyin() {
        // initial g (1245) + final u (136)
        assertEquals("gu", BrailleToPinyin.parse("1245136"));
        // the optional 0 separator between a g/k/h initial and its final changes nothing
        assertEquals("gu", BrailleToPinyin.parse("12450136"));
        // an initial before i-row finals takes its palatal form
        assertEquals("qi", BrailleToPinyin.parse("1324"));
        // two syllables are separated by an apostrophe
        assertEquals("gu'gu", BrailleToPinyin.parse("12451361245136"));
        // an unknown cell spells nothing
        assertEquals("", BrailleToPinyin.parse("7"));
    }

    @Test
    public void trailingExpressionIsComputedWithPrecedence() {
        CalculationResult r = ExpressionParserKt.findTrailingExpression("sum 12+3*4");
        assertEquals("12+3*4", r.getExpression());
        assertEquals(4, r.getStart());
        assertEquals("24", r.getResult());
        assertEquals("3.5", ExpressionParserKt.findTrailingExpression("7/2").getResult());
        assertEquals("-3", ExpressionParserKt.findTrailingExpression("2-5").getResult());
    }

    @Test
    public void resultKeepsItsPointWhereTheDeviceWritesADecimalComma() {
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("4", ExpressionParserKt.findTrailingExpression("2*2").getResult());
            assertEquals("3.5", ExpressionParserKt.findTrailingExpression("7/2").getResult());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void noResultWithoutAnOperatorOrWithABrokenExpression() {
        assertNull(ExpressionParserKt.findTrailingExpression("123"));
        assertNull(ExpressionParserKt.findTrailingExpression("1+"));
        assertNull(ExpressionParserKt.findTrailingExpression("abc"));
    }
}
