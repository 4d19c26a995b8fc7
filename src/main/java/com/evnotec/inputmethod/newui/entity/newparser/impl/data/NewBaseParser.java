/*
 * Template for the skin parsers. getParserResult sends a property map to handleSelectData when it
 * has a SELECTOR key, and otherwise to handleSelfData, whose default runs preParserProp and then
 * handleParserProp; it finally returns obtainResult. preParserProp clears the two working maps and
 * then either lets the subclass's pre-parser fill them or merges the common and own properties
 * itself. handleParserProp creates fresh result data and feeds each merged entry to the subclass's
 * parserProperty(key, value). The working maps and result fields live on the instance, so each
 * call overwrites the state left by the previous one.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import android.util.SparseArray;

import com.evnotec.inputmethod.newui.entity.data.SelectorData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IDataParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IPreDecompParser;

import java.util.Map;
import java.util.TreeMap;

public abstract class NewBaseParser<E> implements IDataParser<E> {
    protected IParserSet mParserSet;
    /**
     * Common properties kept for nested parses; subclasses pass copies of this map to the parser
     * set.
     */
    protected TreeMap<String, String> mLowerCommonProperties;
    protected IPreDecompParser mPreParser;
    /**
     * Merged properties that handleParserProp feeds to parserProperty.
     */
    protected TreeMap<String, String> mSpecialProperties;
    /**
     * Created on first use and then reused, as is the state parser below.
     */
    private NewSelectorParser selectorParser;
    private NewStateDataParser stateDataParser;

    public NewBaseParser() {
    }


    public NewBaseParser(IParserSet parserSet) {
        mParserSet = parserSet;
    }

    private void dispatchParse(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        if (isHasSelectorTag(map)) {
            handleSelectData(map, commonProp);
        } else {
            handleSelfData(map, commonProp);
        }
    }

    /**
     * A later put overwrites an earlier entry with the same key.
     */
    private synchronized void copyProperties(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        for (Map.Entry<String, String> entry : commonProp.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
    }

    protected abstract void handleSelectData(TreeMap<String, String> map, TreeMap<String, String> commonProp);

    protected abstract void newParserData();

    protected abstract void newPreParser();

    protected abstract E obtainResult();

    /**
     * NOTE此方法尽量在此次parserSearch 请勿在重新开地存储空间 否则开销太大
     */
    protected abstract boolean parserProperty(String key, String Value);

    /**
     * Creates the maps once and afterwards only clears them, so repeated parses reuse the same
     * storage.
     */
    protected synchronized void clearParserProp() {
        if (mLowerCommonProperties == null)
            mLowerCommonProperties = new TreeMap<>();
        mLowerCommonProperties.clear();
        if (mSpecialProperties == null)
            mSpecialProperties = new TreeMap<>();
        mSpecialProperties.clear();
    }


    public E getParserResult(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        dispatchParse(map, commonProp);
        return obtainResult();
    }

    public E getParserResult(TreeMap<String, String> map) {
        // Same flow, with no common properties.
        dispatchParse(map, null);
        return obtainResult();

    }

    protected SelectorData getSelectData(TreeMap<String, String> map, TreeMap<String, String> commonProp, int type) {
        if (selectorParser == null) {
            selectorParser = new NewSelectorParser(mParserSet);
        }
        // The selector parser is shared, so its data type is set before every call.
        selectorParser.setDataType(type);
        return selectorParser.getParserResult(map, commonProp);
    }


    protected SparseArray<StyleData> getStateStyleDatas(TreeMap<String, String> map) {
        if (stateDataParser == null) {
            stateDataParser = new NewStateDataParser(mParserSet);
        }
        TreeMap<String, String> commonProps = new TreeMap<>(mLowerCommonProperties);
        return (SparseArray<StyleData>) stateDataParser.getParserResult(map, commonProps);

    }


    protected void handleDefaultData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        preParserProp(map, commonProp);
        handleParserProp();
    }

    protected void handleParserProp() {
        newParserData();
        parserProperty(mSpecialProperties);
    }


    protected void handleSelfData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        handleDefaultData(map, commonProp);
    }


    protected boolean isHasSelectorTag(TreeMap<String, String> map) {
        return (null != map) &&
                (!map.isEmpty()) &&
                (null != map.get("SELECTOR"));
    }

    protected synchronized void merge(TreeMap<String, String> map, TreeMap<String, String> commonProp) {

        // Common properties are copied first so that the map's own entries win on a clash: common
        // ALPHA=100 and map ALPHA=50 leave ALPHA=50.
        if ((null != commonProp) && (!commonProp.isEmpty())) {
            copyProperties(mSpecialProperties, commonProp);
        }
        if ((null != map) && (!map.isEmpty())) {
            copyProperties(mSpecialProperties, map);
        }
    }


    /**
     * Walks the entries in TreeMap key order and returns true whether or not any key was
     * recognised.
     */
    public synchronized boolean parserProperty(TreeMap<String, String> map) {
        if ((map == null) || map.isEmpty()) {
            return true;
        } else {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                parserProperty(entry.getKey(), entry.getValue());
            }
            return true;
        }
    }

    protected synchronized void preParserProp(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        clearParserProp();
        // The pre-parser is created again on each parse; if a subclass leaves it null, the plain
        // merge is used instead.
        newPreParser();
        if (mPreParser == null) {
            merge(map, commonProp);
            return;
        }
        mPreParser.preProps(map, commonProp, mSpecialProperties, mLowerCommonProperties);
    }


}
