/*
 * Resolves keyboard layout sections from per-orientation INI files (layout, keyboard, area, key,
 * cand, composing, image, dimens, style, config) into data objects, memoising results in the
 * shared parser pool. simpleParser reads the top-level layout section, and deepParser then fills
 * in its style, dimens, candidate and keyboard parts. Each specialised parser is built lazily with
 * an IParserSet callback that routes nested references back through getCommonParserData and
 * getProperties, so a keyboard can pull in areas, rows, keys and bitmaps recursively. Every loader
 * reads the shared mLandscape flag, so public entry points set the orientation before loading
 * anything.
 */
package com.evnotec.inputmethod.newui.entity.newparser;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.CellKeyData;
import com.evnotec.inputmethod.newui.entity.data.ComposingData;
import com.evnotec.inputmethod.newui.entity.data.ConfigInfo;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.data.SkinInfo;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.data.bitmap.BitmapData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewAreaParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewBitmapParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewCompParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewKeyBoardParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewKeyDataParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewLayoutParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewRowParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewScriptKeyParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewSubKeyParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserPool;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.IniFile;
import com.evnotec.inputmethod.newui.view.skin.IniFilePool;

import java.util.TreeMap;

/**
 * @Purpose layout data 的解析
 */
public class LayoutDataParserMgr extends SkinCommonParserMgr {

    /**
     * Supplies the path and assets flag used for layout drawables. It stays null until
     * setLayoutInfo is called, and until then getLayoutDrawableData returns null.
     */
    private SkinInfo skinInfo; // 皮肤信息

    /**
     * Each parser field below is created on its first use and then reused for later lookups; its
     * callback reads mLandscape at call time rather than capturing it.
     */
    private NewAreaParser areaParser; // 区域块解析

    private NewKeyBoardParser keyboardParser; // keyboard 解析

    private NewCompParser composingParser; // composing 解析

    private NewSubKeyParser subKeyParser; // 子按钮格式解析

    /**
     * Uses the keyboard parser class, but its callback reads properties from cand.ini (type 3) and
     * resolves type 2 against candidate sections.
     */
    private NewKeyBoardParser candidateParser; // 候选区参数解析

    private NewKeyDataParser keyDataParser; // 键结构解析

    private NewRowParser rowParser; // 区域块行结构解析
    private NewLayoutParser layoutParser; // 定义文件解析

    private NewScriptKeyParser scriptKeyParser; // 脚本按钮解析

    /**
     * Built on the first loadBitmapData call, which is the method in this class that uses it.
     */
    private NewBitmapParser mNewBitmapParser; // 图片解析

    public LayoutDataParserMgr(Context context, IParserPool parserPool) {
        super(context, parserPool);
    }

    /**
     * Returns a clone of the pooled area for this tag and orientation if there is one; otherwise
     * it parses the tag's section of area.ini, pools the original and returns a clone. Returns
     * null when the section is missing or the parser yields nothing.
     */
    private BaseData loadAreaData(String tag, TreeMap<String, String> parserProperties) {
        Object obj = mParserPool.getData(4, tag, mLandscape);
        if (obj != null) {
            return ((BaseData) obj).clone();
        }
        IniFile iniFile = getIniFile("area.ini", this.mLandscape);
        if (areaParser == null) {
            areaParser = new NewAreaParser(new IParserSet() {
                @Override
                public Object getParserData(int dataType, String tag, TreeMap<String, String> parserProperties) {
                    return getCommonParserData(dataType, tag, parserProperties);
                }

                @Override
                public TreeMap<String, String> getParserProperties(String tag) {
                    return getProperties(4, tag);
                }
            });
        }
        // A null result means area.ini has no section for this tag, and nothing is pooled in that
        // case.
        TreeMap<String, String> newProperties = getProperties(iniFile, tag);
        if (newProperties == null) {
            return null;
        }
        BaseData data = areaParser.getParserResult(newProperties, parserProperties);
        if (data != null) {
            data.setTag(tag);
            // The pool keeps the parsed instance, and callers get clone() of it, so changes a
            // caller makes go to its copy and not to the pooled instance.
            mParserPool.setData(4, tag, data, mLandscape);
            return data.clone();
        }

        return null;
    }

