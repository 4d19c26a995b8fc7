/*
 * Describes one keyboard key and computes its layout: background styles per key state, sub keys
 * stored by gravity in a 3x3 grid, and script keys keyed by gravity and placed on the left or
 * right. loadAll loads images and resolves each child's dimensions against the key's own size.
 * measure then takes every child's natural size, picks a shrink factor per axis from the given
 * bounds, and places sub keys inside the padding between the left and right script columns. It
 * then places script keys relative to the sub keys' rightmost edge. The measured flag and the
 * ratio field cache that layout, and case, text or image changes, loadAll and setBound can
 * invalidate it; setLocation moves an existing layout, merge fills gaps from another key, and
 * clone copies the child maps.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.evnotec.inputmethod.newui.entity.constants.KeyGravity;
import com.evnotec.inputmethod.newui.entity.constants.KeyState;
import com.evnotec.inputmethod.newui.entity.constants.KeyType;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.util.CalculateUtils;

import java.util.ArrayList;

/**
 * Inherited mDimens holds the key's own rectangle: measure reads it as the bound and origin, then
 * overwrites its width and height with the measured size including padding.
 */
public class KeyData extends BaseData {
    // 有比例
    public static final float KEYDATA_ORIDAL_HAS_RATIO = -1;
    // 无比例
    public static final float KEYDATA_UNABLE_HAS_RATIO = -2;
    //按键功能和响应事件类型，例如有的按键需要在按下时就有反应，有的是在释放的时候才有反应
    private int type = 257;
    //按键状态与显示的样式的对应关系
    private SparseArray<StyleData> backgroundStyles;
    //子按键，以对齐方式为键
    private SparseArray<SubKeyData> subKeys;
    //角标按键，以位置为键
    private SparseArray<ScriptKeyData> scriptKeys;
    /**
     * Stays -2 once it holds KEYDATA_UNABLE_HAS_RATIO; any other value, including one from
     * setRatio, is replaced by -1 on the next measure, which also forces that measure to run in
     * full.
     */
    private float ratio;   //度量长宽比例
    private InputModeSet inputModeSet;
    /**
     * Cache flag for measure, set only at the end of a full layout; cleared by loadAll, setBound,
     * a real case change, setText, setImage and setMeasured(false).
     */
    private boolean measured;
    //是否大写
    private boolean caseUpper;

    /**
     * Fixes the inherited theme type for every key; type keeps its own field default until
     * setType, setFunctionType or setResponseType edits it.
     */
    public KeyData() {
        mThemeType = 100663296;
    }

    //判断是否是功能按键
    private boolean isFunctionKeyType() {
        return KeyType.getFunctionType(type) == KeyType.FUNC_TYPE_CANDIDATE;
    }

    /**
     * 测量扩展键的大小
     *
     * @param maxWidth   最大宽度
     * @param maxHeight  最大高度
     * @param ratio      调整比例
     * @param keyboardId 键盘id
     * @return 长度和宽度
     */
    private int[] measureSubKeys(int maxWidth, int maxHeight, float ratio, int keyboardId) {
        // Two 3x3 grids indexed by gravity cell: rowWidths is row-major (3*y+x) so maxRowSum
        // totals rows, while colHeights is column-major (3*x+y) so the same helper totals columns.
        // Each cell holds one value, so a later visible child mapping to an occupied cell
        // overwrites the earlier one.
        int[] rowWidths = new int[9];
        int[] colHeights = new int[9];
        //测试所有的子键值
        int width = 0, height = 0;
        if (subKeys != null) {
            for (int i = 0, count = subKeys.size(); i < count; i++) {
                SubKeyData keyData = subKeys.valueAt(i);
                if (keyData.isVisibility()) {
                    // Bounds of -1 ask for the natural size, which the grid needs before measure
                    // decides any scaling.
                    int[] keySize = keyData.measure(-1, -1, canAutoScale(), ratio, keyboardId, isFunctionKeyType());
                    //需在计算之后，否则上一次的计算影响宽高
                    Rect margin = keyData.getDimens().getMargin();
                    if (margin != null) {
                        keySize[0] += margin.left + margin.right;
                        keySize[1] += margin.top + margin.bottom;
                    }
                    int gravity = subKeys.keyAt(i);
                    int x = 0;
                    int y = 0;
                    // Column index is 0 for left or for a gravity with no horizontal flag, 1 for
                    // centre and 2 for right; the row index below follows the same pattern for the
                    // vertical flags.
                    if (!KeyGravity.isLeft(gravity)) {
                        x = (KeyGravity.isCenterHorizontal(gravity)) ? 1 : (KeyGravity.isRight(gravity)) ? 2 : 0;
                    }
                    if (!KeyGravity.isTop(gravity)) {
                        y = (KeyGravity.isCenterVertical(gravity)) ? 1 : (KeyGravity.isBottom(gravity)) ? 2 : 0;
                    }
                    rowWidths[3 * y + x] = keySize[0];
                    colHeights[3 * x + y] = keySize[1];
                }
            }
            // Example: left 20, centre 40 and right 30 in the middle row give rowWidths[3..5] =
            // 20, 40, 30; maxRowSum raises both sides to 30 so the centre stays centred, and width
            // becomes 100.
            width = maxRowSum(rowWidths, 3);
            height = maxRowSum(colHeights, 3);
        }
        return new int[]{width, height};
    }

