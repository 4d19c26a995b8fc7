/*
 * Collects configuration for the keyboard's layouts: the names of all layouts, lists of switch and
 * slip layout sets, the slip direction, and an input mode per edit type. The three lists are
 * created empty in the constructor and are returned by reference, so callers can change them
 * directly. The edit-type map is created on the first set.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.util.SparseArray;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.ArrayList;

/**
 * 输入布局、切换布局和滑动布局的配置信息
 */
public class ConfigInfo {
    // 所有布局名称集合
    private ArrayList<String> totalLayoutSet;

    // 切换层布局集合
    private ArrayList<LayoutSet> switchLayoutSet;

    // 滑动层布局集合
    private ArrayList<LayoutSet> slipLayoutSet;

    // 当前滑动层布局集合的滑动方式
    private AreaData.SlipType slipType = AreaData.SlipType.NONE;

    /**
     * 与Edit类型关联下的输入模式
     */
    private SparseArray<InputModeSet> editMatchedModeSet;

    public ConfigInfo() {
        totalLayoutSet = new ArrayList<String>();
        switchLayoutSet = new ArrayList<LayoutSet>();
        slipLayoutSet = new ArrayList<LayoutSet>();
    }

    public void addSlipLayoutSet(LayoutSet layoutSet) {
        slipLayoutSet.add(layoutSet);
    }

    public void addSwitchLayout(LayoutSet layoutSet) {
        switchLayoutSet.add(layoutSet);
    }

    public void addTotalLayoutName(String name) {
        totalLayoutSet.add(name);
    }

    public InputModeSet getEditMatchedMode(int editType) {
        // Returns null both when no mode was ever set and when editType has no entry.
        if (editMatchedModeSet == null) {
            return null;
        } else {
            return editMatchedModeSet.get(editType);
        }
    }

    public ArrayList<LayoutSet> getSlipLayoutSet() {
        return slipLayoutSet;
    }

    public AreaData.SlipType getSlipType() {
        return slipType;
    }

    public ArrayList<LayoutSet> getSwitchLayoutSet() {
        return switchLayoutSet;
    }

    public ArrayList<String> getTotalLayoutSet() {
        return totalLayoutSet;
    }

    /**
     * A later call for the same editType replaces the earlier mode.
     */
    public void setEditMatchedModeSet(int editType, InputModeSet inputMode) {
        if (editMatchedModeSet == null) {
            editMatchedModeSet = new SparseArray<InputModeSet>();
        }
        editMatchedModeSet.put(editType, inputMode);
    }

    public void setSlipType(int type) {
        // 0 maps to NONE, 1 to LEFT_RIGHT and 2 to UP_DOWN; any other value also gives NONE rather
        // than an error.
        switch (type) {
            case 0:
                slipType = AreaData.SlipType.NONE;
                break;
            case 1:
                slipType = AreaData.SlipType.LEFT_RIGHT;
                break;
            case 2:
                slipType = AreaData.SlipType.UP_DOWN;
                break;
            default:
                slipType = AreaData.SlipType.NONE;
        }
    }
}
