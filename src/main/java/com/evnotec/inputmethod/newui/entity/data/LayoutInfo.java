/*
 * Describes a layout package read from an INI source. The path, stream and reader overloads each
 * wrap their input in an IniFile and pass it to obtain(IniFile), which parses the THEME_INFO
 * section with IniParser and builds the result with NewLayoutInfoParser. The version inherited
 * from SkinInfo decides both whether the layout is accepted and whether it uses the new format,
 * and dependName marks layouts that depend on another.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.text.TextUtils;

import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewLayoutInfoParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.file.IniParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IFileParser;
import com.evnotec.inputmethod.newui.view.skin.IniFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

public class LayoutInfo extends SkinInfo {
    /**
     * 不支持手写识别的版面类型.
     */
    public final static int LAYOUT_NOT_SUPPORT_HCR = 1;

    public static final float MIN_VERSION_SUPPORT = 3.0f;

    public static final float MAX_VERSION_SUPPORT = 10.0f;

    public static final float NEW_VERSION_SUPPORT = 9.0f;

    /**
     * 所依赖的版面名称，非空时依赖默认版面.
     */
    private String dependName;

    private String innerResDir;

    private int hcrSupport;

    public static LayoutInfo obtain(String path) {
        IniFile iniFile = new IniFile(null, path, false);
        return obtain(iniFile);
    }

    /**
     * TextUtils.isEmpty treats both a null name and an empty name as no dependency.
     */
    public boolean dependOnDefault() {
        return !TextUtils.isEmpty(dependName);
    }

    public String getDefaultInnerResDir() {
        return null;
    }

    public String getDependName() {
        return dependName;
    }

    public int getHcrSupport() {
        return hcrSupport;
    }

    /**
     * Gives null whenever the layout has no dependency.
     */
    public String getMatcherInnerResDir() {
        if (!dependOnDefault()) {
            return null;
        }
        if (innerResDir == null) {
            initInnerResDir();
        }
        return innerResDir;
    }

    public boolean isNewLayout() {
        return mVersion >= NEW_VERSION_SUPPORT;
    }

    /**
     * Returns 0 for versions from 3.0 up to but not including 10.0, -1 below 3.0, and 1 from 10.0
     * upward. A version of 9.5 is accepted and also counts as new, while 10.0 is rejected with 1.
     */
    @Override
    public int isValidVersion() {
        if (mVersion >= MIN_VERSION_SUPPORT && mVersion < MAX_VERSION_SUPPORT) {
            return 0;
        } else if (mVersion < MIN_VERSION_SUPPORT) {
            return -1;
        } else {
            return 1;
        }
    }

    public void setDependName(String dependName) {
        this.dependName = dependName;
    }

    public void setHcrSupport(int hcrSupport) {
        this.hcrSupport = hcrSupport;
    }

    private void initInnerResDir() {

    }

    /**
     * A null or damaged file yields null before any parsing; otherwise the parser's result is cast
     * to LayoutInfo.
     */
    public static LayoutInfo obtain(IniFile iniFile) {
        if (iniFile == null || iniFile.isDamaged()) {
            return null;
        }
        IFileParser parser = new IniParser();
        return (LayoutInfo) new NewLayoutInfoParser().getParserResult(
                parser.getParserProperties(iniFile, "THEME_INFO"), null);
    }

    public static LayoutInfo obtain(InputStream is) {
        return obtain(new IniFile(is));
    }

    /**
     * Declares IOException, so callers of this overload must handle it.
     */
    public static LayoutInfo obtain(BufferedReader reader) throws IOException {
        return obtain(new IniFile(reader));
    }
}
