/*
 * Abstract base for a single key cell that holds per-state foreground styles, display text and a
 * DimensData, and sizes itself from them. measure takes the content size from the default style's
 * image, or otherwise from the text drawn in the configured font, fits it into the given limits,
 * adds padding and writes the result back into mDimens. Styles are keyed by an integer key state,
 * and state 1 serves as the default. Several setters clone styles, so that states do not share one
 * StyleData object, and clone copies the dimensions and every style.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.evnotec.inputmethod.newui.draw.PaintCreator;
import com.evnotec.inputmethod.newui.entity.constants.KeyState;
import com.evnotec.inputmethod.setting.Settings;

public abstract class CellKeyData implements Cloneable {
    /**
     * Maps key state to style. The map is created lazily, so null means there are no styles at
     * all.
     */
    protected SparseArray<StyleData> mForegroundStyles; // 前景样式

    protected String mShowText; // 显示的文字
    protected DimensData mDimens;// 键盘区域数据

    protected int mGravity; // 显示文字的位置
    /**
     * Set by measure on the text path to the size actually used, which is smaller than the style's
     * size when the text was shrunk to fit.
     */
    protected int mTextSize; // 显示文字经过单位换算后的绝对值
    protected boolean mVisibility = true;

    /**
     * 根据限制宽高计算去掉内边距后的可用宽高，限制值为-1时取内容大小，为0时取当前区域大小
     */
    private int[] computeSize(int contentWidth, int contentHeight, int limitedWidth, int limitedHeight) {
        // Returns {width, height}. A -1 limit passes the content size through with no padding
        // taken off, while 0 or a positive limit has the horizontal or vertical padding
        // subtracted; e.g. a limit of 100 with 5 px padding on the left and on the right gives 90.
        // mDimens must be non-null.
        int[] result = new int[2];
        int paddingH = 0;
        int paddingV = 0;
        if (mDimens.getPadding() != null) {
            paddingH = mDimens.getPadding().left + mDimens.getPadding().right;
            paddingV = mDimens.getPadding().top + mDimens.getPadding().bottom;
        }

        if (limitedWidth == -1) {
            result[0] = contentWidth;
        } else if (limitedWidth == 0) {
            result[0] = (int)(mDimens.getWidth() - paddingH);
        } else {
            result[0] = limitedWidth - paddingH;
        }

        if (limitedHeight == -1) {
            result[1] = contentHeight;
        } else if (limitedHeight == 0) {
            result[1] = (int)(mDimens.getHeight() - paddingV);
        } else {
            result[1] = limitedHeight - paddingV;
        }
        return result;
    }

    public void addForegroundStyle(int state, StyleData style) {
        // A null style is ignored, and a style for a state that is already present replaces the
        // old one.
        if (style == null) {
            return;
        }
        if (mForegroundStyles == null) {
            mForegroundStyles = new SparseArray<StyleData>();
        }
        mForegroundStyles.put(state, style);
    }

    public StyleData getDefaultForegroundStyle() {
        return getForegroundStyle(1);
    }

    public DimensData getDimens() {
        return mDimens;
    }

    public StyleData getExactForegroundStyle(int state) {
        // Unlike getForegroundStyle, this reads only the exact state, without going through
        // KeyState.
        return mForegroundStyles == null ? null : mForegroundStyles.get(state);
    }

    public SparseArray<StyleData> getForegroundStyle() {
        return mForegroundStyles;
    }

    public int getGravity() {
        return mGravity;
    }

    public String getText() {
        return mShowText;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public boolean isVisibility() {
        return mVisibility;
    }

    /**
     * 加载图片数据
     */
    public void loadImage(boolean inAssets) {
        if (mForegroundStyles == null) {
            return;
        }
        StyleData style;
        // Each style loads its image in place; the map itself is not changed.
        for (int i = 0; i < mForegroundStyles.size(); i++) {
            style = mForegroundStyles.valueAt(i);
            if (style != null) {
                style.loadImageAndCalculateTextSize(inAssets);
            }
        }
    }

    /**
     * 测定键盘区域的大小，并且会设置区域的宽高写入
     * 
     * @param maxWidth 限制宽度,-1取内容宽度,0取当前区域宽度
     * @param maxHeight 限制高度,-1取内容高度,0取当前区域高度
     * @param centerImage 文字超出区域时是否缩小字号以适应
     * @param density 缩放比例,大于0时生效
     * @param drawTextSize 文字大小,为0时使用样式中的文字大小
     */
    public int[] measure(int maxWidth, int maxHeight, boolean centerImage, float density,
            int drawTextSize, boolean setDimens) {
        // Creates empty dimensions when none are set, so the later writes have a target. With no
        // default style, the current size is returned and nothing is written back.
        if (mDimens == null) {
            mDimens = new DimensData();
        }
        StyleData style = getDefaultForegroundStyle();
        int[] ret;
        if (style == null) {
            ret = new int[]{(int)mDimens.getWidth(), (int)mDimens.getHeight()};
            return ret;
        }
        Drawable img = style.getImage();
        if (img != null) {
            int cW, cH;// 当前图片需要绘制的宽高
            cW = img.getIntrinsicWidth();
            cH = img.getIntrinsicHeight();
            // density is applied through int compound assignment, so fractions are truncated; a
            // density of 0 or less keeps the intrinsic size.
            if (density > 0) {
                cW *= density;
                cH *= density;
            }
            ret = computeSize(cW, cH, maxWidth, maxHeight);
            // Shrinks uniformly when the image overflows either axis: a 200x100 image in a 90x80
            // space scales by min(0.45, 0.8) = 0.45 to 90x45. With -1 limits, ret equals the
            // content size, so no shrinking happens, and images are never enlarged.
            if (ret[0] < cW || ret[1] < cH) {
                float scale = Math.min((float)ret[0] / cW, (float)ret[1] / cH);
                cW *= scale;
                cH *= scale;
            }
            ret[0] = cW;
            ret[1] = cH;
        } else if (mShowText != null) {
            Paint p;
            Paint.FontMetricsInt fm;
            int cW;
            int cH;
            // A zero drawTextSize falls back to the default style's text size, and density scales
            // the size after that fallback.
            if (drawTextSize == 0) {
                drawTextSize = style.getTextSize();
            }
            if (density > 0) {
                drawTextSize *= density;
            }
            // The paint comes from PaintCreator for the configured font name, and its text size is
            // set on it here.
            p = PaintCreator.getTextPaint(Settings.getFontsName());
            p.setTextSize(drawTextSize);
            cW = (int)p.measureText(mShowText);
            fm = p.getFontMetricsInt();
            // Height is descent minus ascent from the font metrics; ascent is negative, so this is
            // the full line height without leading.
            cH = fm.descent - fm.ascent;
            ret = computeSize(cW, cH, maxWidth, maxHeight);
            // Bisects between 1 and the requested size, moving toward the largest size whose text
            // fits ret. drawTextSize takes the largest size found to fit, or 1, and the text is
            // measured again at that size. When the requested size is 2 or less, the loop does not run.
            if (centerImage) {
                if (cW > ret[0] || cH > ret[1]) {
                    int maxTS = drawTextSize;
                    int minTS = 1;
                    int ts = drawTextSize;// 文字缩小显示的大小
                    while ((minTS + 1) < maxTS) {
                        ts = (minTS + maxTS) / 2;
                        p.setTextSize(ts);
                        cW = (int)p.measureText(mShowText);
                        fm = p.getFontMetricsInt();
                        cH = fm.descent - fm.ascent;
                        if (cW > ret[0] || cH > ret[1]) {
                            maxTS = ts;
                        } else {
                            minTS = ts;
                        }
                    }
                    ts = minTS;
                    p.setTextSize(ts);
                    cW = (int)p.measureText(mShowText);
                    fm = p.getFontMetricsInt();
                    cH = fm.descent - fm.ascent;
                    drawTextSize = ts;
                }
            } else if (cW > ret[0]) {
                cW = ret[0];
            }
            // Only the text path updates mTextSize; the image path and the empty path leave the
            // previous value.
            mTextSize = drawTextSize;
            ret[0] = cW;
            ret[1] = cH;
        } else {
            // With neither an image nor text, the content is 0x0, so the result is the padding
            // alone.
            ret = new int[2];
        }

        // Padding is added back after fitting, so the stored size is the outer size. A later
        // measure with a 0 limit reads this stored size and takes the padding off again.
        Rect padding = mDimens.getPadding();
        if (padding != null) {
            ret[0] += padding.left + padding.right;
            ret[1] += padding.top + padding.bottom;
        }
        mDimens.setWidth(ret[0]);
        mDimens.setHeight(ret[1]);
        return ret;
    }

    /**
     * 如果存在相同的状态对象，则克隆后合并样式
     */
    public void merge(CellKeyData item) {
        // A state missing here takes item's StyleData object itself, shared with item. A state
        // present here is replaced by a merged clone, so the old StyleData object is not modified.
        // item must be non-null.
        SparseArray<StyleData> styles = item.mForegroundStyles;
        if (styles != null && styles.size() > 0) {
            if (mForegroundStyles == null) {
                mForegroundStyles = new SparseArray<StyleData>();
            }
            StyleData itemS, thisS;
            int key;
            for (int i = 0; i < item.mForegroundStyles.size(); i++) {
                itemS = item.mForegroundStyles.valueAt(i);
                key = item.mForegroundStyles.keyAt(i);
                thisS = mForegroundStyles.get(key);
                if (thisS == null) {
                    mForegroundStyles.put(key, itemS);
                } else {
                    thisS = thisS.clone();
                    thisS.merge(itemS);
                    mForegroundStyles.put(key, thisS);
                }
            }
        }
    }

    public void setDimens(DimensData mDimens) {
        this.mDimens = mDimens;
    }

    /**
     * Sets the same Drawable on every existing style in place, so any other holder of those
     * StyleData objects sees it as well; does nothing when there are no styles.
     */
    public void setForegroundImage(Drawable image) {
        if (mForegroundStyles == null) {
            return;
        }
        for (int i = 0; i < mForegroundStyles.size(); i++) {
            mForegroundStyles.valueAt(i).setImage(image);
        }
    }

    public void setForegroundImageTag(String fImgTag) {
        if ((mForegroundStyles != null) && (mForegroundStyles.size() > 0) && (fImgTag != null)) {
            int st;
            StyleData stl;
            for (int i = 0; i < mForegroundStyles.size(); i++) {
                st = mForegroundStyles.keyAt(i);// 状态
                // Each existing state is replaced by a clone that carries the new tag, which
                // leaves the previous StyleData objects unchanged.
                stl = mForegroundStyles.valueAt(i).clone();// 使用克隆以避免所有状态的image都相同
                stl.setImageTag(fImgTag);
                mForegroundStyles.put(st, stl);
            }
        } else {
            // Reached when there are no styles or the tag is null. State 1 then gets a fresh style
            // holding only the tag, replacing any existing state 1 style, while other states keep
            // theirs.
            StyleData style = new StyleData();
            style.setImageTag(fImgTag);
            if (mForegroundStyles == null) {
                mForegroundStyles = new SparseArray<StyleData>();
            }
            mForegroundStyles.put(1, style);
        }
    }

    /**
     * 设置前景样式
     *
     * @param foregroundStyle
     */
    public void setForegroundStyle(SparseArray<StyleData> foregroundStyle) {
        // With exactly one existing style, its image tag is copied onto a clone of each incoming
        // style, and the clones are added to the existing map, so a state missing from the
        // incoming map keeps its old style. foregroundStyle must be non-null in that case.
        // Otherwise the incoming map is stored by reference and is shared with the caller.
        SparseArray<StyleData> oldForegroundStyles = this.mForegroundStyles;
        if (oldForegroundStyles != null && oldForegroundStyles.size() == 1) {
            // 替换key，重新构造成完整的映射
            StyleData style = this.mForegroundStyles.valueAt(0);
            String imgTag = style.getImageTag();
            for (int i = 0; i < foregroundStyle.size(); i++) {
                int key = foregroundStyle.keyAt(i);// 状态
                StyleData stl = foregroundStyle.valueAt(i).clone();// 使用克隆以避免所有状态的image都相同
                stl.setImageTag(imgTag);
                this.mForegroundStyles.put(key, stl);
            }
        } else {
            this.mForegroundStyles = foregroundStyle;
        }
    }

    public void setGravity(int mGravity) {
        this.mGravity = mGravity;
    }

    public void setLocation(float x, float y) {
        // mDimens must already be set, for example by measure or setDimens.
        mDimens.setX(x);
        mDimens.setY(y);
    }

    public void setText(String mText) {
        this.mShowText = mText;
    }

    public void setVisibility(boolean mVisibility) {
        this.mVisibility = mVisibility;
    }

    @Override
    public CellKeyData clone() {
        try {
            // super.clone copies the fields shallowly, so the dimensions and the style map are
            // replaced below with copies, while the text stays shared.
            CellKeyData s = (CellKeyData)super.clone();
            if (s == null) {
                return null;
            }
            if (mDimens != null) {
                s.mDimens = this.mDimens.clone();
            }

            if (this.mForegroundStyles != null) {
                s.mForegroundStyles = new SparseArray<StyleData>();
                StyleData style;
                int key;
                for (int i = 0; i < this.mForegroundStyles.size(); i++) {
                    style = this.mForegroundStyles.valueAt(i);
                    key = this.mForegroundStyles.keyAt(i);
                    // Null entries in the style map are left out of the copy.
                    if (style != null) {
                        s.mForegroundStyles.put(key, style.clone());
                    }
                }
            }
            return s;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * 获取键盘在指定状态下的样式
     * 
     * @param state 状态值
     * @return 键盘样式,没有前景样式时返回null
     */
    public StyleData getForegroundStyle(int state) {
        // Returns null when there is no style map; otherwise the lookup for the state, including
        // any fallback, is left to KeyState.
        StyleData ret = mForegroundStyles != null ? KeyState.getKeyStyleForState(mForegroundStyles,
                state) : null;
        return ret;
    }
}
