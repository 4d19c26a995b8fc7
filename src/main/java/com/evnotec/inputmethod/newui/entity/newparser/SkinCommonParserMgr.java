/*
 * Shared base for skin data parsing. It holds the parser pool, an IniParser for reading INI
 * sections and the orientation flag that forms part of every pool key. It implements pooled
 * parsing for dimens and style sections, config parsing, and drawable lookup. On a pool miss,
 * getDrawableData calls the subclass's createDrawableInstance and pools the result. Subclasses
 * supply which INI file each data type code reads and how areas, dimens, styles and drawables are
 * loaded.
 */
package com.evnotec.inputmethod.newui.entity.newparser;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.ConfigInfo;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.SkinInfo;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewBitmapParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewConfigInfoParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewDimensParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewStyleParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.file.IniParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IFileParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserPool;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.IniFile;
import com.evnotec.inputmethod.setting.Settings;

import java.util.TreeMap;

/**
 * @Purpose 皮肤数据相关的解析
 */
public abstract class SkinCommonParserMgr {

    protected IFileParser mFileParser;
    /**
     * Cache shared with subclasses, keyed by data type code, tag and orientation; it must not be
     * null.
     */
    protected IParserPool mParserPool;
    protected Context mContext;
    private NewDimensParser dimensParser; // 尺寸参数解析
    private NewStyleParser styleParser; // 样式参数解析
    private NewConfigInfoParser configInfoParser; // 配置信息解析
    protected NewBitmapParser mNewBitmapParser; // 解析布局的drawable
    /**
     * Orientation used for pool keys; public entry points set it before loading.
     */
    protected boolean mLandscape;

    public SkinCommonParserMgr(Context context, IParserPool parserPool) {
        // Fails at construction if no pool is given, since every loader depends on it; context is
        // stored without a check.
        if (parserPool == null) {
            throw new NullPointerException("ParserPool is not null");
        }
        mParserPool = parserPool;
        mContext = context;
        mFileParser = new IniParser();
    }

    protected abstract Drawable createDrawableInstance(String path, int inAssets, String tag,
                                                       TreeMap<String, String> parserProperties, boolean mLandscape);

    protected abstract BaseData getAreaData(String tag, TreeMap<String, String> parserPropertiers);

    protected abstract DimensData getDimensData(String tag, TreeMap<String, String> parserProperties);

    protected abstract Drawable getDrawable(String tag, TreeMap<String, String> parserProperties);

    protected abstract TreeMap<String, String> getProperties(int dataType, String name);

    protected abstract StyleData getStyleData(String tag, TreeMap<String, String> parserProperties);

    protected ConfigInfo getCongfigInfo(IniFile file, String tag,
                                        TreeMap<String, String> parserProperties) {
        // Config parsing resolves no nested data: its callback returns null for every data request
        // and serves only properties of type 16.
        if (configInfoParser == null) {
            configInfoParser = new NewConfigInfoParser(new IParserSet() {

                @Override
                public Object getParserData(int dataType, String tag, TreeMap<String, String> parserProperties) {
                    return null;
                }

                @Override
                public TreeMap<String, String> getParserProperties(String name) {
                    return getProperties(16, name);
                }
            });
        }
        TreeMap<String, String> properties = getProperties(file, tag);
        if (properties == null) {
            return null;
        }
        return configInfoParser.getParserResult(properties, parserProperties);
    }

    /**
     * Pools dimens under type 8 with the tag as key and returns clones. For tag Style_Digits_9,
     * SIZE is replaced with full width and the user's skin height percentage; if that setting is
     * 40, the value becomes "100%p,40%p".
     */
    protected DimensData getDimensData(IniFile iniFile, String fileName, TreeMap<String, String> parserProperties) {
        DimensData re = (DimensData) mParserPool.getData(8, fileName, mLandscape);
        if (re != null) {
            return re.clone();
        }

        // 解析
        if (dimensParser == null) {
            dimensParser = new NewDimensParser();
        }
        //数字键盘的高度将随着用户设置改变而改变
        TreeMap<String, String> newProperties = getProperties(iniFile, fileName);
        // The override applies only when the section is parsed, so a cached Style_Digits_9 entry
        // keeps the height from when it was pooled.
        if (fileName.equals("Style_Digits_9") && newProperties != null) {
            newProperties.put("SIZE", "100%p," + Settings.getSkinHegiht() + "%p");
        }
        if (newProperties == null) {
            return null;
        }
        DimensData data = dimensParser.getParserResult(newProperties, parserProperties);
        if (data != null) {
            data.setTag(fileName);
            mParserPool.setData(8, fileName, data, mLandscape);
            return data.clone();
        }
        return null;
    }

    /**
     * The cache key adds an orientation suffix to the tag: "2" for landscape and "1" for portrait,
     * so tag "bg" becomes "bg2" or "bg1". The info argument must be non-null.
     */
    public Drawable getDrawableData(SkinInfo info, String tag, boolean landscape,
                                    TreeMap<String, String> parserProperties) {
        String path = info.getPath();
        boolean inAssets = info.inAssets();
        int inAssetsIndex = inAssets ? 1 : 0;
        String strLand = landscape ? tag + "2" : tag + "1";
        Object obj = mParserPool.getData(11, strLand, landscape);
        if (obj != null) {
            return (Drawable) obj;
        } else {
            Drawable bitmapData = createDrawableInstance(path, inAssetsIndex, tag, parserProperties, landscape);// 获得所需要的图片
            // A null drawable is not pooled, so later calls try to create it again.
            if (bitmapData != null) {
                mParserPool.setData(11, strLand, bitmapData, landscape);
            }
            return bitmapData;
        }
    }

    protected TreeMap<String, String> getProperties(IniFile iniFile, String tag) {
        return mFileParser.getParserProperties(iniFile, tag);
    }

    /**
     * Pools styles under type 9 and returns clones, following the same flow as getDimensData but
     * with no per-tag override.
     */
    protected StyleData getStyleData(IniFile iniFile, String keyVlaue,
                                     TreeMap<String, String> parserProperties) {
        StyleData re = (StyleData) mParserPool.getData(9, keyVlaue, mLandscape);
        if (re != null) {
            return re.clone();
        }
        if (styleParser == null) {
            styleParser = new NewStyleParser();
        }
        TreeMap<String, String> newProperties = getProperties(iniFile, keyVlaue);
        if (newProperties == null) {
            return null;
        }
        StyleData data = styleParser.getParserResult(newProperties, parserProperties);
        if (data != null) {
            data.setTag(keyVlaue);
            mParserPool.setData(9, keyVlaue, data, mLandscape);
            return data.clone();
        }
        return null;
    }
}