    /**
     * Pooling happens inside the base getDimensData, so repeated tags are parsed only once per
     * orientation.
     */
    private DimensData loadDimensData(String tag, TreeMap<String, String> parserProperties){
        IniFile iniFile = IniFilePool.getLayoutIniFile("dimens.ini", mLandscape);
        return getDimensData(iniFile, tag, parserProperties);
    }

    /**
     * Same pool-then-parse-then-clone pattern as loadAreaData, but under type 2 and reading
     * keyboard.ini.
     */
    private BaseData loadKeyboardData(String tag, TreeMap<String, String> parserProperties) {
        Object obj = mParserPool.getData(2, tag, mLandscape);
        if (obj != null) {
            return ((BaseData) obj).clone();
        }
        IniFile iniFile = getIniFile("keyboard.ini", this.mLandscape);
        if (keyboardParser == null) {
            keyboardParser = new NewKeyBoardParser(new IParserSet() {

                @Override
                public Object getParserData(int dataType, String tag, TreeMap<String, String> parserProperties) {
                    // A keyboard that refers to another keyboard (type 2) resolves it recursively
                    // through this loader, so nested keyboards are pooled as well.
                    if (2 == dataType) {
                        return loadKeyboardData(tag, parserProperties);
                    } else {
                        return getCommonParserData(dataType, tag, parserProperties);
                    }
                }

                @Override
                public TreeMap<String, String> getParserProperties(String tag) {
                    return getProperties(2, tag);
                }
            });
        }
        // Reads the section straight from mFileParser, which is what getProperties(iniFile, tag)
        // does too.
        TreeMap<String, String> newProperties = mFileParser.getParserProperties(iniFile, tag);
        if (newProperties == null) {
            return null;
        }

        BaseData data = keyboardParser.getParserResult(newProperties, parserProperties);
        if (data != null) {
            data.setTag(tag);
            mParserPool.setData(2, tag, data, mLandscape);
            return data.clone();
        }
        return null;
    }

    private StyleData loadStyleData(String tag, TreeMap<String, String> parserProperties) {
        IniFile iniFile = IniFilePool.getLayoutIniFile("style.ini", mLandscape);
        return getStyleData(iniFile, tag, parserProperties);
    }

    /**
     * Rows live in area.ini alongside areas but are pooled under type 5, so an area and a row that
     * share a tag are cached separately.
     */
    private BaseData loadRowData(String tag, TreeMap<String, String> parserProperties) {
        Object obj = mParserPool.getData(5, tag, mLandscape);
        if (obj != null) {
            return ((BaseData) obj).clone();
        }
        IniFile iniFile = getIniFile("area.ini", this.mLandscape);
        if (rowParser == null) {
            rowParser = new NewRowParser(new IParserSet() {

                @Override
                public Object getParserData(int dataType, String tag, TreeMap<String, String> parserProperties) {
                    return getCommonParserData(dataType, tag, parserProperties);
                }

                @Override
                public TreeMap<String, String> getParserProperties(String tag) {
                    return getProperties(5, tag);
                }
            });
        }
        TreeMap<String, String> newProperties = getProperties(iniFile, tag);
        if (newProperties == null) {
            return null;
        }
        BaseData rowData = rowParser.getParserResult(newProperties, parserProperties);
        if (rowData != null) {
            rowData.setTag(tag);
            mParserPool.setData(5, tag, rowData, mLandscape);
            return rowData.clone();
        }
        return null;
    }

    @Override
    protected Drawable createDrawableInstance(String path, int inAssets, String tag, TreeMap<String, String> parserProperties, boolean mLandscape) {
        // Overwrites the shared orientation flag as a side effect, so loaders that run after this
        // call use the requested orientation.
        this.mLandscape = mLandscape;
        BitmapData data = getBitmapData(tag, mLandscape, parserProperties);
        if (data != null) {
            // Passing inAssets as 1 or 0 follows the conversion done in the base getDrawableData.
            return data.getDrawable(mContext, path, mLandscape, inAssets);
        }
        return null;
    }

