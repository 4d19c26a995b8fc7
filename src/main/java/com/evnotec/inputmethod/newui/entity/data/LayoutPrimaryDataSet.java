/*
 * Indexes LayoutPrimaryData by tag in a TreeMap created on the first add, so lookups and the
 * values view both follow tag order.
 */
package com.evnotec.inputmethod.newui.entity.data;

import java.util.Collection;
import java.util.TreeMap;

public class LayoutPrimaryDataSet {
    private TreeMap<String, LayoutPrimaryData> primaryDataMap;

    public void addLayoutPrimaryData(LayoutPrimaryData primaryData) {
        if (primaryData == null) {
            return;
        }

        if (primaryDataMap == null) {
            primaryDataMap = new TreeMap<String, LayoutPrimaryData>();
        }
        // A second entry with the same tag replaces the first.
        primaryDataMap.put(primaryData.getTag(), primaryData);
    }

    public LayoutPrimaryData getLayoutPrimaryData(String tag) {
        if (primaryDataMap == null) {
            return null;
        }
        return primaryDataMap.get(tag);
    }

    /**
     * Null until something has been added; after that, the live values view of the map.
     */
    public Collection<LayoutPrimaryData> getLayoutPrimaryDatas() {
        return primaryDataMap == null ? null : primaryDataMap.values();
    }
}