    /**
     * Null styles are ignored; a second style for the same state replaces the first.
     */
    public void addBackgroundStyle(int state, StyleData style) {
        if (style == null) {
            return;
        }
        if (backgroundStyles == null) {
            backgroundStyles = new SparseArray<>();
        }
        backgroundStyles.put(state, style);
    }

    /**
     * Keyed by the script key's own gravity, so adding two with the same gravity keeps only the
     * latest.
     */
    public void addScriptKeyData(ScriptKeyData scriptKeyData) {
        if (scriptKeys == null) {
            scriptKeys = new SparseArray<>();
        }
        scriptKeys.put(scriptKeyData.getGravity(), scriptKeyData);
    }

    /**
     * Stores the sub key under its gravity, including gravity 0; a duplicate gravity replaces the
     * earlier entry.
     */
    public void addSubKeyDataForGravity(SubKeyData scriptKeyData) {
        if (subKeys == null) {
            subKeys = new SparseArray<>();
        }
        int gravity = scriptKeyData.getGravity();
        if (gravity != 0) {
            subKeys.put(gravity, scriptKeyData);
        } else {
            subKeys.put(gravity, scriptKeyData);
        }
    }

    /**
     * Every function type except the candidate type may be shrunk by a common factor in measure;
     * candidate keys instead share the centre width in proportion.
     */
    public boolean canAutoScale() {
        return KeyType.getFunctionType(type) != KeyType.FUNC_TYPE_CANDIDATE;
    }