    /**
     * 将所需要的选项都进行加载解析
     */
    public BaseData deepParser(String fileName, boolean landscape, LayoutData data){
        // Must be set first because every loader called below reads mLandscape for pool keys and
        // INI file choice.
        mLandscape = landscape;
        String styleStr = data.getStyleStr();
        if (styleStr != null) {
            // Each part is optional: a null reference string skips the load, and a null result
            // leaves the existing value on data untouched.
            StyleData styleData = loadStyleData(styleStr, null);
            if(styleData != null){
                data.setStyle(styleData);
            }
        }

        String dimensStr = data.getDimensStr();
        if (dimensStr != null) {
            DimensData dimensData = loadDimensData(dimensStr, null);
            if(dimensData != null){
                data.setDimens(dimensData);
            }
        }

        String candidateStr = data.getCandidateStr();
        if(candidateStr != null){
            // Candidate sections come from cand.ini and are pooled under type 3, separately from
            // keyboards.
            BaseData candidateData = loadCandidateData(candidateStr, null);
            if(candidateData != null){
                data.setCandidates(candidateData);
            }
        }

        String keyboardStr = data.getKeyboardStr();
        if(keyboardStr != null){
            BaseData keyboardData = loadKeyboardData(keyboardStr, null);
            if(keyboardData != null){
                data.setKeyboards(keyboardData);
            }
        }
        // The flag is set even when some referenced parts were missing or failed to parse.
        data.setAllParser(true);
        return data;
    }

    /**
     * Releases both orientation copies (true and false) of each listed layout INI from
     * IniFilePool.
     */
    public void freeLayoutIniMem() {
        IniFilePool.removeLayoutIniFile("layout.ini", true);
        IniFilePool.removeLayoutIniFile("layout.ini", false);

        IniFilePool.removeLayoutIniFile("keyboard.ini", true);
        IniFilePool.removeLayoutIniFile("keyboard.ini", false);

        IniFilePool.removeLayoutIniFile("area.ini", true);
        IniFilePool.removeLayoutIniFile("area.ini", false);

        IniFilePool.removeLayoutIniFile("cand.ini", true);
        IniFilePool.removeLayoutIniFile("cand.ini", false);

        IniFilePool.removeLayoutIniFile("composing.ini", true);
        IniFilePool.removeLayoutIniFile("composing.ini", false);

        IniFilePool.removeLayoutIniFile("menu.ini", true);
        IniFilePool.removeLayoutIniFile("menu.ini", false);

        IniFilePool.removeLayoutIniFile("key.ini", true);
        IniFilePool.removeLayoutIniFile("key.ini", false);

        IniFilePool.removeLayoutIniFile("animation.ini", true);
        IniFilePool.removeLayoutIniFile("animation.ini", false);
    }

    @Override
    protected BaseData getAreaData(String tag, TreeMap<String, String> parserPropertiers) {
        return loadAreaData(tag, parserPropertiers);
    }

    /**
     * Sets the shared orientation and then loads. The returned BitmapData is the pooled instance,
     * not a clone.
     */
    public BitmapData getBitmapData(String tag, boolean landscape, TreeMap<String, String> parserProperties) {
        mLandscape = landscape;
        return loadBitmapData(tag, parserProperties);
    }

    /**
     * Central dispatcher used by the parser callbacks. For example, type 6 goes to loadKeyData,
     * which looks in key.ini and pools under type 6. Codes without a case, such as 3, 19 or 20,
     * return null here; the candidate and key-data callbacks handle those codes themselves.
     */
    protected Object getCommonParserData(int dataType, String tag, TreeMap<String, String> parserProperties){
        switch (dataType){
            case 2:
                return loadKeyboardData(tag, parserProperties);
            case 4:
                return loadAreaData(tag, parserProperties);
            case 5:
                return loadRowData(tag, parserProperties);
            case 6:
                return loadKeyData(tag, parserProperties);
            case 8:
                return loadDimensData(tag, parserProperties);
            case 9:
                return loadStyleData(tag, parserProperties);
            case 10:
                return loadComposingData(tag, parserProperties);
            case 11:
                // Type 11 drawables use the current mLandscape and need setLayoutInfo to have been
                // called first.
                return getLayoutDrawableData(tag, mLandscape, parserProperties);
            case 12:
                return loadBitmapData(tag, parserProperties);
        }
        return null;
    }

