/*
 * Splits the listener's candidate words into pages of keys on a single row, loading more words
 * when the loaded ones run out, and supports paging and key-focus navigation. showPage lays out
 * pages through calculatePage, which measures keys built by initKey from the listener's content
 * and type, positions them, and reports each page end through setCandidatePageEnd. mPageEnd,
 * mPageNo and mKeys are shared by layout, paging and focus code. setData must supply the key
 * template before any layout. clear and notifyContentDataChanged empty the page ends and set the
 * page to -1 before page 0 is shown again.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.DataContentType;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.CellKeyData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyData;
import com.evnotec.inputmethod.newui.entity.data.ScriptKeyData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.data.SubKeyData;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.interfaces.FocusTarget;
import com.evnotec.inputmethod.newui.view.display.interfaces.IPageArea;
import com.evnotec.inputmethod.newui.view.display.interfaces.IPageView;
import com.evnotec.inputmethod.newui.view.skin.SkinImageManager;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.newui.view.skin.SkinMeasure;
import com.evnotec.inputmethod.process.Environment;

import java.util.ArrayList;
import java.util.List;

public class CandidateArea extends NormalArea implements IPageArea {

    /**
     * Free-space fraction below which a page's leftover width is spread over its keys; with remain
     * 300 and sumwidth 250, 50/300 ≈ 0.17 < 0.3, so the 50 pixels are shared out.
     */
    protected static final float DIVIDE_RATIO = 0.3f;

    /**
     * Index of the shown page; -1 after clear, and wrapped into range by showPage when pages
     * circulate.
     */
    protected int mPageNo;

    /**
     * Template for new keys, cloned once per key; taken from the area data in setData, and
     * calculatePage lays out nothing while it is null.
     */
    protected KeyData mKeyData;

    /**
     * Each entry is the exclusive end index of a page, appended in page order.
     * Page i starts at entry i-1, or at 0 for page 0. Only clear() removes entries.
     */
    protected List<Integer> mPageEnd = new ArrayList<Integer>();

    /**
     * Scale applied to the key minimum width to get the smallest width of a page's first
     * candidate, e.g. 50 becomes 60.
     */
    protected static final float FIRST_ITEM_WIDTH_SCALEUP = 1.2f;

    protected static final int MAX_CAND_WORD_COUNT = 10;

    protected static final int MAX_CAND_WORD_COUNT_FOR_PAD = 12;

    public CandidateArea(Context context, OnActionDespatchListener actionDespatchListener, OnViewFocusChangeListener focusChangeListener) {
        super(context, actionDespatchListener, focusChangeListener);
    }

    /**
     * Page cap: 10 with a hardware keyboard or on a phone, 12 otherwise.
     */
    private int getCandidatesPerPage() {
        return Environment.getInstance().hasHardKeyboard() ? MAX_CAND_WORD_COUNT : SkinManager.getInstance().isAndroidPhone() ? MAX_CAND_WORD_COUNT
                : MAX_CAND_WORD_COUNT_FOR_PAD;
    }

    /**
     * Asks the listener to load words past endIndex; callers read getTotalKeyCount again
     * afterwards because the count may have grown.
     */
    protected boolean checkMore(int endIndex) {
        return mActionDespatchListener.checkHasMoreCandidateWord(endIndex);
    }

    /**
     * Lays out pages until the last recorded end reaches the current total, which may grow during
     * layout as more words are loaded.
     */
    protected void calculateAllPage() {
        if (getTotalKeyCount() > 0) {
            for (int i = 0; mPageEnd.isEmpty() || mPageEnd.get(mPageEnd.size() - 1) < getTotalKeyCount(); i++) {
                calculatePage(i);
            }
        }
    }

    /**
     * Lays out the pages up to the given one and records where each page ends.
     */
    protected boolean calculatePage(int pageNO) {
        // A page that is already laid out is not measured again; only its end is reported again.
        if (pageNO < mPageEnd.size()) {
            int endIndex = mPageEnd.get(pageNO);
            setCandidatePageEnd(pageNO, endIndex);
            return true;
        } else if (mAreaData == null || mActionDespatchListener == null || mKeyData == null) {
            return false;
        }

        DimensData areaDimens = mAreaData.getDimens();
        float measuresize = areaDimens.getWidth();

        Rect padding = areaDimens.getPadding();
        int paddingleft = 0;
        int paddingright = 0;
        int paddingtop = 0;
        int paddingbottom = 0;
        if (padding != null) {
            paddingleft = padding.left;
            paddingright = padding.right;
            paddingtop = padding.top;
            paddingbottom = padding.bottom;
        }
        // Usable width; with no padding this is the whole area width.
        float remain = measuresize - paddingleft - paddingright;

        if (remain <= 0 || getTotalKeyCount() == 0) {
            return false;
        }

        // Pages are built in order from the first unrecorded one, because each page starts at the
        // previous page's end.
        int startPage = mPageEnd.size();
        // the first candidate of a page is at least this wide
        float firstItemWidth = mKeyData.getDimens().getMinWidth();
        if (isSupportFirstItemEnlarge()) {
            firstItemWidth = firstItemWidth * FIRST_ITEM_WIDTH_SCALEUP;
        }
        float supDividewidth = 0.0f;
        // The divider width is counted after every candidate, including the last one on a page.
        DimensData dividerDimens = getDividerDimens(0);
        if (dividerDimens != null) {
            supDividewidth = dividerDimens.getWidth();
        }

        int allKeyCount = getTotalKeyCount();
        if (allKeyCount <= 0) {
            return false;
        }

        for (int i = startPage; i <= pageNO; i++) {
            int startIndex = 0;
            if (i > 0) {
                startIndex = mPageEnd.get(i - 1);
            }

            // The page holds at most the cap, counted from its start.
            int limit = startIndex + getCandidatesPerPage();
            int maxIndex = Math.min(allKeyCount, limit);
            float sumwidth = 0;
            // take as many candidates as fit into the available width
            int endIndex = startIndex;
            while (endIndex < maxIndex) {
                // With a null bound initKey measures the key to its content, and it creates keys
                // as the index grows.
                DimensData keyDimens = initKey(endIndex, null).getDimens();
                float width = keyDimens.getWidth();
                if (endIndex == startIndex) {
                    width = firstItemWidth > width ? firstItemWidth : width;
                }
                // Example with remain 300, first width enlarged to 60, next widths 80 and 90,
                // divider 2 and no margins: sums 62, 144, 236; a fourth key of 70 gives 308 > 300,
                // so the page ends at 3 keys.
                float newWidth = sumwidth + width + supDividewidth;
                if (keyDimens.getMargin() != null) {
                    newWidth += keyDimens.getMargin().left + keyDimens.getMargin().right;
                }
                if (newWidth > remain) {
                    break;
                }
                // all loaded candidates are used, try to load more
                if (++endIndex >= allKeyCount && checkMore(allKeyCount)) {
                    allKeyCount = getTotalKeyCount();
                    maxIndex = Math.min(allKeyCount, limit);
                }
                sumwidth = newWidth;
            }
            // the free space is spread over the keys, except on a last page that leaves much of it
            boolean append = (remain - sumwidth) / remain < DIVIDE_RATIO || endIndex < getTotalKeyCount();
            int count = endIndex - startIndex;
            if (count > 0) {
                mPageEnd.add(endIndex);
                // The gap widens each key on its right side, so keys stay packed from the left
                // padding.
                float gap = append ? ((remain - sumwidth) / (count)) : 0;
                float left = paddingleft;
                float top = paddingtop;
                float bottom = areaDimens.getHeight() - paddingbottom;
                for (int j = startIndex; j < endIndex; j++) {
                    float right = left;
                    Key key = mKeys.get(j);
                    DimensData keydimens = key.getDimens();
                    float currentwidth = keydimens.getWidth();
                    if (j == startIndex) {
                        currentwidth = firstItemWidth > keydimens.getWidth() ? firstItemWidth : keydimens.getWidth();
                    }
                    float nextleft = 0;
                    float nextright = 0;
                    if (keydimens.getMargin() != null) {
                        nextleft = keydimens.getMargin().left;
                        nextright = keydimens.getMargin().right;
                    }
                    // The right edge includes the left margin, the width and the gap; the next key
                    // starts after this key's right margin and one divider.
                    right = right + nextleft + currentwidth + gap;
                    key.setBound(left + nextleft, top, right, bottom);
                    left = right + nextright + supDividewidth;
                }

            } else {
                // a single candidate too wide for the area gets a page of its own
                endIndex = startIndex + 1;
                // The oversized key is stretched over the whole usable width inside its margins,
                // whatever its measured width.
                mPageEnd.add(endIndex);
                Key key = mKeys.get(startIndex);
                float nextleft = 0;
                float nextright = 0;
                if (key.getDimens().getMargin() != null) {
                    nextleft = key.getDimens().getMargin().left;
                    nextright = key.getDimens().getMargin().right;
                }
                float left = nextleft + paddingleft;
                float right = paddingleft + remain - nextright;
                key.setBound(left, paddingtop, right, areaDimens.getHeight() - paddingbottom);
            }
            // Each newly laid-out page end is passed to the listener.
            setCandidatePageEnd(i, endIndex);
        }
        return true;
    }

    @Override
    protected void createAreaView() {
        // The view is later cast to IPageView for paging, animation and data binding.
        mAreaView = new PageAreaView(mContext);

    }

    /**
     * An index past the loaded words triggers one load request; null is returned for a negative
     * index or one still out of range.
     */
    protected String getCandidateWordContent(int index) {
        if (index < 0) {
            return null;
        }
        if (index >= getTotalKeyCount()) {
            checkMore(getTotalKeyCount());
        }
        String result = null;
        if (index < getTotalKeyCount()) {
            result = mActionDespatchListener.getCandidateWordContent(index);
        }
        return result;
    }

    /**
     * Same lookup as the content getter, with 0 in place of null for out-of-range indexes.
     */
    protected int getCandidateWordType(int index) {
        if (index < 0)
            return 0;
        if (index >= getTotalKeyCount()) {
            checkMore(getTotalKeyCount());
        }
        int result = 0;
        if (index < getTotalKeyCount()) {
            result = mActionDespatchListener.getCandidateWordType(index);
        }
        return result;
    }

    @Override
    public DimensData getDividerDimens(int index) {
        StyleData divider = mAreaData.getSeparatorStyleData();
        DimensData dimens = mAreaData.getSeparatorDimensData();
        if (divider != null && dimens != null) {
            if (dimens.getWidth() <= 0) {
                if (divider.getImage() != null) {
                    dimens.setWidth(divider.getImage().getIntrinsicWidth());
                } else if (divider.getBgColor() != Color.TRANSPARENT) {
                    dimens.setWidth(1);
                }
            }
            if (dimens.getHeight() <= 0) {
                DimensData supperDimens = getDimens();
                Rect paddings = supperDimens.getPadding();
                int top = 0;
                int bottomPadding = 0;
                if (paddings != null) {
                    top = paddings.top;
                    bottomPadding = paddings.bottom;
                }
                dimens.setHeight(supperDimens.getHeight() - top - bottomPadding);
            }
        }
        return dimens;
    }

    @Override
    public int getKeyCount(int row) {
        // The row is passed through; the count comes from the current page.
        return getKeyCount(row, this.mPageNo);
    }

    @Override
    public int getKeyEndIndex() {
        return getPageEnd(mPageNo);
    }

    @Override
    public int getKeyStartIndex() {
        return getPageStart(mPageNo);
    }

    @Override
    public StyleData getDividerStyle(int row) {
        return mAreaData.getSeparatorStyleData();
    }

    /**
     * Returns -1 for a negative page or one not yet laid out.
     */
    @Override
    public int getPageEnd(int currentPage) {
        if (currentPage < 0 || mPageEnd.size() == 0 || currentPage >= mPageEnd.size()) {
            return -1;
        }
        return mPageEnd.get(currentPage);
    }

    /**
     * Page 0 starts at 0; a page equal to the recorded count starts at the last end, so the next
     * unbuilt page has a start. With ends [5, 9], page 1 starts at 5, page 2 at 9 and page 3 gives
     * -1.
     */
    @Override
    public int getPageStart(int currentPage) {
        if (currentPage < 0) {
            return -1;
        }

        if (currentPage == 0) {
            return 0;
        } else if (mPageEnd.size() == 0) {
            return 0;
        } else if (currentPage > mPageEnd.size()) {
            return -1;
        } else {
            return mPageEnd.get(currentPage - 1);
        }

    }

    @Override
    public int getRowCount() {
        return getRowCount(this.mPageNo);
    }

    @Override
    public int getTotalKeyCount() {
        // Read live from the listener, so it can grow after checkMore.
        return mActionDespatchListener.getCandidateWordCount();
    }

    /**
     * Reuses the key at index after resetting it, or appends a new one built from a clone of the
     * template, then fills it with the word at index.
     */
    protected Key initKey(int index, RectF bound) {
        Key key;
        if (index < mKeys.size()) {
            key = mKeys.get(index);
            key.reset();
        } else {
            key = new Key(mContext, this, mActionDespatchListener, mFocusChangeListener);
            key.setKeyData(mKeyData.clone(), this.mLandScape);
            mKeys.add(key);
        }
        KeyData keyData = key.getKeyData();
        String text = getCandidateWordContent(index);
        int wordType = getCandidateWordType(index);
        CellKeyData supper = keyData.getDefaultSuperscriptData();
        // A word type with its lowest bit set shows the contact superscript; otherwise an existing
        // superscript is hidden.
        if (isContactResult(wordType)) {
            initSuperscript(keyData, 1);
        } else if (supper != null) {
            supper.setVisibility(false);
        }

        // A key with text keeps its index and can be focused; without text it gets index -1 and
        // the other response type.
        if (text != null) {
            keyData.setText(text);
            key.setIndex(index);
            int type = getKeyFunctionType();
            // contact predictions get their own sub key code and function type
            boolean shouldRequest = isContactPredict(wordType);
            SubKeyData subKeyData = keyData.getDefaultSubKeyData();
            if (subKeyData != null) {
                if (shouldRequest) {
                    subKeyData.setCode(KeyCode.KEYCODE_CONTACT_INSERT);
                    type = 1;
                } else {
                    subKeyData.setCode(0);
                }
            }
            key.setFunctionType(type);
            key.setResponseType(256);
            key.setSupportFocus(isSupportFocus());
            key.setSelectable(isSelectable());
        } else {
            keyData.setText(null);
            keyData.setImage(null);
            key.setIndex(-1);
            key.setResponseType(512);
            key.setFunctionType(1);
        }
        // Without a bound the key measures itself, and calculatePage reads that measured width.
        if (bound != null) {
            key.setBound(bound.left, bound.top, bound.right, bound.bottom);
        } else {
            key.measure(-1, -1);
        }
        return key;
    }

    /**
     * Creates the superscript and its foreground style when they are missing. A transparent text
     * colour is replaced by the template sub key's text colour, or black. The contact image is
     * shown only for wordType 1; any other value leaves the superscript hidden.
     */
    protected void initSuperscript(KeyData keyData, int wordType) {
        ScriptKeyData supper = keyData.getDefaultSuperscriptData();
        if (supper == null) {
            supper = new ScriptKeyData();
            supper.setGravity(272);
            keyData.addScriptKeyData(supper);
        }
        StyleData style = supper.getDefaultForegroundStyle();
        if (style == null) {
            style = new StyleData();
            supper.addForegroundStyle(1, style);
        }

        style.getTextSize();

        if (style.getTextColor() == Color.TRANSPARENT) {
            CellKeyData subKeyData = mKeyData.getDefaultSubKeyData();
            style.setTextColor((subKeyData != null && subKeyData.getDefaultForegroundStyle() != null) ? subKeyData.getDefaultForegroundStyle().getTextColor()
                    : Color.BLACK);
        }
        if (supper.getDimens() == null) {
            supper.setDimens(new DimensData());
        }
        supper.setVisibility(true);
        if (wordType == 1) {
            supper.setForegroundImage(SkinImageManager.getInstance().getContactImage());
        } else {
            supper.setVisibility(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean pageBackward(boolean animation) {
        boolean canBackward = pageBackwardable();
        if (canBackward) {
            mPageNo--;
            showPage(mPageNo, false);
            ((IPageView) mAreaView).showPreviousPage(animation, mPageNo);
        }
        return canBackward;
    }

    /**
     * At page 0 a backward step is possible only when pages circulate and there is more than one;
     * showPage then wraps -1 to the last page.
     */
    @Override
    public boolean pageBackwardable() {
        if (mPageNo > 0) {
            return true;
        } else if (mPageNo == 0 && supportPageCirculate()) {
            if (mPageEnd.size() <= 1) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean pageForward(boolean animation) {
        boolean canForward = pageForwardable();
        if (canForward) {
            mPageNo++;
            showPage(mPageNo, false);
            ((IPageView) mAreaView).showNextPage(animation, mPageNo);
        }
        return canForward;
    }

    /**
     * Without circulation the current page must be laid out. If its end equals the total, more
     * words are requested; e.g. end 20, total 20, load gives 30, so the result is true.
     */
    @Override
    public boolean pageForwardable() {
        if (mPageNo < 0) {
            return false;
        }
        if (supportPageCirculate()) {
            if (mPageEnd.size() <= 1) {
                return false;
            } else {
                return true;
            }
        } else {
            if (mPageEnd.size() <= mPageNo) {
                return false;
            } else {
                int allKeyCount = getTotalKeyCount();
                int last = mPageEnd.get(mPageNo);
                if (last >= allKeyCount) {
                    // last loaded page: there is a next one only if more candidates can be loaded
                    return checkMore(allKeyCount) && last < getTotalKeyCount();
                } else {
                    return true;
                }

            }
        }

    }

    @Override
    public boolean requestFocus(OnKeyActionListener.Direction direction, RectF srcRect) {
        int start = getKeyStartIndex();
        int end = getKeyEndIndex();
        boolean horizontal = (direction == OnKeyActionListener.Direction.LEFT || direction == OnKeyActionListener.Direction.RIGHT);
        int index = -1;
        if (mKeys.size() == 0 || start < 0 || end < 0) {
            return false;
        }
        if (srcRect == null) {
            mKeys.get(start).requestFocus(horizontal);
            mFocusChangeListener.onFocusParentChange(this);
            return true;
        } else {
            float xpos = srcRect.centerX();
            float ypos = srcRect.centerY();

            DimensData dimens = getDimens();

            // The centre is tested against the area in parent coordinates, by adding the area
            // offset, and against keys in area coordinates.
            if (SkinMeasure.isInside(dimens, (int) (xpos + dimens.getX()), (int) (ypos + dimens.getY()))) {
                for (int i = start; i < end; i++) {
                    Key key = mKeys.get(i);
                    if (!key.isFocusable()) {
                        continue;
                    }
                    if (SkinMeasure.isInside(key.getDimens(), (int) xpos, (int) ypos)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    if (direction == OnKeyActionListener.Direction.LEFT) {
                        int newIndex = index - 1;
                        if (newIndex < start) {
                            if (pageBackward(true)) {
                                // After turning back, start-1 is the last key of the previous
                                // page, because that page ends where this one began.
                                mKeys.get(newIndex).requestFocus();
                            } else {
                                return false;
                            }
                        } else {
                            mKeys.get(newIndex).requestFocus(true);
                        }
                        mFocusChangeListener.onFocusParentChange(this);
                        return true;
                    } else if (direction == OnKeyActionListener.Direction.RIGHT) {
                        int newIndex = index + 1;
                        if (newIndex >= end) {
                            if (pageForward(true)) {
                                // After turning forward, the old end index is the first key of the
                                // new page.
                                mKeys.get(newIndex).requestFocus(true);
                            } else {
                                return false;
                            }
                        } else {
                            mKeys.get(newIndex).requestFocus(true);
                        }
                        mFocusChangeListener.onFocusParentChange(this);
                        return true;
                    } else {
                        FocusTarget nearFocus = searchFocusKey(direction, srcRect);
                        if (nearFocus != null) {
                            if (nearFocus.requestFocus()) {
                                mFocusChangeListener.onFocusParentChange(this);
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            if (direction == OnKeyActionListener.Direction.UP) {
                                if (pageBackward(false)) {
                                    // project the key below the area so the search continues upwards
                                    Key key = mKeys.get(index);
                                    RectF newFocus = new RectF();
                                    newFocus.left = key.getDimens().getX();
                                    newFocus.right = newFocus.left + key.getDimens().getWidth();
                                    newFocus.top = getDimens().getHeight();
                                    newFocus.bottom = newFocus.top + key.getDimens().getHeight();
                                    return super.requestFocus(direction, newFocus);
                                } else {
                                    return false;
                                }
                            } else if (direction == OnKeyActionListener.Direction.DOWN) {
                                // project the key above the area so the search continues downwards
                                if (pageForward(false)) {

                                    Key key = mKeys.get(index);
                                    RectF newFocus = new RectF();
                                    newFocus.left = key.getDimens().getX();
                                    newFocus.right = newFocus.left + key.getDimens().getWidth();
                                    newFocus.bottom = 0;
                                    newFocus.top = newFocus.bottom - key.getDimens().getHeight();
                                    return super.requestFocus(direction, newFocus);
                                } else {
                                    return false;
                                }
                            }
                        }

                    }
                }
                // The centre lies on no focusable key of the page.
                return false;
            } else {
                return super.requestFocus(direction, srcRect);
            }

        }
    }

    /**
     * Passes the end index of the given page on to the listener.
     */
    protected void setCandidatePageEnd(int pageNo, int pageEnd) {
        mActionDespatchListener.setCandidatePageEnd(pageNo, pageEnd);

    }

    @Override
    public void setData(AreaData data, InputModeCommunicant binder, boolean reset) {
        // The template is set before the superclass call so it is in place for whatever that call
        // runs.
        mKeyData = data.getKeyAttribute();
        super.setData(data, binder, reset);

    }

    @Override
    protected void setDataAndDrawing(boolean reset) {
        ((IPageView) mAreaView).setData(this);
        mAreaView.setStyleAndDimens(mAreaData.getStyle(), mAreaData.getDimens());
    }

    /**
     * first records whether no page was laid out yet, so default focus is requested only on the
     * first show. With circulation all pages are built and the number wraps; with 3 pages, 3
     * becomes 0 and -1 becomes 2.
     */
    protected void showPage(int pageNo, boolean resetCurrentPage) {
        boolean first = mPageEnd.isEmpty();
        if (supportPageCirculate()) {
            if (mPageEnd.isEmpty()) {
                calculateAllPage();
            }

            if (pageNo < 0) {
                mPageNo = mPageEnd.size() - 1;
            } else if (pageNo >= mPageEnd.size()) {
                mPageNo = 0;
            } else {
                mPageNo = pageNo;
            }
        } else {
            // The number is stored even if layout of that page fails.
            mPageNo = pageNo;
            calculatePage(pageNo);
        }

        if (resetCurrentPage) {
            ((IPageView) mAreaView).updateCurrentPage(mPageNo);
        }

        if (hasDefaultFocus() && first) {
            requestFocus();
        }
        mAreaView.refresh();
    }

    @Override
    public void updateArrowKey(boolean updateLeft, boolean left, int flag) {
    }

    @Override
    public void onHoverChange() {
    }

    protected boolean isSupportFocus() {
        return true;
    }

    protected boolean isSelectable() {
        return false;
    }

    protected boolean hasDefaultFocus() {
        return true;
    }

    protected boolean isSupportFirstItemEnlarge() {
        // The first candidate is widened only when no hardware keyboard is present.
        return !Environment.getInstance().hasHardKeyboard();
    }

    protected boolean supportPageCirculate() {
        return false;
    }

    @Override
    public int getKeyCount(int row, int page) {
        // The row is ignored because a page has one row; with ends [5, 9], page 0 has 5 keys and
        // page 1 has 4.
        if (page >= 0 && page < mPageEnd.size()) {
            if (page > 0) {
                return mPageEnd.get(page) - mPageEnd.get(page - 1);
            } else {
                return mPageEnd.get(page);
            }
        }
        return 0;
    }

    @Override
    public void notifyContentDataChanged(int flag) {
        // A change of the candidate words or of English case drops all pages and shows page 0
        // again, also resetting the view's current page.
        if (DataContentType.contain(flag, DataContentType.CANDIDAT_WORDS) || DataContentType.contain(flag, DataContentType.ENGLISH_CASE)) {
            clear();
            showPage(0, true);
        }
    }

    public void clear() {
        reset();
        ((IPageView) mAreaView).stopAnimation();
        ((IPageView) mAreaView).resetPage();
        mPageEnd.clear();
        // With page -1, pageForwardable returns false until showPage sets a page again.
        mPageNo = -1;
    }

    @Override
    protected void createAreaDrawing() {
    }

    @Override
    protected void notifyContentDataChanged() {

        // The flag-based overload decides from the flag's bits whether to rebuild.
        notifyContentDataChanged(129);
    }

    protected int getKeyFunctionType() {
        return 101;
    }

    protected boolean isContactPredict(int wordType) {
        // The value tested here is odd, so such a word also counts as a contact result and gets
        // the superscript in initKey.
        return wordType == 83886081;
    }

    protected boolean isContactResult(int wordType) {
        return (wordType & 1) == 1;
    }

    @Override
    public int getRowCount(int page) {
        // Every page has one row, matching the single-row layout in calculatePage.
        return 1;
    }
}