    /**
     * Returns true only when the case actually changes; then every sub key is switched too (script
     * keys are not) and the next measure recomputes the layout.
     */
    public boolean changeCaseState(boolean isUpper) {
        if (caseUpper != isUpper) {
            caseUpper = isUpper;
            measured = false;
            if (subKeys != null) {
                for(int i=0,count=subKeys.size();i<count;i++){
                    SubKeyData subKeyData = subKeys.valueAt(i);
                    subKeyData.changeCaseState(isUpper);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Null when no style was ever added; otherwise KeyState.getKeyStyleForState chooses from the
     * whole map for the given status.
     */
    public StyleData getBackgroundStyle(int status) {
        if (backgroundStyles != null) {
            return KeyState.getKeyStyleForState(backgroundStyles, status);
        }
        return null;
    }

    /**
     * The footnote and superscript getters read the script key map at fixed location keys and
     * return null when nothing is stored there.
     */
    public ScriptKeyData getDefaultFootnoteData() {
        return getScriptKeyDataForLocation(4097);
    }

    /**
     * 获取按键默认子按键
     */
    public SubKeyData getDefaultSubKeyData() {
        // The first sub key, in ascending gravity order, that supports operation 1; setText,
        // setImage and setImageTag all act on this one.
        return getSubKeyDataForOperation(1);
    }

    public ScriptKeyData getDefaultSuperscriptData() {
        return getScriptKeyDataForLocation(272);
    }

    @Override
    public InputModeSet getInputModeSet() {
        return inputModeSet;
    }

    public float getRatio() {
        return ratio;
    }

    //获取指定位置的角标按键
    public ScriptKeyData getScriptKeyDataForLocation(int location) {
        if (scriptKeys != null) {
            return scriptKeys.get(location);
        }
        return null;
    }

    public SparseArray<ScriptKeyData> getScriptKeys() {
        return scriptKeys;
    }

    /**
     * SparseArray iterates in ascending key order, so when several sub keys support the operation
     * the lowest gravity value wins; null when none does or there are no sub keys.
     */
    public SubKeyData getSubKeyDataForOperation(int operation) {
        if (subKeys != null) {
            for (int i = 0, count = subKeys.size(); i < count; i++) {
                SubKeyData keyData = subKeys.valueAt(i);
                if (keyData.isSupportOperation(operation)) {
                    return keyData;
                }
            }
        }
        return null;
    }

    public SparseArray<SubKeyData> getSubKeys() {
        return subKeys;
    }

    public int getType() {
        return type;
    }

    public boolean hasMeasured() {
        return measured;
    }

    /**
     * Images load first; then each script and sub key's dimensions are resolved against this key's
     * current width and height and the pre-scaler values, in the order height, width, margin,
     * padding. Children with null dimensions are skipped. Clearing measured makes the next measure
     * lay the children out again.
     */
    @Override
    public void loadAll(boolean isCenter, InputMode inputMode, float preScalerWidth, float preScalerHeight) {
        loadImage(isCenter);
        //各角标的数据加载
        if (scriptKeys != null) {
            for (int i = 0, count = scriptKeys.size(); i < count; i++) {
                ScriptKeyData scriptKeyData = scriptKeys.valueAt(i);
                DimensData dimens = scriptKeyData.getDimens();
                if (dimens != null) {
                    float width = this.mDimens.getWidth();
                    float height = this.mDimens.getHeight();
                    dimens.measureHeight(height, preScalerHeight);
                    dimens.measureWidth(width, preScalerWidth);
                    dimens.measureMargin(width, height, preScalerWidth, preScalerHeight);
                    dimens.measurePadding(width, height, preScalerWidth, preScalerHeight);
                }
            }
        }
        //各子按键的数据加载
        if (subKeys != null) {
            for (int i = 0, count = subKeys.size(); i < count; i++) {
                CellKeyData cellKeyData = subKeys.valueAt(i);
                DimensData dimens = cellKeyData.getDimens();
                if (dimens != null) {
                    float width = this.mDimens.getWidth();
                    float height = this.mDimens.getHeight();
                    dimens.measureHeight(height, preScalerHeight);
                    dimens.measureWidth(width, preScalerWidth);
                    dimens.measureMargin(width, height, preScalerWidth, preScalerHeight);
                    dimens.measurePadding(width, height, preScalerWidth, preScalerHeight);
                }
            }
        }
        measured = false;
    }

    /**
     * Loads the image and text size of every non-null background style, then passes the centring
     * flag down to each sub key and script key.
     */
    @Override
    protected void loadImage(boolean isCenter) {
        if (backgroundStyles != null) {
            for (int i = 0, count = backgroundStyles.size(); i < count; i++) {
                StyleData styleData = backgroundStyles.valueAt(i);
                if (styleData != null) {
                    styleData.loadImageAndCalculateTextSize(isCenter);
                }
            }
        }
        if (subKeys != null) {
            for (int i = 0, count = subKeys.size(); i < count; i++) {
                SubKeyData subKeyData = subKeys.valueAt(i);
                subKeyData.loadImage(isCenter);
            }
        }
        if (scriptKeys != null) {
            for (int i = 0, count = scriptKeys.size(); i < count; i++) {
                ScriptKeyData scriptKeyData = scriptKeys.valueAt(i);
                scriptKeyData.loadImage(isCenter);
            }
        }
    }

    /**
     * maxWidth and maxHeight select a fit mode per axis: 0 fits into the key's current size, a
     * positive value fits into that bound, and a negative value grows from the minimum size up to
     * the natural size. Scaling only ever shrinks; a scale of -1 means the axis keeps its natural
     * size.
     */
    public void measure(int maxWidth, int maxHeight, int keyboardId) {
        //默认宽度和长度的比例
        float ratio = CalculateUtils.isEqualValue(this.ratio, KEYDATA_UNABLE_HAS_RATIO) ? KEYDATA_UNABLE_HAS_RATIO : KEYDATA_ORIDAL_HAS_RATIO;
        // The cached layout is reused only when measured is set and the stored ratio already
        // equals the sentinel just computed, so a ratio set through setRatio forces a full pass.
        if (measured && CalculateUtils.isEqualValue(ratio, this.ratio)) {
            return;
        }
        //测试扩展按键的宽度和高度
        int[] subSize = measureSubKeys(maxWidth, maxHeight, ratio, keyboardId);
        //角标按键的宽度和高度
        int[] scriptSizes = measureScriptKeys(maxWidth, maxHeight, ratio, keyboardId);
        //总测量的宽度计算
        int keyWidth = subSize[0] + scriptSizes[0] + scriptSizes[1];
        //总测量的长度
        int keyHeight = subSize[1];
        // x and y start at the key's origin and move inside the padding; every child position
        // below is absolute and built from them.
        float x = mDimens.getX(), y = mDimens.getY();
        Rect padding = mDimens.getPadding();
        int paddingWidth = 0;
        int paddingHeight = 0;
        if (padding != null) {
            paddingWidth = padding.left + padding.right;
            paddingHeight = padding.top + padding.bottom;
            x += padding.left;
            y += padding.top;
        }
        float scaleX = -1;
        float scaleY = -1;
        boolean canAutoScale = canAutoScale();
        //依据外部条件设定达到边界缩放
        float contentWidth;
        // Example: key width 100, padding 5+5 and keyWidth 120 give contentWidth 90 and scaleX
        // 0.75. A positive bound whose content is zero or less falls back to keyWidth without
        // scaling.
        if (maxWidth == 0) {
            contentWidth = mDimens.getWidth() - paddingWidth;
            if (contentWidth < keyWidth) {
                scaleX = contentWidth / keyWidth;
            }
        } else if (maxWidth > 0) {
            contentWidth = maxWidth - paddingWidth;
            if (contentWidth <= 0) {
                contentWidth = keyWidth;
            } else if (contentWidth < keyWidth) {
                scaleX = contentWidth / keyWidth;
            }
        } else {
            // With a negative bound the content is the minimum width minus padding, raised to the
            // natural width if not larger, so scaleX stays -1.
            contentWidth = mDimens.getMinWidth() - paddingWidth;
            if (!(contentWidth > keyWidth)) {
                contentWidth = keyWidth;
            }
        }
        //定义列的高度
        float contentHeight;
        // Height follows the same three modes as width, against keyHeight, which is the sub key
        // grid height only; script keys add no height.
        if (maxHeight == 0) {
            contentHeight = mDimens.getHeight() - paddingHeight;
            if (contentHeight < keyHeight) {
                scaleY = contentHeight / keyHeight;
            }
        } else if (maxHeight > 0) {
            contentHeight = maxHeight - paddingHeight;
            if (contentHeight <= 0) {
                contentHeight = keyHeight;
            } else if (contentHeight < keyHeight) {
                scaleY = contentHeight / keyHeight;
            }
        } else {
            contentHeight = mDimens.getMinHeight() - paddingHeight;
            if (!(contentHeight > keyHeight)) {
                contentHeight = keyHeight;
            }
        }
        // leftX and rightX bound the central area between the left and right script columns;
        // centerX is the middle of that area and is used for centred sub keys.
        float rightX = x + contentWidth - scriptSizes[1];
        float bottomY = y + contentHeight;
        float leftX = x + scriptSizes[0];
        //去掉左右角标后的中间宽度
        float centerWidth = contentWidth - scriptSizes[0] - scriptSizes[1];
        float centerX = leftX + centerWidth / 2.0f;
        float centerY = y + contentHeight / 2.0f;
        float usedWidth = 0;
        if (subKeys != null) {
            for (int i = 0, count = subKeys.size(); i < count; i++) {
                SubKeyData keyData = subKeys.valueAt(i);
                if (keyData.isVisibility()) {
                    DimensData dimens = keyData.getDimens();
                    int width = -1;
                    int height = -1;
                    //按键边界比例大于零且能自动缩放
                    if (scaleX > 0 && canAutoScale) {
                        width = (int) (dimens.getWidth() * scaleX);
                    } else if (scaleX > 0 && !canAutoScale) {
                        width = (int) (dimens.getWidth() * centerWidth / subSize[0]);
                    }
                    if (scaleY > 0 && canAutoScale) {
                        height = (int) (dimens.getHeight() * scaleY);
                    } else if (scaleY > 0 && !canAutoScale) {
                        height = (int) (dimens.getHeight() * contentHeight / keyHeight);
                    }
                    // Children on unscaled axes keep the natural measurement from measureSubKeys;
                    // an axis that was not scaled is passed as -1, as in that first pass.
                    if (width > 0 || height > 0) {
                        keyData.measure(width, height, canAutoScale, ratio, keyboardId, isFunctionKeyType());
                    }
                    int leftMargin = 0;
                    int topMargin = 0;
                    int rightMargin = 0;
                    int bottomMargin = 0;
                    Rect margin = dimens.getMargin();
                    if (margin != null) {
                        leftMargin = margin.left;
                        topMargin = margin.top;
                        rightMargin = margin.right;
                        bottomMargin = margin.bottom;
                    }
                    int gravity = keyData.getGravity();
                    // usedWidth records, as an absolute x, the rightmost edge plus right margin
                    // reached by any sub key; right script keys are placed from it afterwards.
                    if (KeyGravity.isLeft(gravity)) {
                        dimens.setX(leftX + leftMargin);
                        usedWidth = Math.max(leftX + leftMargin + dimens.getWidth() + rightMargin, usedWidth);
                    } else if (KeyGravity.isCenterHorizontal(gravity)) {
                        float childX = centerX - dimens.getWidth()/2.0f;
                        //若含文字，则依据文字对齐方式来判别
                        StyleData foregroundStyle = keyData.getDefaultForegroundStyle();
                        if (foregroundStyle != null) {
                            if (foregroundStyle.getTextAlign() == StyleData.TextAlign.LEFT) {
                                childX = leftX + leftMargin;
                            } else if (foregroundStyle.getTextAlign() == StyleData.TextAlign.RIGHT) {
                                childX = (rightX - rightMargin - dimens.getWidth());
                            }
                        }
                        dimens.setX(childX);
                        usedWidth = Math.max(childX + dimens.getWidth() + rightMargin, usedWidth);
                    } else if (KeyGravity.isRight(gravity)) {
                        float childX = rightX - rightMargin - dimens.getWidth();
                        dimens.setX(childX);
                        usedWidth = Math.max(childX + dimens.getWidth() + rightMargin, usedWidth);
                    }
                    // Top and bottom placement use the margins; the vertical centre ignores them.
                    if (KeyGravity.isTop(gravity)) {
                        dimens.setY(y + topMargin);
                    } else if (KeyGravity.isCenterVertical(gravity)) {
                        dimens.setY(centerY - dimens.getHeight()/2.0f);
                    } else if (KeyGravity.isBottom(gravity)) {
                        dimens.setY(bottomY - bottomMargin - dimens.getHeight());
                    }
                }
            }
        }
        //要在前面完成计算后面才能找到borderRight
        if (scriptKeys != null) {
            for (int i = 0, count = scriptKeys.size(); i < count; i++) {
                ScriptKeyData scriptKeyData = scriptKeys.valueAt(i);
                if (scriptKeyData.isVisibility()) {
                    DimensData dimens = scriptKeyData.getDimens();
                    int width = -1;
                    int height = -1;
                    //按键边界比例大于零且能自动调节
                    if (scaleX > 0 && canAutoScale) {
                        width = (int) (dimens.getWidth() * scaleX);
                    }
                    if (scaleY > 0 && canAutoScale)
                        height = (int) (dimens.getHeight() * scaleY);
                    if (width > 0 || height > 0) {
                        scriptKeyData.measure(width, height, true, ratio, keyboardId, false);
                    }
                    int leftMargin = 0;
                    int topMargin = 0;
                    int bottomMargin = 0;
                    Rect margin = dimens.getMargin();
                    if (margin != null) {
                        leftMargin = margin.left;
                        topMargin = margin.top;
                        bottomMargin = margin.bottom;
                    }
                    int gravity = scriptKeyData.getGravity();
                    // Left script keys sit at the content's left edge x, which lies before leftX.
                    // Right ones start after usedWidth or, when they may cover, are centred on
                    // that edge so half overlaps the sub keys. Gravities that are neither left nor
                    // right, or neither top nor bottom, leave that coordinate unchanged.
                    if (KeyGravity.isLeft(gravity)) {
                        dimens.setX(x + leftMargin);
                    } else if (KeyGravity.isRight(gravity)) {
                        if (scriptKeyData.canCover()) {
                            dimens.setX(usedWidth - dimens.getWidth()/2.0f);
                        } else {
                            dimens.setX(usedWidth + leftMargin);
                        }
                    }
                    if (KeyGravity.isTop(gravity)) {
                        dimens.setY(y + topMargin);
                    } else if (KeyGravity.isBottom(gravity)) {
                        dimens.setY(bottomY - bottomMargin - dimens.getHeight());
                    }
                }
            }
        }
        //更新按键整体尺寸
        mDimens.setWidth(contentWidth + paddingWidth);
        // The stored size includes padding, so a later measure(0, ...) fits into the same content
        // area again.
        mDimens.setHeight(contentHeight + paddingHeight);
        // Saving the sentinel lets the cache check at the top succeed on the next call.
        this.ratio = ratio;
        measured = true;
    }

    /**
     * Fills in only what this key lacks: a background style for a state is added only when none
     * exists. Sub or script keys with a matching gravity are merged recursively; otherwise the
     * other key's object itself is inserted, not a copy. BaseData merges the base properties
     * first, and a null argument is ignored.
     */
    @Override
    public void merge(KeyData data) {
        if (data == null) {
            return;
        }
        super.merge(data);
        if (data.backgroundStyles != null && data.backgroundStyles.size() > 0) {
            if (backgroundStyles == null) {
                backgroundStyles = new SparseArray<>();
            }
            for (int i = 0, count = data.backgroundStyles.size(); i < count; i++) {
                StyleData destStyle = data.backgroundStyles.valueAt(i);
                int key = data.backgroundStyles.keyAt(i);
                if (backgroundStyles.get(key) == null) {
                    backgroundStyles.put(key, destStyle);
                }
            }
        }
        if (data.subKeys != null && data.subKeys.size() > 0) {
            if (subKeys == null) {
                subKeys = new SparseArray<>();
            }
            for (int i = 0, count = data.subKeys.size(); i < count; i++) {
                SubKeyData destSubKeyData = data.subKeys.valueAt(i);
                int key = data.subKeys.keyAt(i);
                SubKeyData srcSubKeyData = subKeys.get(key);
                if (srcSubKeyData == null) {
                    subKeys.put(key, destSubKeyData);
                } else {
                    srcSubKeyData.merge(destSubKeyData);
                }
            }
        }
        if (data.scriptKeys != null && data.scriptKeys.size() > 0) {
            if (scriptKeys == null) {
                scriptKeys = new SparseArray<>();
            }
            for (int i = 0, count = data.scriptKeys.size(); i < count; i++) {
                ScriptKeyData destScriptKeyData = data.scriptKeys.valueAt(i);
                int key = data.scriptKeys.keyAt(i);
                ScriptKeyData srcScriptKeyData = scriptKeys.get(key);
                if (srcScriptKeyData == null) {
                    scriptKeys.put(key, destScriptKeyData);
                } else {
                    srcScriptKeyData.merge(destScriptKeyData);
                }
            }
        }
    }

    /**
     * Replaces the whole style map with the given reference, which may be null.
     */
    public void setBackgroundStyle(SparseArray<StyleData> backgroundStyle) {
        this.backgroundStyles = backgroundStyle;
    }

    /**
     * Sets the rectangle from its edges, then forces a full layout that fits the content into it,
     * using keyboard id 0.
     */
    public void setBound(float left, float top, float right, float bottom) {
        mDimens.setX(left);
        mDimens.setY(top);
        mDimens.setWidth(right - left);
        mDimens.setHeight(bottom - top);
        measured = false;
        measure(0, 0, 0);
    }

    /**
     * Zero is treated as 1 before being written into the function part of type through KeyType.
     */
    public void setFunctionType(int value) {
        if (value == 0) {
            value = 1;
        }
        type = KeyType.setFunctionType(type, value);
    }

    /**
     * Takes effect only when a default sub key (operation 1) exists; the layout is then marked for
     * recomputation.
     */
    public void setImage(Drawable drawable) {
        CellKeyData keyData = getDefaultSubKeyData();
        if (keyData != null) {
            keyData.setForegroundImage(drawable);
            measured = false;
        }
    }

    public void setImageTag(String tag) {
        CellKeyData keyData = getDefaultSubKeyData();
        if (keyData != null) {
            keyData.setForegroundImageTag(tag);
        }
    }

    public void setInputModeSet(InputModeSet inputModeSet) {
        this.inputModeSet = inputModeSet;
    }

    //若修改了按键的位置，则相关数据也相应 改变
    public void setLocation(float x, float y) {
        // The offset is taken before the origin is overwritten. Visible children then move by it,
        // which keeps an existing layout in step without a new measure; hidden children stay where
        // they were.
        float offsetX = x - mDimens.getX();
        float offsetY = y - mDimens.getY();
        mDimens.setX(x);
        mDimens.setY(y);
        shiftKeys(offsetX, offsetY);
    }

    public void setMeasured(boolean measured) {
        this.measured = measured;
    }

    /**
     * A value other than -2 is reset to -1 by the next measure, which then runs in full.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Zero is replaced by 256 before being written into the response part of type through KeyType.
     */
    public void setResponseType(int value) {
        if (value == 0) {
            value = 256;
        }
        type = KeyType.setResponseType(type, value);
    }

    /**
     * 设置显示的内容
     */
    public void setText(String text) {
        CellKeyData keyData = getDefaultSubKeyData();
        if (keyData != null) {
            keyData.setText(text);
            measured = false;
        }
    }

    /**
     * Overwrites the whole type value at once, without the zero defaults that the two setters
     * apply.
     */
    public void setType(int type) {
        this.type = type;
    }

    //是否支持手势功能
    public boolean supportGesture() {
        // True when any sub key supports operation 4, 16, 8 or 32, checked in that order; each
        // check scans the sub keys again.
        if (getSubKeyDataForOperation(4) != null) {
            return true;
        }
        if (getSubKeyDataForOperation(16) != null) {
            return true;
        }
        if (getSubKeyDataForOperation(8) != null) {
            return true;
        }
        if (getSubKeyDataForOperation(32) != null) {
            return true;
        }
        return false;
    }

    //是否支持长按操作
    public boolean supportLongPress() {
        // Long press is available when some sub key supports operation 2.
        return getSubKeyDataForOperation(2) != null;
    }

    /**
     * 测量角标键的宽度和高度
     *
     * @param maxWidth   按键的最大宽度
     * @param maxHeight  按键的最大高度
     * @param ratio      按键的调整比例
     * @param keyboardId 键盘id
     * @return 左右角标键占用的宽度
     */
    private int[] measureScriptKeys(int maxWidth, int maxHeight, float ratio, int keyboardId) {
        // Holds the widest left and widest right script key, margins included. Keys that may cover
        // the content reserve no width, and a gravity that tests as both left and right counts on
        // both sides. Measured heights are not returned.
        int[] scriptSize = new int[2];
        if (scriptKeys != null) {
            for (int i = 0, count = scriptKeys.size(); i < count; i++) {
                ScriptKeyData scriptKeyData = scriptKeys.valueAt(i);
                if (scriptKeyData.isVisibility()) {
                    // Natural size first (-1 bounds), measured with auto scaling on and not as a
                    // function key.
                    int[] childSize = scriptKeyData.measure(-1, -1, true, ratio, keyboardId, false);
                    if (!scriptKeyData.canCover()) {
                        int width = 0;
                        int height = 0;
                        if (scriptKeyData.getDimens().getMargin() != null) {
                            width = scriptKeyData.getDimens().getMargin().left + scriptKeyData.getDimens().getMargin().right;
                            height = scriptKeyData.getDimens().getMargin().top + scriptKeyData.getDimens().getMargin().bottom;
                        }
                        childSize[0] += width;
                        childSize[1] += height;
                        int gravity = scriptKeyData.getGravity();
                        if (KeyGravity.isLeft(gravity)) {
                            scriptSize[0] = Math.max(scriptSize[0], childSize[0]);
                        }
                        if (KeyGravity.isRight(gravity)) {
                            scriptSize[1] = Math.max(scriptSize[1], childSize[0]);
                        }
                    }
                }
            }
        }
        return scriptSize;
    }

    /**
     * Background styles go into a new map, but the StyleData objects are shared with the original.
     * Sub and script keys are each cloned, and the input mode set is deep-cloned. A null from
     * super.clone is returned as is.
     */
    @Override
    public KeyData clone() {
        KeyData keyData = (KeyData) super.clone();
        if (keyData != null) {
            if (inputModeSet != null) {
                keyData.inputModeSet = inputModeSet.deepClone();
            }
            if (backgroundStyles != null) {
                keyData.backgroundStyles = new SparseArray<>();
                for (int i = 0, count = backgroundStyles.size(); i < count; i++) {
                    StyleData style = backgroundStyles.valueAt(i);
                    int key = backgroundStyles.keyAt(i);
                    keyData.backgroundStyles.put(key, style);
                }
            }
            if (subKeys != null) {
                keyData.subKeys = new SparseArray<>();
                for (int i = 0, count = subKeys.size(); i < count; i++) {
                    SubKeyData subKeyData = subKeys.valueAt(i);
                    int key = subKeys.keyAt(i);
                    keyData.subKeys.put(key, subKeyData.clone());
                }
            }
            if (scriptKeys != null) {
                keyData.scriptKeys = new SparseArray<>();
                for (int i = 0, count = scriptKeys.size(); i < count; i++) {
                    ScriptKeyData scriptKeyData = scriptKeys.valueAt(i);
                    int key = scriptKeys.keyAt(i);
                    keyData.scriptKeys.put(key, scriptKeyData.clone());
                }
            }
        }
        return keyData;
    }

    /**
     * Called by setLocation; moves visible sub and script keys by the offset.
     */
    private void shiftKeys(float offsetX, float offsetY) {
        if (subKeys != null) {
            for (int i = 0, count = subKeys.size(); i < count; i++) {
                CellKeyData data = subKeys.valueAt(i);
                if (data.isVisibility()) {
                    DimensData dimensData = data.getDimens();
                    dimensData.setX(dimensData.getX() + offsetX);
                    dimensData.setY(dimensData.getY() + offsetY);
                }
            }
        }
        if (scriptKeys != null) {
            for (int i = 0, count = scriptKeys.size(); i < count; i++) {
                CellKeyData data = scriptKeys.valueAt(i);
                if (data.isVisibility()) {
                    DimensData dimensData = data.getDimens();
                    dimensData.setX(dimensData.getX() + offsetX);
                    dimensData.setY(dimensData.getY() + offsetY);
                }
            }
        }
    }

    //计算方阵中行宽的最大值
    private synchronized int maxRowSum(int[] widths, int size) {
        // Balancing runs only when the centre cell (index size*size/2, i.e. 4 for 3x3) is filled.
        // If both the first and last columns have entries, each filled cell there is raised to the
        // larger of the two column maxima. The array is changed in place, and the result is the
        // largest row sum. Called with colHeights, the same steps balance the top and bottom rows
        // and return the tallest column.
        if (widths[size * size / 2] > 0) {
            int left = 0, right = 0;
            for (int i = 0; i < size; i++) {
                left = Math.max(widths[i * size], left);
            }
            for (int i = 0; i < size; i++) {
                right = Math.max(widths[i * size + size - 1], right);
            }
            if (left > 0 && right > 0) {
                int result = Math.max(left, right);
                for (int i = 0; i < size; i++) {
                    if (widths[i * size] > 0) {
                        widths[i * size] = result;
                    }
                    if (widths[i * size + size - 1] > 0) {
                        widths[i * size + size - 1] = result;
                    }
                }
            }
        }
        int result = 0;
        for (int i = 0; i < size; i++) {
            int sum = 0;
            for (int j = 0; j < size; j++) {
                sum += widths[i * size + j];
            }
            result = Math.max(sum, result);
        }
        return result;
    }

    /**
     * Returns null; a key exposes its parts through getSubKeys and getScriptKeys instead.
     */
    @Override
    public ArrayList<BaseData> getChilds(InputMode inputMode) {
        return null;
    }

    /**
     * A key has no layout type and returns null.
     */
    @Override
    public AreaData.LayoutType getLayoutType() {
        return null;
    }

    /**
     * Reports false for this key.
     */
    @Override
    protected boolean isRealView() {
        return false;
    }

    /**
     * Overload that measures with keyboard id 0.
     */
    public void measure(int maxWidth, int maxHeight) {
        measure(maxWidth, maxHeight, 0);
    }
}
