/*
 * Shows only those child grids whose InputModeSet contains the current input mode. setData builds
 * the children from the SelectorData through the root's obtainChildGrid and registers for mode
 * changes, and each onInputModeChange then attaches or detaches children on that root to match the
 * new mode.
 */
package com.evnotec.inputmethod.newui.view.display;

import android.content.Context;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.SelectorData;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.entity.state.interfaces.OnInputModeChangeListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class Selector implements OnInputModeChangeListener {

    private List<SelectorContentObj> contentObjs = new ArrayList<>();

    private Grid grid;

    public Selector(Context context,
                    OnActionDespatchListener mOnActionListener,
                    OnViewFocusChangeListener mOnViewFocusChangeListener) {

    }

    /**
     * A null set places no restriction, so such a child is attached under every mode.
     */
    private boolean matchesInputMode(InputModeSet mode, InputMode current) {

        if (mode == null) {
            return true;
        }

        return mode.contain(current);
    }

    @Override
    public void onInputModeChange(EnumSet<InputModeType> changed,
                                  InputMode mode, boolean userInteraction) {
        // Only mode decides; changed and userInteraction are not read. Before setData the list is
        // empty, so the null root is never touched. An attached child whose set lacks the new mode
        // is removed, an unattached one whose set holds it is added, and the rest are left alone,
        // so no child is added twice.
        for (SelectorContentObj contentObj : contentObjs) {
            Grid content = contentObj.grid;
            InputModeSet inputModeSet = content.getInputModeSet();
            if (contentObj.attached && !matchesInputMode(inputModeSet, mode)) {
                grid.removeChildGrid(content);
                contentObj.attached = false;
            } else if (!contentObj.attached && matchesInputMode(inputModeSet, mode)) {
                grid.addChildGrid(content);
                contentObj.attached = true;
            }
        }
    }

    /**
     * Children start detached and nothing is added before the first mode change. A repeat call
     * adds this as a listener again and removes grids still attached to the old root before
     * clearing the list.
     */
    public void setData(SelectorData selector,
                        InputModeCommunicant ic,
                        Grid root,
                        boolean isSkbWithCandidate) {
        if (ic != null) {
            ic.addInputModeChangeListener(this);
        }
        // Must run before root replaces grid, since attached children belong to the old root.
        for (SelectorContentObj contentObj : contentObjs) {
            if (contentObj.attached) {
                grid.removeChildGrid(contentObj.grid);
                contentObj.attached = false;
            }
        }
        this.grid = root;
        contentObjs.clear();
        // selector must be non-null, and root must be non-null whenever the data set is non-empty,
        // as it is dereferenced once per item.
        for (BaseData data : selector.getDataSet()) {
            SelectorContentObj contentObj = new SelectorContentObj();
            contentObj.grid = grid.obtainChildGrid(data, isSkbWithCandidate);
            contentObj.attached = false;
            contentObjs.add(contentObj);
        }
    }

    /**
     * Pairs a child grid with whether it is currently added to the root.
     */
    class SelectorContentObj {
        Grid grid;
        boolean attached;
    }
}
