/* Stand-in for the native library libwetextprocessing behind WeTextProcessing: a Robolectric shadow
   that implements the called natives in plain Java. inverse_normalize turns spoken Chinese numbers
   into digits; no .fst model is read. */
package net.evnotec.inputmethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WeTextProcessing.class)
public class ShadowWeTextProcessing {
    private static final String DIGITS = "零一二三四五六七八九";
    private static final String NUMERALS = DIGITS + "两十百千万亿点";

    /** Replaces System.loadLibrary: there is no native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * init ignores resourceDir and loads nothing, so inverse_normalize gives the same output
     * whether or not init was called first; the native library reads its grammar files from that
     * directory before it can normalize.
     */
    @Implementation
    protected static void init(String resourceDir) {
    }

    /** Runs of two or more numerals become a number, e.g. "三百五十" → "350", "二零二四" → "2024". */
    @Implementation
    protected static String inverse_normalize(String text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int j = i;
            while (j < text.length() && NUMERALS.indexOf(text.charAt(j)) >= 0) j++;
            String run = text.substring(i, j);
            if (run.length() >= 2 && run.charAt(0) != '点' && run.charAt(run.length() - 1) != '点') {
                out.append(toNumber(run));
                i = j;
            } else if (run.isEmpty()) {
                out.append(text.charAt(i++));
            } else {
                out.append(run);
                i = j;
            }
        }
        return out.toString();
    }

    private static String toNumber(String run) {
        int dot = run.indexOf('点');
        String whole = dot < 0 ? run : run.substring(0, dot);
        StringBuilder sb = new StringBuilder();
        boolean hasUnit = whole.matches(".*[十百千万亿].*");
        if (hasUnit) {
            sb.append(units(whole));
        } else {
            for (char c : whole.toCharArray()) sb.append(digit(c));
        }
        if (dot >= 0) {
            sb.append('.');
            for (char c : run.substring(dot + 1).toCharArray()) {
                if (DIGITS.indexOf(c) >= 0 || c == '两') sb.append(digit(c));
            }
        }
        return sb.toString();
    }

    private static long units(String s) {
        long total = 0, section = 0, number = 0;
        for (char c : s.toCharArray()) {
            switch (c) {
                case '十': section += (number == 0 ? 1 : number) * 10; number = 0; break;
                case '百': section += number * 100; number = 0; break;
                case '千': section += number * 1000; number = 0; break;
                case '万': total += (section + number) * 10000; section = 0; number = 0; break;
                case '亿': total = (total + section + number) * 100000000L; section = 0; number = 0; break;
                default: number = digit(c);
            }
        }
        return total + section + number;
    }

    private static int digit(char c) {
        return c == '两' ? 2 : Math.max(0, DIGITS.indexOf(c));
    }
}
