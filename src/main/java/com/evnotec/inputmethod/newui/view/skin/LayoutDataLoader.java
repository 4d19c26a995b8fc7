/*
 * Parses a skin's layout data in two variants, chosen by the detailed flag, and caches the results
 * for lookup. load prepares a shared parser manager. For each variant it then reads the config and
 * runs a first parse over every layout tag the config lists. For the non-detailed variant it also
 * reads every image.ini section as bitmap data. It then marks the variant loaded and hands the
 * layout map to the listener. A detailed request made before the non-detailed variant exists loads
 * the non-detailed one first, because the detailed config and layout map fall back on it or copy
 * from it.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;
import android.text.TextUtils;

import com.evnotec.inputmethod.newui.entity.data.ComposingData;
import com.evnotec.inputmethod.newui.entity.data.ConfigInfo;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.data.LayoutPrimaryDataSet;
import com.evnotec.inputmethod.newui.entity.data.SkinInfo;
import com.evnotec.inputmethod.newui.entity.data.bitmap.BitmapData;
import com.evnotec.inputmethod.newui.entity.newparser.LayoutDataParserMgr;
import com.evnotec.inputmethod.newui.entity.newparser.pool.LayoutParserDataPool;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class LayoutDataLoader extends SkinDataLoader {

    private Context context;

    private ConfigInfo configInfo;

    /**
     * Config for the detailed variant; it falls back to configInfo when the parser yields none.
     */
    private ConfigInfo detailedConfigInfo;

    private OnLayoutDataListener listener;

    private TreeMap<String, ComposingData> composingDataMap;

    private TreeMap<String, ComposingData> detailedComposingDataMap;

    /**
     * Bitmap data shared by both variants: only the non-detailed load fills it, and getBitmapData
     * ignores the flag.
     */
    private TreeMap<String, BitmapData> bitmapDataMap;

    private LayoutDataParserMgr parserMgr;

    private TreeMap<String, LayoutData> simpleLayoutMap;

    /**
     * Detailed layouts keyed by tag; it starts with a copy of simpleLayoutMap's entries, which the
     * detailed parse then overrides tag by tag.
     */
    private TreeMap<String, LayoutData> detailedLayoutMap;

    /**
     * A single slot for both variants: each setLayoutPrimaryDataSet call replaces it, whatever the
     * flag.
     */
    private LayoutPrimaryDataSet layoutPrimaryDataSet;

    public LayoutDataLoader(Context context, OnLayoutDataListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Creates the parser manager once, bound to the shared parser data pool, and points it at the
     * current skin on every load; clearCache drops it, so the next load builds a new one.
     */
    private void prepareParserMgr(SkinInfo skinInfo) {
        if (parserMgr == null) {
            parserMgr = new LayoutDataParserMgr(context, LayoutParserDataPool.getInstance());
        }
        parserMgr.setLayoutInfo(skinInfo);
    }

    /**
     * Keys the map by image.ini section names, each mapped to what the parser returns for that
     * name. When the file or its sections are missing, the previous bitmapDataMap is kept rather
     * than replaced.
     */
    private void loadBitmapDatas(boolean detailed) {
        IniFile iniFile = IniFilePool.getLayoutIniFile("image.ini", detailed);
        if (iniFile != null) {
            TreeMap<String, TreeMap<String, String>> propertiesMap = iniFile.mPropertiesMap;
            if (propertiesMap != null && !propertiesMap.isEmpty()) {
                TreeMap<String, BitmapData> dataMap = new TreeMap<String, BitmapData>();
                Iterator<Map.Entry<String, TreeMap<String, String>>> iterator = iniFile.mPropertiesMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, TreeMap<String, String>> entry = iterator.next();
                    String name = entry.getKey();
                    BitmapData bitmapData = loadBitmapData(name, detailed);
                    dataMap.put(name, bitmapData);
                }
                bitmapDataMap = dataMap;
            }
        }
    }

    /**
     * Each variant falls back on the other's config when its own parse gives null. The fallback
     * works only if the other variant was loaded first; otherwise the field stays null.
     */
    private void loadConfigInfo(boolean detailed) {
        if (detailed) {
            detailedConfigInfo = parserMgr.getConfigInfo(detailed, null);
            if (detailedConfigInfo == null) {
                detailedConfigInfo = configInfo;
            }
        } else {
            configInfo = parserMgr.getConfigInfo(detailed, null);
            if (configInfo == null) {
                configInfo = detailedConfigInfo;
            }
        }
    }

    private void loadSimpleData(boolean detailed) {
        loadConfigInfo(detailed);
        parseSimpleLayouts(detailed);
        if (!detailed) {
            loadBitmapDatas(detailed);
        }
        // Marks the variant loaded before the listener is told, then passes the variant's layout
        // map, whose entries may not be fully parsed yet.
        setSimpleLoaded(detailed);
        listener.onSimpleParseFinish(getLayoutMap(detailed), detailed);
    }

    private void parseSimpleLayouts(boolean detailed) {
        if (detailed) {
            if(detailedLayoutMap == null) {
                detailedLayoutMap = new TreeMap<>();
            }
            // Non-detailed entries are copied in first, so tags missing from the detailed config,
            // or whose detailed parse returns null, still resolve to the non-detailed layout.
            if(simpleLayoutMap != null && !simpleLayoutMap.isEmpty()) {
                detailedLayoutMap.putAll(simpleLayoutMap);
            }
            if(detailedConfigInfo != null) {
                for(String tag : detailedConfigInfo.getTotalLayoutSet()) {
                    LayoutData data = (LayoutData) parserMgr.simpleParser(tag, detailed);
                    if(data != null) {
                        detailedLayoutMap.put(tag, data);
                    }
                }
            }
        } else {
            if(simpleLayoutMap == null) {
                simpleLayoutMap = new TreeMap<>();
            }
            // With no config there are no tags, so the map stays empty but non-null.
            if(configInfo != null) {
                for(String tag : configInfo.getTotalLayoutSet()) {
                    LayoutData data = (LayoutData) parserMgr.simpleParser(tag, detailed);
                    if(data != null) {
                        simpleLayoutMap.put(tag, data);
                    }
                }
            }
        }
    }

    /**
     * Drops both layout maps, both composing maps, both configs and the parser manager. It also
     * clears the shared parser data pool and resets the loaded flags, so the next load parses
     * again from scratch. bitmapDataMap and layoutPrimaryDataSet are left as they are.
     */
    @Override
    public void clearCache() {
        if (simpleLayoutMap != null) {
            simpleLayoutMap.clear();
            simpleLayoutMap = null;
        }
        if (detailedLayoutMap != null) {
            detailedLayoutMap.clear();
            detailedLayoutMap = null;
        }
        if (composingDataMap != null) {
            composingDataMap.clear();
            composingDataMap = null;
        }
        if (detailedComposingDataMap != null) {
            detailedComposingDataMap.clear();
            detailedComposingDataMap = null;
        }
        configInfo = null;
        detailedConfigInfo = null;
        parserMgr = null;
        LayoutParserDataPool.getInstance().clearCache();
        resetLoaded();
    }

    /**
     * Returns the cached layout as is when it is missing or already fully parsed. Otherwise it
     * hands the partial entry to the parser manager for a full parse and returns that result. It
     * returns null when the parser manager has been cleared, even if a partial entry exists.
     */
    public LayoutData deepParserData(String path, boolean detailed) {
        LayoutData data = null;
        if (detailed){
            if (detailedLayoutMap != null){
                data = detailedLayoutMap.get(path);
            }
        } else {
            if (simpleLayoutMap != null){
                data = simpleLayoutMap.get(path);
            }
        }
        if (data != null && !data.isAllParser()){
            if (parserMgr == null) {
                return null;
            }
            data = (LayoutData) parserMgr.deepParser(path, detailed, data);
            if (data == null) {
                return null;
            }
            return data;
        }
        return data;
    }

    public BitmapData getBitmapData(String path, boolean detailed) {
        if (bitmapDataMap == null || bitmapDataMap.isEmpty()) {
            return null;
        }
        return bitmapDataMap.get(path);
    }

    public ComposingData getComposingData(String path, boolean detailed) {
        TreeMap<String, ComposingData> composingDataMap;
        if (detailed) {
            composingDataMap = this.detailedComposingDataMap;
        } else {
            composingDataMap = this.composingDataMap;
        }
        if (composingDataMap == null || composingDataMap.isEmpty()) {
            return null;
        }
        // A null path selects the first composing entry in key order; for keys "a" and "b" that is
        // "a".
        if (path == null) {
            path = composingDataMap.firstKey();
        }
        return composingDataMap.get(path);
    }

    public ConfigInfo getConfigInfo(boolean detailed) {
        // Detailed callers fall back to the non-detailed config when no detailed config exists.
        if (detailed && detailedConfigInfo != null) {
            return detailedConfigInfo;
        }
        return configInfo;
    }

    public LayoutData getLayoutData(String path, boolean detailed) {
        // Null or empty paths return null; this also covers getLayoutData(InputMode) when no
        // layout matches the mode.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (detailed) {
            if (detailedLayoutMap == null)
                return null;
            else
                return detailedLayoutMap.get(path);
        } else {
            if (simpleLayoutMap == null)
                return null;
            else
                return simpleLayoutMap.get(path);
        }
    }

    /**
     * The flag is ignored: the same set is returned for both variants.
     */
    public LayoutPrimaryDataSet getLayoutPrimaryDataSet(boolean detailed) {
        return layoutPrimaryDataSet;
    }

    /**
     * Does nothing if the requested variant is already loaded. A detailed request made while the
     * non-detailed variant is not loaded loads both, non-detailed first. Otherwise only the
     * requested variant is loaded.
     */
    @Override
    public void load(SkinInfo skinInfo, boolean detailed) {
        if (isSimpleLoaded(detailed)) {
            return;
        }
        prepareParserMgr(skinInfo);
        if(detailed && !isSimpleLoaded(false)) {
            loadSimpleData(false);
            loadSimpleData(true);
        } else {
            loadSimpleData(detailed);
        }
    }

    /**
     * Returns null if no parser manager exists or composing.ini has no sections. Otherwise it
     * parses every section, stores the map in the variant's slot in place of any earlier one, and
     * returns it.
     */
    public TreeMap<String, ComposingData> parserAllComposingData(boolean detailed) {
        if (parserMgr == null) {
            return null;
        }
        IniFile iniFile = IniFilePool.getLayoutIniFile("composing.ini", detailed);
        if (iniFile != null) {
            TreeMap<String, TreeMap<String, String>> propertiesMap = iniFile.mPropertiesMap;
            if (propertiesMap != null && !propertiesMap.isEmpty()) {
                TreeMap<String, ComposingData> dataMap = new TreeMap<String, ComposingData>();
                Iterator<Map.Entry<String, TreeMap<String, String>>> iterator = iniFile.mPropertiesMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, TreeMap<String, String>> entry = iterator.next();
                    String name = entry.getKey();
                    ComposingData data = loadComposingData(name, detailed);
                    dataMap.put(name, data);
                }
                if (detailed) {
                    this.detailedComposingDataMap = dataMap;
                } else {
                    composingDataMap = dataMap;
                }
                return dataMap;
            }
        }
        return null;
    }

    /**
     * Only a non-detailed call replaces the shared bitmap map; detailed calls are ignored.
     */
    public void setBitmapDatas(TreeMap<String, BitmapData> bitmapDatas, boolean detailed) {
        if (detailed) {
            return;
        }
        this.bitmapDataMap = bitmapDatas;
    }

    public void setLayoutPrimaryDataSet(LayoutPrimaryDataSet dataSet, boolean detailed) {
        this.layoutPrimaryDataSet = dataSet;
    }

    private TreeMap<String, LayoutData> getLayoutMap(boolean detailed) {
        if (detailed) {
            return detailedLayoutMap;
        } else {
            return simpleLayoutMap;
        }
    }

    /**
     * Scans layouts in tag order and returns the tag of the first whose mode set contains the
     * mode. It returns null when none does or the map is absent.
     */
    private String getLayoutKeyByMode(InputMode mode, boolean detailed) {
        TreeMap<String, LayoutData> map = getLayoutMap(detailed);
        if (map != null) {
            Iterator<Map.Entry<String, LayoutData>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, LayoutData> entry = iterator.next();
                LayoutData data = entry.getValue();
                if (data != null) {
                    InputModeSet modeSet = data.getInputModeSet();
                    if (modeSet != null && modeSet.contain(mode)) {
                        return entry.getKey();
                    }
                }
            }
        }
        return null;
    }

    public LayoutData getLayoutData(InputMode mode, boolean detailed) {
        return getLayoutData(getLayoutKeyByMode(mode, detailed), detailed);
    }

    /**
     * Both helpers use parserMgr without a null check; load creates it before they run, and
     * parserAllComposingData checks it first.
     */
    private ComposingData loadComposingData(String path, boolean detailed) {
        return parserMgr.getComposingData(path, detailed, null);
    }

    private BitmapData loadBitmapData(String path, boolean detailed) {
        return parserMgr.getBitmapData(path, detailed, null);
    }

}
