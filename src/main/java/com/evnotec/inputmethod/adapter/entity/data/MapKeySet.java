package com.evnotec.inputmethod.adapter.entity.data;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 
 * @function 一个键码、扫描码或动作对应的映射集合
 * @categories 适配器实体
 * 
 */
public class MapKeySet {

	/** 附加键 */
	private String extraKey;
	/** Kept in parse order: HKAdapterData takes the first entry that matches. */
	private final Set<MapKey> mapKeySet = new LinkedHashSet<>();

	public void setExtraKey(String extraKey) {
		this.extraKey = extraKey;
	}

	public void addMapKey(MapKey mapKey) {
		mapKeySet.add(mapKey);
	}

	public Set<MapKey> getMapKeySet() {
		return mapKeySet;
	}
}
