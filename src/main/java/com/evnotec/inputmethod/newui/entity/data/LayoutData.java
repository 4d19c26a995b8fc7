/*
 * Holds the root of one layout: the keyboard subtree, a candidate subtree, its style, its input
 * modes, and the raw strings and flags read for it. Zoom works in two steps. setLayoutZoomRatio
 * picks a zoom step from device state, and when the step changes, updateRatio turns it into
 * layoutRatio using factors supplied by the skin. loadAll then stores the given size, measures
 * padding and runs the inherited loadAll with layoutRatio, so the ratio must be set before loading
 * to take effect. getChilds exposes only the keyboards.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.setting.Settings;

import java.util.ArrayList;

public class LayoutData extends BaseData {
    private InputModeSet inputModeSet;

    private BaseData keyboards;

    private BaseData candidates;

    private StyleData style;

    private StyleCover styleCover = StyleCover.DEFAULT_COVER;

    private AreaData.LayoutType layoutType = AreaData.LayoutType.VERTICAL;

    private PreinputTextSupport preinputTextSupport = PreinputTextSupport.DEFAULT;

    private String name;

    private String composingTag;

    /**
     * Zoom counted in steps of 3 percent; setLayoutZoomRatio only ever sets it to 0 or -4.
     */
    private int zoomStep = 0;

    private boolean zoomChanged;

    /**
     * Factor passed twice to the inherited loadAll; it stays 1 until updateRatio runs.
     */
    private float layoutRatio = 1;

    private boolean allParser = false;

    private float baseLineHeight;

    private String candidateStr;

    private String dimensStr;

    private String keyboardStr;

    private String styleStr;

    private int spareInt1 = 0;

    private int spareInt2 = 0;

    private boolean multiTouchSupport = true;

    private boolean loaded;

    public static enum HcrSupport {
        NONE,
        SUPPORT_SETTING, SUPPORT_FORCE_HALF, SUPPORT_FORCE_FULL, SUPPORT_SETTING_DIRECTION,
    }

    public enum PreinputTextSupport {
        DEFAULT, SUPPORT, NONSUPPORT, 
    }

    public enum StyleCover {
        DEFAULT_COVER, DOUBLE_COVER, PART_COVER,
    }

    public LayoutData() {
        super();
        mThemeType = 268435456;
    }

    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Starts from 1 plus the step ratio, then multiplies by the skin's height zoom and by the
     * large-device ratio, each only when it is positive. For example, zoomStep -4 gives 0.88, and
     * a skin zoom of 1.25 with no large-device ratio then makes it 1.1.
     */
    private void updateRatio(boolean isPortrait) {
        layoutRatio = getRealRatio() + 1;
        float ratioInfo = SkinManager.getInstance().getLayoutInfo()
                .getZoomRatioForLayoutHeight(isPortrait);

        if (ratioInfo > 0) {
            layoutRatio *= ratioInfo;
        }

        float largeDeviceRatio = SkinManager.getInstance()
                .getInputHeightRatioForLargeSizeDevice(isPortrait);
        if (largeDeviceRatio > 0) {
            layoutRatio *= largeDeviceRatio;
        }
    }

    public float getBaseLineHeight() {
        return baseLineHeight;
    }

    public String getCandidateStr() {
        return candidateStr;
    }

    public BaseData getCandidates() {
        return candidates;
    }

    /**
     * Returns a fresh list holding only the keyboards, or an empty list when none are set.
     * Candidates are never included and the mode is ignored.
     */
    @Override
    public ArrayList<BaseData> getChilds(InputMode mode) {
        ArrayList<BaseData> list = new ArrayList<BaseData>();
        if (keyboards != null) {
            list.add(keyboards);
        }
        return list;
    }

    public String getComposingTag() {
        return composingTag;
    }

    public String getDimensStr() {
        return dimensStr;
    }

    @Override
    public InputModeSet getInputModeSet() {
        return inputModeSet;
    }

    public String getKeyboardStr() {
        return keyboardStr;
    }

    public BaseData getKeyboards() {
        return keyboards;
    }

    @Override
    public AreaData.LayoutType getLayoutType() {
        return layoutType;
    }

    public String getName() {
        return name;
    }

    /**
     * The global setting wins when it is 0 (NONSUPPORT) or 2 (SUPPORT); any other value defers to
     * this layout's own value. The layout's own codes in setPreinputTextSupport differ, with 1
     * meaning SUPPORT and 2 meaning NONSUPPORT.
     */
    public PreinputTextSupport getPreinputTextSupport() {
        final int textSupport = Settings.getPreinputTextSupport();
        switch (textSupport) {
            case 0:
                return PreinputTextSupport.NONSUPPORT;
            case 2:
                return PreinputTextSupport.SUPPORT;
            default:
                return preinputTextSupport;
        }

    }

    /**
     * Multiplies the integer step by 3 and then divides as a float: step -4 gives -12 / 100 =
     * -0.12.
     */
    public float getRealRatio() {
        return zoomStep * 3 / 100f;
    }

    public StyleData getStyle() {
        return style;
    }

    public StyleCover getStyleCover() {
        return styleCover;
    }

    public String getStyleStr() {
        return styleStr;
    }

    public boolean isAllParser() {
        return allParser;
    }

    public boolean isMultiTouchSupport() {
        return multiTouchSupport;
    }

    /**
     * Unlike KeyboardData.loadAll, width and height are stored as given rather than measured;
     * loaded is set only after the inherited loadAll returns.
     */
    public void loadAll(float width, float height, boolean isPortrait, InputMode mode) {
        DimensData dimensData = getDimens();
        dimensData.setWidth(width);
        dimensData.setHeight(height);
        dimensData.measurePadding(dimensData.getWidth(), dimensData.getHeight());
        loadAll(isPortrait, mode, layoutRatio, layoutRatio);
        setLoaded(true);
    }

    @Override
    protected void loadImage(boolean isPortrait) {
        if (style != null) {
            style.loadImageAndCalculateTextSize(isPortrait);
        }
    }

    public void setAllParser(boolean allParser) {
        this.allParser = allParser;
    }

    public void setBaseLineHeight(float baseLineHeight) {
        this.baseLineHeight = baseLineHeight;
    }

    public void setCandidateStr(String candidateStr) {
        this.candidateStr = candidateStr;
    }

    /**
     * A null argument is ignored and the current value is kept; setComposingTag, setStyle and
     * setStyleCover(StyleCover) behave the same way.
     */
    public void setCandidates(BaseData candidates) {
        if (candidates != null) {
            this.candidates = candidates;
        }
    }

    public void setComposingTag(String composingTag) {
        if (composingTag != null) {
            this.composingTag = composingTag;
        }
    }

    public void setDimensStr(String dimensStr) {
        this.dimensStr = dimensStr;
    }

    public void setInputModeSet(InputModeSet inputModeSet) {
        this.inputModeSet = inputModeSet;
    }

    public void setKeyboardStr(String keyboardStr) {
        this.keyboardStr = keyboardStr;
    }

    public void setKeyboards(BaseData keyboards) {
        this.keyboards = keyboards;
    }

    public void setLayoutType(AreaData.LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * The step is -4 only when there is no hardware keyboard, the screen is in landscape and zoom
     * is allowed; every other case gives 0. updateRatio runs only when the step differs from the
     * stored one, so repeated calls with the same inputs leave layoutRatio untouched and
     * zoomChanged false.
     */
    public void setLayoutZoomRatio(boolean isPortrait, boolean allowZoom) {
        int step = 0;
        if (!Environment.getInstance().hasHardKeyboard() && !isPortrait) {
            // shrink only on 240-pixel-wide displays
            if (allowZoom && Environment.getInstance().getDisplayMetricsWidth() == 240) {
                step = -4;
            }
        }
        zoomChanged = (step != zoomStep);

        if (zoomChanged) {
            zoomStep = step;
            updateRatio(isPortrait);
        }
    }

    public void setMultiTouchSupport(boolean multiTouchSupport) {
        this.multiTouchSupport = multiTouchSupport;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 2 maps to NONSUPPORT, 1 to SUPPORT and anything else to DEFAULT, which is the value
     * getPreinputTextSupport falls back to when the setting is neither 0 nor 2.
     */
    public void setPreinputTextSupport(int preinputTextSupport) {
        switch (preinputTextSupport) {
            case 2:
                this.preinputTextSupport = PreinputTextSupport.NONSUPPORT;
                break;
            case 1:
                this.preinputTextSupport = PreinputTextSupport.SUPPORT;
                break;
            default:
                this.preinputTextSupport = PreinputTextSupport.DEFAULT;
                break;
        }
    }

    public void setStyle(StyleData style) {
        if (style != null) {
            this.style = style;
        }
    }

    public void setStyleCover(StyleCover cover) {
        if (cover != null) {
            this.styleCover = cover;
        }
    }

    public void setStyleStr(String styleStr) {
        this.styleStr = styleStr;
    }

    /**
     * 0 or any unknown code gives VERTICAL, 1 gives HORIZONTAL and 2 gives ABSOLUTE; these are the
     * same codes KeyboardData and RowData use.
     */
    public void setLayoutType(int layoutType) {
        switch (layoutType) {
            case 1:
                this.layoutType = AreaData.LayoutType.HORIZONTAL;
                break;

            case 2:
                this.layoutType = AreaData.LayoutType.ABSOLUTE;
                break;

            case 0:
                this.layoutType = AreaData.LayoutType.VERTICAL;
                break;

            default:
                this.layoutType = AreaData.LayoutType.VERTICAL;
                break;
        }
    }

    /**
     * 1 gives DOUBLE_COVER, 2 gives PART_COVER, and any other code gives DEFAULT_COVER.
     */
    public void setStyleCover(int styleCover) {
        switch (styleCover) {
            case 1:
                this.styleCover = StyleCover.DOUBLE_COVER;
                break;
            case 2:
                this.styleCover = StyleCover.PART_COVER;
                break;
            default:
                this.styleCover = StyleCover.DEFAULT_COVER;
                break;
        }
    }

    /**
     * Returns null if super.clone fails. Otherwise the copy holds separate candidate, keyboard and
     * style objects, each obtained from its own clone method.
     */
    @Override
    public LayoutData clone() {
        LayoutData clone = (LayoutData) super.clone();
        if (clone == null) {
            return null;
        }

        if (candidates != null) {
            clone.candidates = candidates.clone();
        }

        if (keyboards != null) {
            clone.keyboards = keyboards.clone();
        }

        if (style != null) {
            clone.style = style.clone();
        }
        return clone;
    }

    @Override
    protected boolean isRealView() {
        return true;
    }
}
