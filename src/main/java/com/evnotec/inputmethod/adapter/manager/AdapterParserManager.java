/*
 * Turns an IniFile into adapter data. It reads the Key_Mapping section through an IniParser. It
 * then hands those properties to a NewHKAdapterParser, whose parser set reads any further named
 * sections straight from the same file. The constructors ignore their arguments.
 */
package com.evnotec.inputmethod.adapter.manager;

import android.content.Context;

import com.evnotec.inputmethod.adapter.entity.data.BaseAdapterData;
import com.evnotec.inputmethod.adapter.entity.parser.NewHKAdapterParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.file.IniParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IFileParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserPool;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.IniFile;

import java.util.TreeMap;

/**
 * 类名：AdapterParserManager 描述：管理盲人助手配置文件的解析管理类 输入：iniFile输入文件，BaseAdapterData盲人助手的基础实体类
 * 输出：ini格式盲人助手实体类
 *
 */
public class AdapterParserManager {
    private IFileParser fileParser;

    /**
     * getIniAdapterData uses fileParser, which every constructor sets.
     */
    public AdapterParserManager(Context context, IParserPool parserSet) {
        fileParser = new IniParser();
    }

    public AdapterParserManager(IParserPool parserSet) {
        fileParser = new IniParser();
    }

    public AdapterParserManager() {
        fileParser = new IniParser();
    }

    /**
     * Returns null when Key_Mapping is absent, before any NewHKAdapterParser is built;
     * globalProperties is passed through as given, and AdapterFileManager passes null.
     */
    public BaseAdapterData getIniAdapterData(final IniFile iniFile, TreeMap<String, String> globalProperties) {
        TreeMap<String, String> properties = fileParser.getParserProperties(iniFile, "Key_Mapping");
        if (properties == null) {
            return null;
        }

        NewHKAdapterParser parser = new NewHKAdapterParser(new IParserSet() {
            @Override
            public TreeMap<String, String> getParserProperties(String parserName) {
                // Sections the parser asks for by name are read from the captured iniFile, giving
                // null when that file is null or damaged.
                return getFileProperties(iniFile, parserName);
            }

            @Override
            public Object getParserData(int parserType, String parserName,
                                        TreeMap<String, String> properties) {
                // This parser set supplies no nested parser data; every such request gets null.
                return null;
            }
        });
        return parser.getParserResult(properties, globalProperties);
    }

    private TreeMap<String, String> getFileProperties(IniFile file, String mapName) {
        if (!fileValidity(file)) {
            return null;
        }
        return file.getProperties(mapName);
    }

    private boolean fileValidity(IniFile file) {
        // A file is usable only when it is non-null and not flagged as damaged.
        return !(file == null || file.isDamaged());
    }
}