    public ComposingData getComposingData(String tag, boolean landscape, TreeMap<String, String> parserProperties) {
        mLandscape = landscape;
        return loadComposingData(tag, parserProperties);
    }

    /**
     * Reads the LAYOUT_INFO section of config.ini for the given orientation.
     */
    public ConfigInfo getConfigInfo(boolean landscape, TreeMap<String, String> parserProperties) {
        mLandscape = landscape;
        IniFile iniFile = getIniFile("config.ini", mLandscape);
        ConfigInfo info = getCongfigInfo(iniFile, "LAYOUT_INFO", parserProperties);
        if(info != null){
            // The config file is released only after a successful parse, so a failed read leaves
            // it in IniFilePool.
            IniFilePool.removeLayoutIniFile("config.ini", mLandscape);
        }
        return info;

    }

    @Override
    protected DimensData getDimensData(String tag, TreeMap<String, String> parserProperties) {
        return loadDimensData(tag, parserProperties);
    }

    @Override
    protected Drawable getDrawable(String tag, TreeMap<String, String> parserProperties) {
        return getLayoutDrawableData(tag, mLandscape, parserProperties);
    }

    /**
     * Needs skinInfo from setLayoutInfo; without it, no drawable is created or pooled.
     */
    public Drawable getLayoutDrawableData(String tag, boolean landscape, TreeMap<String, String> parserProperties) {
        if (skinInfo == null) {
            return null;
        }
        return getDrawableData(skinInfo, tag, landscape, parserProperties);
    }

    @Override
    protected TreeMap<String, String> getProperties(int dataType, String tag) {
        // Maps a data type code to its INI file, and both 4 and 5 read area.ini. Codes without a
        // case, such as 8 or 9, leave iniFile null, and that null is passed on to the file parser
        // as is.
        IniFile iniFile = null;
        switch (dataType){
            case 2:
                iniFile = getIniFile("keyboard.ini", mLandscape);
                break;
            case 3:
                iniFile = getIniFile("cand.ini", mLandscape);
                break;
            case 4:
                iniFile = getIniFile("area.ini", mLandscape);
                break;
            case 5:
                iniFile = getIniFile("area.ini", mLandscape);
                break;
            case 6:
                iniFile = getIniFile("key.ini", mLandscape);
                break;
            case 10:
                iniFile = getIniFile("composing.ini", mLandscape);
                break;
            case 18:
                iniFile = getIniFile("menu.ini", mLandscape);
                break;
            case 12:
                iniFile = getIniFile("image.ini", mLandscape);
                break;
            case 16:
                iniFile = getIniFile("config.ini", mLandscape);
                break;
        }
        return getProperties(iniFile, tag);
    }

    /**
     * Script keys are not pooled or tagged, so each call parses the key.ini section again.
     */
    protected CellKeyData getScriptData(String tag, TreeMap<String, String> parserProperties){
        IniFile iniFile = getIniFile("key.ini", mLandscape);
        if(scriptKeyParser == null){
            scriptKeyParser = new NewScriptKeyParser(new IParserSet() {
                @Override
                public Object getParserData(int dataType, String tag, TreeMap<String, String> parserProperties) {
                    return getCommonParserData(dataType, tag, parserProperties);
                }

                @Override
                public TreeMap<String, String> getParserProperties(String tag) {
                    return getProperties(6, tag);
                }
            });
        }
        TreeMap<String, String> newProperties = getProperties(iniFile, tag);
        if (newProperties == null) {
            return null;
        }
        // The callback routes nested references through getCommonParserData and reads key.ini
        // properties (type 6).
        return scriptKeyParser.getParserResult(newProperties, parserProperties);
    }

