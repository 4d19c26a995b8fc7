/*
 * Caches parsed values in two pools, and the isAttachs flag picks which one to use. Each pool maps
 * an int index to a sorted map from string key to value. setData creates the pool and the
 * per-index map on first use. getData returns null for any missing pool, index or key, and
 * clearCache empties one or both pools.
 */
package com.evnotec.inputmethod.newui.entity.newparser.pool;

import android.util.SparseArray;

import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserPool;

import java.util.TreeMap;

/**
 * 布局文件解析中已经加载成功的数据池
 */
public abstract class AbsParserDataPool implements IParserPool{
	/**
	 * This pool is used when isAttachs is true, and normalPool holds the rest; each stays null
	 * until the first setData call for its side.
	 */
	private SparseArray<TreeMap<String, Object>> flaggedPool;
	private SparseArray<TreeMap<String, Object>> normalPool;
	@Override
	public void clearCache() {
		if (null != flaggedPool) {
			flaggedPool.clear();
		}
		if (null != normalPool) {
			normalPool.clear();
		}
	}

	@Override
	public Object getData(int index, String sKey, boolean isAttachs) {
		Object o = null;
		if (isAttachs) {
			if (null == flaggedPool) {
				return null;
			}
			// A missing or empty map for this index gives null, the same result as an absent key.
			TreeMap<String, Object> mp = flaggedPool.get(index);
			if (null == mp || mp.isEmpty()) {
				return null;
			}
			o = mp.get(sKey);
		} else {
			if (null == normalPool) {
				return null;
			}
			TreeMap<String, Object> mp = normalPool.get(index);
			if (null == mp || mp.isEmpty()) {
				return null;
			}
			o = mp.get(sKey);
		}
		return o;
	}

	@Override
	public void clearCache(boolean isAttachs) {
		if (isAttachs) {
			if (null != flaggedPool) {
				flaggedPool.clear();
				return;
			}
		}
		if (null != normalPool) {
			normalPool.clear();
		}
	}

	@Override
	public void setData(int index, String sKey, Object value, boolean isAttachs) {
		if (isAttachs) {
			if (null == flaggedPool) {
				flaggedPool = new SparseArray<TreeMap<String, Object>>();
			}
			TreeMap<String, Object> mp = null;
			if (null != flaggedPool.get(index)) {
				mp = flaggedPool.get(index);
			} else {
				mp = new TreeMap<String, Object>();
			}
			mp.put(sKey, value);
			// Putting the map back is what stores a newly created map; for an existing map it
			// replaces the entry with the same object.
			flaggedPool.put(index, mp);
		} else {
			if (null == normalPool) {
				normalPool = new SparseArray<TreeMap<String, Object>>();
			}
			TreeMap<String, Object> mp = null;
			if (null != normalPool.get(index)) {
				mp = normalPool.get(index);
			} else {
				mp = new TreeMap<String, Object>();
			}
			mp.put(sKey, value);
			normalPool.put(index, mp);
		}
	}

}
