/*
 * Coordinates layout loading for two variants and serves layout, composing, config and image data
 * to readers. Each variant moves through idle, loading, loaded and finished states, and both
 * states are packed into one int. load starts the file and data loaders. The data loader's
 * callback summarises the layouts, requests background loads for unparsed layouts and for
 * composing data, and marks the variant loaded. setAllLoaded then finishes it and starts the other
 * variant if that one is unfinished. Until a variant is finished, the synchronized getters block
 * on this object's monitor, request a priority load once, and recheck each time they are woken.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evnotec.inputmethod.newui.entity.data.ComposingData;
import com.evnotec.inputmethod.newui.entity.data.ConfigInfo;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.data.LayoutPrimaryData;
import com.evnotec.inputmethod.newui.entity.data.LayoutPrimaryDataSet;
import com.evnotec.inputmethod.newui.entity.data.SkinInfo;
import com.evnotec.inputmethod.newui.entity.data.bitmap.BitmapData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public class LayoutLoaderManager implements OnLayoutDataListener, LayoutDataGetter {

    /**
     * States stored in one 4-bit field per variant; isSimpleLoaded means above LOADING, and
     * isComplete means FINISH_LAYOUT_LOADING or above.
     */
    private final static int IDLE = 0;
    private final static int SIMPLE_LAYOUT_LOADING = 1;
    private final static int SIMPLE_LAYOUT_LOADED = 2;
    private final static int FINISH_LAYOUT_LOADING = 3;

    private LayoutLoaderCallback callback;

    private Context context;

    private LayoutDataLoader dataLoader;

    private LayoutFileLoader fileLoader;

    private boolean loadFlag;

    /**
     * The low nibble holds the non-detailed state and the high nibble the detailed one; for
     * example, detailed LOADED with non-detailed finished is 0x23.
     */
    private int loadState;

    /**
     * A zero-length array used only as the lock for loadState, separate from this object's
     * monitor, which the blocking getters wait on.
     */
    private byte[] stateLock = new byte[0];

    /**
     * skinInfo, skinPath and loadFlag keep the last load's arguments, so setAllLoaded can start
     * the other variant with them.
     */
    private SkinInfo skinInfo;

    private String skinPath;

    public LayoutLoaderManager(Context context, LayoutLoaderCallback callback) {
        this.callback = callback;
        this.context = context;
        fileLoader = new LayoutFileLoader(context);
        dataLoader = new LayoutDataLoader(context, this);
    }

    /**
     * The state is set to LOADING before the data loader runs, because notifyLayoutsLoaded,
     * reached through onSimpleParseFinish, acts only while the variant is in that state.
     */
    private void startLoad(SkinInfo skinInfo, String path, boolean loadFlag, boolean detailed) {
        setLoadState(SIMPLE_LAYOUT_LOADING, detailed);
        fileLoader.load(skinInfo, path, loadFlag, detailed);
        dataLoader.load(skinInfo, detailed);
    }

    private boolean isComplete(boolean detailed) {
        return getLoadState(detailed) >= FINISH_LAYOUT_LOADING;
    }

    /**
     * Resets both variants to IDLE and empties the image caches but keeps the parsed layout data;
     * clearAllCache2KeyLayout also clears the data loader's cache.
     */
    public void clearAllCache() {
        skinInfo = null;
        resetLoadState(IDLE);
        SkinImageManager.getInstance().clear();
    }

    public void clearAllCache2KeyLayout() {
        dataLoader.clearCache();
        skinInfo = null;
        resetLoadState(IDLE);
        SkinImageManager.getInstance().clear();
    }

    /**
     * LAYOUT deep-parses one path; COMPOSING parses every composing section and ignores path; any
     * other type does nothing.
     */
    public void deepLoad(int dataType, String path, boolean detailed) {
        switch (dataType) {
            case SkinDataType.LAYOUT:
                dataLoader.deepParserData(path, detailed);
                break;
            case SkinDataType.COMPOSING:
                dataLoader.parserAllComposingData(detailed);
                break;
        }
    }

    /**
     * Once the variant is finished, returns whatever the data loader has, without waiting. Before
     * that it loops: it returns data as soon as some exists, otherwise it requests a priority
     * composing load once and waits on this monitor. Interrupts are swallowed and the loop
     * rechecks, so the call returns only when data appears.
     */
    @Override
    public synchronized ComposingData getComposingData(String path, boolean detailed) {
        if (isComplete(detailed)) {
            return dataLoader.getComposingData(path, detailed);
        }
        boolean notified = false;
        ComposingData data;
        while (true) {
            data = dataLoader.getComposingData(path, detailed);
            if (data != null) {
                return data;
            }
            if (!notified) {
                callback.load(SkinDataType.COMPOSING, path, detailed, true);
                notified = true;
            }
            try {
                wait();
            } catch (InterruptedException e) {

            }
        }
    }

    @Override
    public ConfigInfo getConfigInfo(boolean detailed) {
        return dataLoader.getConfigInfo(detailed);
    }

    /**
     * Checks the per-variant drawable cache first. On a miss it needs skinInfo, which
     * clearAllCache nulls, and builds the drawable from the shared bitmap data, passing 1 for
     * skins in assets and 0 otherwise. Non-null results are cached.
     */
    @Override
    public Drawable getImage(String path, boolean detailed) {
        Drawable drawable = SkinImageManager.getInstance()
                .getLayoutImageFromCache(path, detailed);
        if (drawable != null) {
            return drawable;
        }
        if (skinInfo == null) {
            return null;
        }
        int isDefault = skinInfo.inAssets() ? 1 : 0;
        BitmapData bitmapData = dataLoader.getBitmapData(path, detailed);
        if (bitmapData != null) {
            drawable = bitmapData.getDrawable(context, skinInfo.getPath(), detailed, isDefault);
            if (drawable != null) {
                SkinImageManager.getInstance().putLayoutImageToCache(path, detailed, drawable);
            }
        }
        return drawable;
    }

    /**
     * Uses the same waiting loop as getComposingData, except that a present entry counts only once
     * it is fully parsed. When the variant is finished, a partly parsed or missing entry is
     * returned as is.
     */
    @Override
    public synchronized LayoutData getLayoutData(String path, boolean detailed) {
        if(isComplete(detailed)) {
            return dataLoader.getLayoutData(path, detailed);
        }
        boolean notified = false;
        LayoutData data;
        while (true) {
            data = dataLoader.getLayoutData(path, detailed);
            if (data != null && data.isAllParser()) {
                return data;
            }
            if (!notified) {
                callback.load(SkinDataType.LAYOUT, path, detailed, true);
                notified = true;
            }
            try {
                wait();
            } catch (InterruptedException e) {

            }
        }
    }

    @Override
    public LayoutPrimaryDataSet getLayoutPrimaryDataSet(boolean detailed) {
        return dataLoader.getLayoutPrimaryDataSet(detailed);
    }

    /**
     * True once the variant's layouts were summarised and its background loads requested.
     */
    public boolean isSimpleLoaded(boolean detailed) {
        return getLoadState(detailed) > SIMPLE_LAYOUT_LOADING;
    }

    public void load(SkinInfo skinInfo, String path, boolean loadFlag, boolean detailed) {
        this.skinInfo = skinInfo;
        this.skinPath = path;
        this.loadFlag = loadFlag;
        startLoad(skinInfo, path, loadFlag, detailed);
    }

    /**
     * Builds a name, tag and mode-set summary for every layout in key order and stores it on the
     * data loader before the notify step; a null map skips both.
     */
    @Override
    public void onSimpleParseFinish(TreeMap<String, LayoutData> dataMap, boolean detailed) {
        if (dataMap == null) {
            return;
        }
        LayoutPrimaryDataSet dataSet = new LayoutPrimaryDataSet();
        LayoutData data;
        LayoutPrimaryData primaryData;
        Collection<LayoutData> layouts = dataMap.values();
        for (Iterator<LayoutData> iterator = layouts.iterator(); iterator.hasNext();) {
            data = iterator.next();
            primaryData = new LayoutPrimaryData();
            primaryData.setModeSet(data.getInputModeSet());
            primaryData.setName(data.getName());
            primaryData.setTag(data.getTag());
            dataSet.addLayoutPrimaryData(primaryData);
        }
        dataLoader.setLayoutPrimaryDataSet(dataSet, detailed);
        notifyLayoutsLoaded(dataMap, detailed);
    }

    /**
     * Only a variant in the LOADED state moves to FINISH. If the other variant is then still
     * unfinished, it starts loading with the arguments saved by load, so two calls finish both
     * variants.
     */
    public void setAllLoaded(boolean detailed) {
        if (getLoadState(detailed) != SIMPLE_LAYOUT_LOADED) {
            return;
        }
        setLoadState(FINISH_LAYOUT_LOADING, detailed);
        if(!isAllComplete()) {
            startLoad(skinInfo, skinPath, loadFlag, !detailed);
        }
    }

    private boolean isAllComplete() {
        return isComplete(true) && isComplete(false);
    }

    private int getLoadState(boolean detailed) {
        int loadState;
        synchronized (stateLock) {
            if (detailed) {
                // Example: a loadState of 0x23 gives 2 for detailed and 3 for non-detailed.
                loadState = (this.loadState & 0xF0) >> 4;
            } else {
                loadState = this.loadState & 0x0F;
            }
        }
        return loadState;
    }

    private void setLoadState(int state, boolean detailed) {
        synchronized (stateLock) {
            if (detailed) {
                // Writes the new state into one nibble and keeps the other; setting detailed to 2
                // on 0x03 gives 0x23.
                loadState = (state << 4) | (this.loadState & (~0xF0));
            } else {
                loadState = state | (this.loadState & (~0x0F));
            }
        }
    }

    /**
     * When the variant is finished, resolves the mode to a tag through the primary data summary;
     * an unmatched mode yields null. Before that it waits like the path version, but it requests a
     * load only once a tag is found for the mode, retrying the lookup on each wakeup.
     */
    @Override
    public synchronized LayoutData getLayoutData(InputMode mode, boolean detailed) {
        if(isComplete(detailed)) {
            String layoutPath = findTagByMode(mode, detailed);
            return dataLoader.getLayoutData(layoutPath, detailed);
        }
        boolean notified = false;
        LayoutData data;
        while (true) {
            data = dataLoader.getLayoutData(mode, detailed);
            if (data != null && data.isAllParser()) {
                return data;
            }
            if (!notified) {
                String layoutPath = findTagByMode(mode, detailed);
                if(layoutPath != null) {
                    callback.load(SkinDataType.LAYOUT, layoutPath, detailed, true);
                    notified = true;
                }
            }
            try {
                wait();
            } catch (InterruptedException e) {

            }
        }
    }

    private void resetLoadState(int state) {
        synchronized (stateLock) {
            loadState = state;
        }
    }

    /**
     * Runs only when the config, a non-empty map and the LOADING state are all present, so the
     * callbacks run once per load. It requests a background load for each configured tag whose
     * layout is not fully parsed, then one for all composing data with a null tag. It then signals
     * finish and moves the variant to LOADED.
     */
    private void notifyLayoutsLoaded(TreeMap<String, LayoutData> dataMap, boolean detailed) {
        ConfigInfo configInfo = dataLoader.getConfigInfo(detailed);
        if (configInfo == null || dataMap == null || dataMap.isEmpty()
                || getLoadState(detailed) != SIMPLE_LAYOUT_LOADING) {
            return;
        }
        LayoutData data;
        for (String path : configInfo.getTotalLayoutSet()) {
            data = dataMap.get(path);
            if (data != null && !data.isAllParser()) {
                callback.load(SkinDataType.LAYOUT, path, detailed, false);
            }
        }
        callback.load(SkinDataType.COMPOSING, null, detailed, false);
        callback.finish(detailed);
        setLoadState(SIMPLE_LAYOUT_LOADED, detailed);
    }

    /**
     * Returns the tag of the first summary entry whose mode set contains the mode, or null.
     */
    private String findTagByMode(InputMode mode, boolean detailed) {
        LayoutPrimaryDataSet dataSet = getLayoutPrimaryDataSet(detailed);
        if (dataSet != null) {
            InputModeSet modeSet;
            for (LayoutPrimaryData primaryData : dataSet.getLayoutPrimaryDatas()) {
                modeSet = primaryData.getModeSet();
                if (modeSet != null && modeSet.contain(mode)) {
                    return primaryData.getTag();
                }
            }
        }
        return null;
    }

}