    @Override
    protected StyleData getStyleData(String tag, TreeMap<String, String> parserProperties) {
        return loadStyleData(tag, parserProperties);
    }

    /**
     * Sub-keys, like script keys, are read from key.ini on every call without pooling.
     */
    protected CellKeyData getSubKeyData(String tag, TreeMap<String, String> parserProperties){
        IniFile iniFile = getIniFile("key.ini", mLandscape);
        if(subKeyParser == null){
            subKeyParser = new NewSubKeyParser(new IParserSet() {
                @Override
                public Object getParserData(int dataType, String tag, TreeMap<String, String> parserProperties) {
                    return getCommonParserData(dataType, tag, parserProperties);
                }

                @Override
                public TreeMap<String, String> getParserProperties(String tag) {
                    return getProperties(6, tag);
                }
            });
        }
        TreeMap<String, String> newProperties = getProperties(iniFile, tag);
        if (newProperties == null) {
            return null;
        }
        return subKeyParser.getParserResult(newProperties, parserProperties);
    }

    /**
     * Call this before requesting layout drawables; it replaces any earlier skin info.
     */
    public void setLayoutInfo(SkinInfo info) {
        skinInfo = info;
    }

    /**
     * Parses only the top-level section named fileName from layout.ini, with no referenced parts
     * loaded; deepParser fills those in afterwards. Unlike the other loaders, this result is not
     * pooled.
     */
    public BaseData simpleParser(String fileName, boolean landscape){
        IniFile iniFile = IniFilePool.getLayoutIniFile("layout.ini", landscape);
        mLandscape = landscape;
        if(layoutParser == null){
            // The layout parser needs no callback because it only records reference strings and
            // does not resolve them.
            layoutParser = new NewLayoutParser();
        }
        TreeMap<String, String> newProperties = mFileParser.getParserProperties(iniFile, fileName);
        if (newProperties == null) {
            return null;
        }
        // Parses with no extra properties and casts the result to LayoutData, which deepParser
        // then expects as its input.
        LayoutData data = (LayoutData) layoutParser.getParserResult(newProperties, null);
        if(data != null){
            data.setTag(fileName);
        }
        return data;
    }

    /**
     * Looks the section up before creating the parser, so a missing tag returns null without
     * building candidateParser.
     */
    private BaseData loadCandidateData(String tag, TreeMap<String, String> parserProperties) {
        Object obj = mParserPool.getData(3, tag, mLandscape);// 之前创建过，直接返回
        if (obj != null) {
            return ((BaseData) obj).clone();
        }
        IniFile iniFile = getIniFile("cand.ini", mLandscape);
        TreeMap<String, String> newProperties = mFileParser.getParserProperties(iniFile, tag);
        if (newProperties == null) {
            return null;
        }
        if (candidateParser == null) {
            candidateParser = new NewKeyBoardParser(new IParserSet() {

                @Override
                public Object getParserData(int dataType, String tag, TreeMap<String, String> parserProperties) {
                    // Within candidate sections, a nested type 2 reference is resolved against
                    // cand.ini, not keyboard.ini.
                    if (2 == dataType) {
                        return loadCandidateData(tag, parserProperties);
                    } else {
                        return getCommonParserData(dataType, tag, parserProperties);
                    }
                }

                @Override
                public TreeMap<String, String> getParserProperties(String tag) {
                    return getProperties(3, tag);
                }
            });

        }

        BaseData data = candidateParser.getParserResult(newProperties, parserProperties);
        if (data != null) {
            data.setTag(tag);
            mParserPool.setData(3, tag, data, mLandscape);
            return data.clone();
        }
        return null;
    }

