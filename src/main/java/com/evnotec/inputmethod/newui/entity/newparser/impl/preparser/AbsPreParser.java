/*
 * Splits a flat property map into common and special maps. preProps first expands template
 * references through the shared IParserSet, then adds fallback values for keys still missing, then
 * assignProps routes keys by the tag lists that subclasses supply. Without a parser set there is
 * no expansion and no routing, and everything is copied into commonProps.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.preparser;

import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IPreDecompParser;

import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public abstract class AbsPreParser implements IPreDecompParser {
	/**
	 * Source of template properties; when null, preProps skips expansion and tag routing.
	 */
	protected IParserSet mParserSet;

	public AbsPreParser(IParserSet iParserSet) {
		this.mParserSet = iParserSet;
	}

	protected abstract String[] getBothTags();

	protected abstract String[] getCommonTags();

	protected abstract String[] getSpecialTags();

	/**
	 * Expands each level key in array order; a null or empty key list leaves target unchanged.
	 */
	private void coverKeys(TreeMap<String, String> target,
			CoverPattern coverPattern, String[] keys) {
		if ((keys != null) && (keys.length != 0))
			for (String targetKey : keys)
				expandLevelProp(target, coverPattern, targetKey);
	}

	// Replaces a template reference with the referenced properties, repeating while the merged properties name another template
	private void expandLevelProp(TreeMap<String, String> properties,
			CoverPattern pattern, String propName) {
		TreeMap sonProperties;
		if (!isHasLevelProp(properties, propName))
			return;
		sonProperties = getSonProperties(properties.get(propName));
		// The reference is removed before merging so that a template's own reference to the next
		// template is picked up on the next pass, e.g. item {TEMPLATE=A, X=1} with A={X=2, Y=3,
		// TEMPLATE=B} becomes {X=1, Y=3, TEMPLATE=B}, then B is expanded.
		properties.remove(propName);
		// A missing or empty template ends the expansion with only the reference removed.
		if ((sonProperties == null) || (sonProperties.isEmpty()))
			return;
		mergeProps(properties, sonProperties, pattern);
		expandLevelProp(properties, pattern, propName);
	}

	private void copyProps(TreeMap<String, String> target,
			TreeMap<String, String> source) {
		Set<Entry<String, String>> othersEntry = source.entrySet();
		for (Entry<String, String> entry : othersEntry) {
			target.put(entry.getKey(), entry.getValue());
		}

	}

	private void copyToBoth(TreeMap<String, String> target1,
			TreeMap<String, String> target2, TreeMap<String, String> source) {
		Set<Entry<String, String>> othersEntry = source.entrySet();
		for (Entry<String, String> entry : othersEntry) {
			target1.put(entry.getKey(), entry.getValue());
			target2.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Returns a new map holding only those tags that have a non-null value in source; source is
	 * not changed.
	 */
	private TreeMap<String, String> extractProps(
			TreeMap<String, String> source, String[] filterTags) {
		TreeMap commonProps = new TreeMap();
		for (String tag : filterTags) {
			if (source.get(tag) == null)
				continue;
			commonProps.put(tag, source.get(tag));
		}
		return commonProps;
	}

	/**
	 * Copies each listed tag found in target into the map named source, and removes it from target
	 * when isRemove is true.
	 */
	private void transferTagProps(TreeMap<String, String> target,
			TreeMap<String, String> source, String[] tags, boolean isRemove) {
		for (String tag : tags) {
			String prop = (String) target.get(tag);
			if (prop == null)
				continue;
			source.put(tag, prop);
			if (isRemove)
				target.remove(tag);
		}
	}

	/**
	 * Default level keys; subclasses may return more, and each is expanded in turn.
	 */
	public String[] getLevelProps() {
		return new String[] { "TEMPLATE" };
	}

	protected TreeMap<String, String> getSonProperties(String name) {
		return this.mParserSet.getParserProperties(name);
	}

	protected boolean isHasLevelProp(TreeMap<String, String> properties,
			String propName) {
		return properties.get(propName) != null;
	}

	protected boolean isHasMarkTag(Properties properties, String markTag) {
		if (markTag == null)
			return false;
		return properties.get(markTag) != null;
	}

	/**
	 * A key missing from target always takes the source value; for a key already present, DOWN_UP
	 * keeps the target value and any other pattern replaces it.
	 */
	private void mergeProps(TreeMap<String, String> target,
			TreeMap<String, String> source, CoverPattern coverPattern) {
		for (Entry<String, String> entry : source.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (target.get(key) == null)
				target.put(key, value);
			else if (coverPattern == CoverPattern.DOWN_UP)
				continue;
			target.put(key, value);
		}
	}

	public void preProps(TreeMap<String, String> properties,
			TreeMap<String, String> fallbackProps,
			TreeMap<String, String> commonProps,
			TreeMap<String, String> specialProps) {
		TreeMap tempProps;
		// Both output maps must be supplied; a null one throws before anything is written.
		if ((specialProps == null) || (commonProps == null)) {
			throw new NullPointerException(
					"lowerCommonProp and specailProp is not null");
		}
		// Without a parser set, later copies win, so a key in both properties and fallbackProps
		// keeps the properties value.
		if (this.mParserSet == null) {
			if ((fallbackProps != null) && (!(fallbackProps.isEmpty())))
				copyProps(commonProps, fallbackProps);
			if ((properties != null) && (!(properties.isEmpty())))
				copyProps(commonProps, properties);
			return;
		}
		// Expansion works on a copy, so the caller's properties map is never changed.
		if ((properties != null) && (!(properties.isEmpty())))
			tempProps = new TreeMap(properties);
		else
			tempProps = new TreeMap();
		// Templates are expanded before fallbacks are merged, so a template value beats a fallback
		// value for the same key.
		coverKeys(tempProps, CoverPattern.DOWN_UP, getLevelProps());
		// fallbackProps only adds keys that are still missing after template expansion.
		if ((fallbackProps != null) && (!(fallbackProps.isEmpty())))
			mergeProps(tempProps, fallbackProps, CoverPattern.DOWN_UP);
		assignProps(tempProps, commonProps, specialProps);
	}

	/**
	 * Picks one of four routings according to which tag lists are non-empty; a null or empty list
	 * counts as absent.
	 */
	protected void assignProps(TreeMap<String, String> properties,
			TreeMap<String, String> commonProps,
			TreeMap<String, String> specialProps) {
		boolean hasCommon = false;
		boolean hasSpecial = false;
		String[] commonTags = getCommonTags();
		if ((commonTags != null) && (commonTags.length > 0))
			hasCommon = true;
		String[] specialTags = getSpecialTags();
		if ((specialTags != null) && (specialTags.length > 0))
			hasSpecial = true;
		String[] bothTags = getBothTags();
		boolean hasBoth = false;
		if ((bothTags != null) && (bothTags.length > 0))
			hasBoth = true;
		// With no common or special tags, every key goes to commonProps and any both-tags are also
		// copied into specialProps.
		if ((!(hasCommon)) && (!(hasSpecial))) {
			copyProps(commonProps, properties);
			if (hasBoth)
				transferTagProps(properties, specialProps, bothTags, false);
		} else if ((hasCommon) && (hasSpecial)) {
			transferTagProps(properties, specialProps, commonTags, false);
			transferTagProps(properties, commonProps, specialTags, false);
			if (hasBoth) {
				transferTagProps(properties, specialProps, bothTags, false);
				transferTagProps(properties, commonProps, bothTags, false);
			}
		} else if ((hasCommon) && (!(hasSpecial))) {
			// Both-tag values are captured before the removing transfer so they can be written to
			// both maps after it.
			TreeMap commonProp = null;
			if (hasBoth)
				commonProp = extractProps(properties, bothTags);
			transferTagProps(properties, specialProps, commonTags, true);
			copyProps(commonProps, properties);
			if ((hasBoth) && (commonProp != null) && (!(commonProp.isEmpty())))
				copyToBoth(specialProps, commonProps, commonProp);
		} else {
			// Listed tags are moved out of properties before the rest is copied, so each key lands
			// in only one output map.
			transferTagProps(properties, commonProps, specialTags, true);
			copyProps(specialProps, properties);
		}
	}

	/**
	 * Sets how mergeProps treats a key the target already has; this class only ever passes
	 * DOWN_UP.
	 */
	protected static enum CoverPattern {
		UP_DOWM, DOWN_UP;
	}
}
