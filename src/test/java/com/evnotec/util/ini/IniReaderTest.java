package com.evnotec.util.ini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** The symbol explanations (talkback.SymbolConverter) are read with this reader. */
@RunWith(RobolectricTestRunner.class)
public class IniReaderTest {

    @Test
    public void groupsKeysAndValuesFollowTheIniRules() {
        String ini = "[Symbol]\n"
                + "  , = comma  \n"
                + "= = equals=sign\n"
                + "dup=first\n"
                + "dup=last\n"
                + "[]\n"
                + "after=empty group\n"
                + "[NineKeyPinyin]\n"
                + "2=abc\n";
        HashMap<String, HashMap<String, String>> map = new IniPropFileReader()
                .readPropFile(new ByteArrayInputStream(("orphan=dropped\n" + ini).getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, map.size());
        HashMap<String, String> symbol = map.get("Symbol");
        assertEquals("comma", symbol.get(","));
        assertNull(symbol.get("="));
        assertEquals("last", symbol.get("dup"));
        assertEquals("empty group", symbol.get("after"));
        assertEquals("abc", map.get("NineKeyPinyin").get("2"));

        // The byte order mark is dropped only on the first line, so the first group still opens.
        HashMap<String, HashMap<String, String>> bom = new IniPropFileReader()
                .readPropFile(new ByteArrayInputStream(("\ufeff" + ini).getBytes(StandardCharsets.UTF_8)));
        assertFalse(bom.get("Symbol").isEmpty());
    }
}