    /**
     * Unlike the area, keyboard and candidate loaders, this returns the pooled instance itself, so
     * every caller shares one ComposingData per tag and orientation.
     */
    private ComposingData loadComposingData(String tag, TreeMap<String, String> parserProperties) {
        Object parserResult = mParserPool.getData(10, tag, mLandscape);
        if (parserResult != null) {
            return (ComposingData) parserResult;
        }
        IniFile iniFile = getIniFile("composing.ini", mLandscape);
        if (composingParser == null) {
            composingParser = new NewCompParser(new IParserSet() {

                @Override
                public Object getParserData(int dataType, String tag, TreeMap<String, String> parserProperties) {
                    if (10 == dataType) {
                        return loadComposingData(tag, parserProperties);
                    } else {
                        return getCommonParserData(dataType, tag, parserProperties);
                    }
                }

                @Override
                public TreeMap<String, String> getParserProperties(String tag) {
                    return getProperties(10, tag);
                }
            });
        }
        TreeMap<String, String> newProperties = mFileParser.getParserProperties(iniFile, tag);
        if (newProperties == null) {
            return null;
        }
        ComposingData data = composingParser.getParserResult(newProperties, parserProperties);
        if (data != null) {
            data.setTag(tag);
            mParserPool.setData(10, tag, data, mLandscape);
            return data;
        }
        return null;

    }

    /**
     * Also hands out the pooled instance directly; with getBitmapData and createDrawableInstance,
     * callers share one BitmapData per tag and orientation.
     */
    private BitmapData loadBitmapData(String tag, TreeMap<String, String> parserProperties) {
        Object re = mParserPool.getData(12, tag, mLandscape);
        if (re != null) {
            return (BitmapData) re;
        }
        IniFile iniFile = getIniFile("image.ini", mLandscape);
        if (mNewBitmapParser == null) {
            mNewBitmapParser = new NewBitmapParser(new IParserSet() {

                @Override
                public Object getParserData(int dataType, String tag, TreeMap<String, String> parserProperties) {

                    return getCommonParserData(dataType, tag, parserProperties);
                }

                @Override
                public TreeMap<String, String> getParserProperties(String tag) {
                    return getProperties(12, tag);
                }
            });
        }
        TreeMap<String, String> newProperties = getProperties(iniFile, tag);
        if (newProperties == null) {
            return null;
        }
        BitmapData data = mNewBitmapParser.getParserResult(newProperties, parserProperties);
        if (data != null) {
            data.setTag(tag);
            mParserPool.setData(12, tag, data, mLandscape);
            return data;
        }
        return null;
    }

    /**
     * Builds the key parser on first use. Its callback sends type 19 to sub-key parsing and type
     * 20 to script-key parsing, and sends every other code to getCommonParserData.
     */
    private BaseData parseKeyData(String tag, IniFile iniFile, TreeMap<String, String> properties){
        if(keyDataParser == null){
            keyDataParser = new NewKeyDataParser(new IParserSet() {
                @Override
                public Object getParserData(int dataType, String tag, TreeMap<String, String> parserProperties) {
                    if(dataType == 19){
                        return getSubKeyData(tag, parserProperties);
                    }else if(dataType == 20){
                        return getScriptData(tag, parserProperties);
                    }else{
                        return getCommonParserData(dataType ,tag, parserProperties);
                    }
                }

                @Override
                public TreeMap<String, String> getParserProperties(String tag) {
                    return getProperties(6, tag);
                }
            });
        }
        TreeMap<String, String> newProperties = getProperties(iniFile, tag);
        if (newProperties == null) {
            return null;
        }
        return keyDataParser.getParserResult(newProperties, properties);
    }

    /**
     * Pools the parsed key under type 6 and hands out clones, like loadAreaData.
     */
    private BaseData loadKeyData(String tag, TreeMap<String, String> parserProperties){
        Object tmp = mParserPool.getData(6, tag, mLandscape);// 之前创建过，直接返回
        if (tmp != null) {
            return ((BaseData) tmp).clone();
        }
        IniFile iniFile = getIniFile("key.ini", mLandscape);
        BaseData data = parseKeyData(tag, iniFile, parserProperties);
        if (data != null) {
            data.setTag(tag);
            mParserPool.setData(6, tag, data, mLandscape);
            return data.clone();
        }
        return null;
    }

    /**
     * All layout INI access goes through IniFilePool, keyed by file name and orientation.
     */
    private IniFile getIniFile(String name, boolean landscape) {
        return IniFilePool.getLayoutIniFile(name, landscape);
    }

}
