/*
 * Holds a flat list of child layout items and acts as a grouping container that is not itself a
 * real view. During loading, loadChild splits the children into groups whose input-mode sets are
 * equal and hands each group to layoutChild in turn. getChilds instead filters the same list down
 * to the children visible in one input mode. A child whose mode set is null counts as visible in
 * every mode and is laid out alone.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.ArrayList;

public class SelectorData extends BaseData {
	private AreaData.LayoutType layoutType = AreaData.LayoutType.VERTICAL;
	
	private ArrayList<BaseData> children;

	public SelectorData() {
	}

	/**
	 * Lays out the children in groups that share the same input mode set.
	 */
	@Override
	protected boolean loadChild(boolean preview, InputMode state,
			float previewRatio, float zoomRatio) {
		if (this.children == null) {
			return false;
		}

		if (this.children.size() == 0) {
			return false;
		}

		// Works on a copy so grouped children can be removed without touching the stored list.
		// Example: children A(set X), B(null), C(X) give two passes, first [A, C], then [B], each
		// keeping list order.
		ArrayList<BaseData> remaining = new ArrayList<BaseData>(this.children);
		ArrayList<BaseData> kset = new ArrayList<BaseData>();

		while (remaining.size()>0) {

			BaseData key = remaining.get(0);
			kset.add(key);

			InputModeSet ims = key.getInputModeSet();

			// When the group's first child has a null set, the group holds only that child.
			if (ims != null) {

				for (int j = 1; j < remaining.size(); j++) {

					BaseData other = remaining.get(j);
					InputModeSet otherIms = other.getInputModeSet();

					if (ims.equals(otherIms)) {
						kset.add(other);

					}

				}
			}
			
			for (BaseData cd : kset) {

				remaining.remove(cd);
			}

			this.layoutChild(preview, state, kset, zoomRatio, previewRatio);
			
			kset.clear();
		}


		return true;
	}

	@Override
	protected boolean isRealView() {
		return false;
	}

	@Override
	public InputModeSet getInputModeSet() {
		return null;
	}

	@Override
	public ArrayList<BaseData> getChilds(InputMode inputMode) {
		return this.getDataSetForMode(inputMode);
	}
	
	/**
	 * Including all child data
	 * */
	public void addData(BaseData data) {
		if (data == null) {
			return;
		}

		if (this.children == null) {
			this.children = new ArrayList<BaseData>();
		}

		this.children.add(data);
	}

	public void setLayoutType(AreaData.LayoutType layoutType) {
		this.layoutType = layoutType;
	}

	@Override
	public AreaData.LayoutType getLayoutType() {
		return this.layoutType;
	}

	@Override
	protected boolean fillParent() {
		return true;
	}
	
	/**
	 * Replaces the copied list with a new list of cloned children, so the copy does not share
	 * child objects with this selector; a null list stays null.
	 */
	@Override
	public SelectorData clone() {
		SelectorData kd = (SelectorData) super.clone();
		
		if (kd == null) {
			return null;
		}
		
		if (this.children != null) {
			ArrayList<BaseData> newtmps = new ArrayList<BaseData>();
			
			for (BaseData kkd : this.children) {
				BaseData kkkd = kkd.clone();
				newtmps.add(kkkd);
			}
			
			kd.children = newtmps;
		}
		
		return kd;
	}

	@Override
	protected void loadImage(boolean preview) {
	}
	
	public void setKeySet(ArrayList<BaseData> keys) {
		this.children = keys;
	}
	
	/**
	 * Including all child data
	 * */
	public ArrayList<BaseData> getDataSet() {
		return this.children;
	}
	
	public void setData(ArrayList<BaseData> keys) {
		if(keys == null) return;
		
		this.children = keys;
	}
	
	/**
	 * Returns null when no child was ever added, otherwise a new list, possibly empty, of the
	 * children whose mode set is null or contains the given mode.
	 */
	public ArrayList<BaseData> getDataSetForMode(InputMode state) {
		if (this.children == null) {
			return null;
		}

		ArrayList<BaseData> temp = new ArrayList<BaseData>();

		for (BaseData cd : this.children) {
			if (cd.getInputModeSet() == null || cd.getInputModeSet().contain(state)) {
				temp.add(cd);
			}
		}

		return temp;
	}
}
