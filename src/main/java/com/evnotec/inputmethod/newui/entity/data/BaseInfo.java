/*
 * Holds a skin's descriptive metadata and derives from it, on demand, the scale factors and
 * resolution directory names that fit the skin to the current screen. The directory and zoom-ratio
 * getters call matchedCalculate when their cached value is still unset. That one method fills in
 * both the default-resolution and best-matched-resolution results from the screen size that
 * Environment reports. Ratio fields start at -1 as the unset marker, and their setters write them
 * directly, which bypasses the calculation. Results are kept once computed, so setting mDefaultRes
 * or mResolution afterwards does not refresh them.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.view.skin.SkinUtils;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.util.system.BaseEnvironment;

public class BaseInfo {
    // platform
    public static final String PLATFORM_PHONE = "android";
    public static final String PLATFORM_PAD = "androidpad";
    public static final String PLATFORM_TV = "androidtv";

    public static final int MAX_ALPHA_VALUE = 255;// 最大的透明度通道值
    /**
     * In matchedCalculate, a matchedRatio within this distance of 1 is snapped to exactly 1, e.g.
     * 0.97 becomes 1.0.
     */
    public static final float MIN_SCALE_DERTA = 0.05f; // 缩放误差可忽略的最小差值

    /**
     * Bias, in units of relative size difference, that lets a resolution larger than the screen
     * win over a slightly closer smaller one; see the selection loop in matchedCalculate.
     */
    private static final float OFFSET_RES = 0.2f;

    protected String mId;
    protected String mAuthor;
    protected float mVersion;
    protected String mName;
    protected String mPlatform;
    protected String mPreviewName; // 预览图文件名
    protected String mDescription;
    protected String mPath; // 皮肤(解压后)文件的根目录地址

    protected String mPackagePath; // 如果皮肤没有解压，则此为压缩包地址

    /**
     * Each entry is split into numbers on 'x'; the order of the two numbers does not matter,
     * because the smaller one is always taken as the width.
     */
    protected String[] mResolution; // 皮肤包含的分辨率

    protected String mDefaultRes;// 皮肤对应的默认分辨率
    protected boolean mInAssets; // 是否在Assets中

    protected String mSkinDirName; // 皮肤文件夹名
    protected String mDefaultResDir;// 皮肤默认分辨率所在的目录名
    protected String mMatchedResDir;// 皮肤与App最匹配的分辨率所在的目录名

    /**
     * -1 means not yet computed; the lazily computing getters test for this value.
     */
    private float defaultRatio = -1;// 皮肤 默认分辨率 相对于 当前应用程序 的缩放比例
    private float matchedRatio = -1;// 皮肤 最匹配分辨率 相对于 当前应用程序 的缩放比例
    private float portHeightRatio = -1;// 皮肤在竖屏时 最匹配分辨率 相对于 当前应用程序 的缩放比例,高度比例
    private float landHeightRatio = -1;// 皮肤在横屏时 最匹配分辨率 相对于 当前应用程序 的缩放比例
    private int from;// 皮肤的来源

    public String getAuthor() {
        return mAuthor;
    }

    /**
     * Returns the cached value as it is, which is -1 before any calculation;
     * getZoomRatioRelDefaultRes triggers the calculation instead.
     */
    public float getDefaultRatio() {
        return defaultRatio;
    }

    public String getDefaultRes() {
        return mDefaultRes;
    }

    public String getDefaultResDir() {
        // mDefaultResDir is only set when mDefaultRes splits into at least two numbers; otherwise
        // it stays null and every call repeats the whole calculation.
        if (mDefaultResDir == null) {
            matchedCalculate();
        }
        return mDefaultResDir;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getId() {
        return mId;
    }

    public float getLandHeightRatio() {
        return landHeightRatio;
    }

    public float getMatchedRatio() {
        return matchedRatio;
    }

    public String getMatchedResDir() {
        // Stays null when no entry of mResolution splits into two numbers. In that case each call
        // recalculates and still returns null.
        if (mMatchedResDir == null) {
            matchedCalculate();
        }
        return mMatchedResDir;
    }

    public String getName() {
        return mName;
    }

    public String getPackagePath() {
        return mPackagePath;
    }

    public String getPath() {
        return mPath;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public float getPortHeightRatio() {
        return portHeightRatio;
    }

    public String getPreviewName() {
        return mPreviewName;
    }

    public String[] getResolution() {
        return mResolution;
    }

    public String getSkinDirName() {
        return mSkinDirName;
    }

    // 获取皮肤的来源
    public int getSkinFrom() {
        return from;
    }

    public float getVersion() {
        return mVersion;
    }


    /**
     * 根据高度缩放比例
     */
    public float getZoomRatioForLayoutHeight(boolean island) {
        // island true selects the landscape ratio. Either height ratio is only set when a matching
        // resolution was found, so it can still be -1 after the calculation.
        if (island) {
            if (landHeightRatio < 0) {
                matchedCalculate();
            }
            return landHeightRatio;
        } else {
            if (portHeightRatio < 0) {
                matchedCalculate();
            }
            return portHeightRatio;
        }
    }

    /**
     * 通过比例(相对于当前app而言)
     */
    public float getZoomRatioRelDefaultRes() {
        // Tests <= 0 rather than < 0, so an explicitly set zero ratio also triggers a
        // recalculation, which may overwrite it.
        if (defaultRatio <= 0) {
            matchedCalculate();
        }
        return defaultRatio;
    }

    /**
     * 通过比例(相对于当前app而言)
     */
    public float getZoomRatioRelMatchedRes() {
        if (matchedRatio <= 0) {
            matchedCalculate();
        }
        return matchedRatio;
    }

    /**
     * 是否在Assets中
     */
    public boolean inAssets() {
        return mInAssets;
    }

    public boolean isAndroidPlatform() {
        // mPlatform must be non-null here, or equalsIgnoreCase throws NullPointerException;
        // isInvalid checks for that first. Case is ignored, so "Android" also matches.
        if (mPlatform.equalsIgnoreCase(PLATFORM_PHONE)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInvalid() {
        // Id, path, resolution list and version are not required for a skin to count as valid.
        return mPlatform == null || mName == null || mPreviewName == null || mDefaultRes == null;
    }

    /**
     * 计算最匹配的分辨率
     */
    protected synchronized void matchedCalculate() {
        // 当前APP分辨率
        BaseEnvironment environment = Environment.getInstance();
        // synchronized keeps two calculations from interleaving their writes, but the getters read
        // these fields without locking. The screen size is read from Environment at call time, so
        // once results are cached a later change of screen size is not reflected.
        int appResWidth = environment.getAbsScreenWidth();
        int appResHeight = environment.getAbsScreenHeight();

        // 默认分辨率
        if (mDefaultRes != null) {
            int[] numbers = SkinUtils.splitInt(mDefaultRes, 'x');
            if (numbers.length >= 2) {
                int w, h;
                // Orients the pair so that w is the shorter side: "1280x720" and "720x1280" both
                // give w=720 and h=1280. defaultRatio is the smaller of the two axis scales, so
                // the skin fits both axes; e.g. a 720x1280 default on a 1080x1920 screen gives
                // min(1.5, 1.5) = 1.5 and the directory name "720".
                if (numbers[0] > numbers[1]) {
                    h = numbers[0];
                    w = numbers[1];
                } else {
                    w = numbers[0];
                    h = numbers[1];
                }
                mDefaultResDir = String.valueOf(w);
                float wScale = (float)appResWidth / w;
                float hScale = (float)appResHeight / h;
                defaultRatio = Math.min(wScale, hScale);
            } else if (numbers.length == 1) {
                // A single number is taken as the width only, and mDefaultResDir is left unset on
                // this path.
                defaultRatio = (float)appResWidth / numbers[0];
            }
        }

        if (mResolution == null || mResolution.length == 0) {
            // With no candidate list, the matched results copy the default ones, including -1 or
            // null if the default could not be parsed. The two height ratios are not set on this
            // path.
            mMatchedResDir = mDefaultResDir;
            matchedRatio = defaultRatio;
            return;
        }

        int matchW = -1, matchH = -1;// 最匹配到的分辨率
        // Starts positive and huge, so the first parsed entry is always accepted, whichever side
        // of 1 it falls on.
        float minVar = Float.MAX_VALUE;// 最小差值,差值越小就越匹配
        float tmpDelta;// 当前差值
        int[] numbers;
        int tmpW, tmpH;// 当前分辨率
        int len = mResolution.length;
        float wDelta, hDelta, wRatio, hRatio;
        for (int i = 0; i < len; i++) {
            // Entries that yield fewer than two numbers are skipped.
            numbers = SkinUtils.splitInt(mResolution[i], 'x');
            if (numbers.length < 2) {
                continue;
            }
            if (numbers[0] > numbers[1]) {
                tmpH = numbers[0];
                tmpW = numbers[1];
            } else {
                tmpW = numbers[0];
                tmpH = numbers[1];
            }

            // 计算差值,取宽高中偏差较大者
            wDelta = (float)tmpW / appResWidth;
            hDelta = (float)tmpH / appResHeight;
            wRatio = (wDelta - 1);
            hRatio = (hDelta - 1);
            if (Math.abs(hRatio) > Math.abs(wRatio)) {
                wRatio = hRatio;
            }
            tmpDelta = wRatio;

            // 在原有的最匹配分辨率与现在的底辨率中选较匹配的
            boolean isLeftBiggerThanOne = (tmpDelta >= 0 && minVar >= 0);// 是否同在大于1的区域
            boolean isLeftSmallerThanOne = (tmpDelta < 0 && minVar < 0);// 是否同在小于1的区域
            if (isLeftBiggerThanOne || isLeftSmallerThanOne) {
                if (Math.abs(tmpDelta) < Math.abs(minVar)) {
                    // 同在大于1或小于1区域内则选择偏差较小的
                    matchW = tmpW;
                    matchH = tmpH;
                    minVar = tmpDelta;
                }
            } else if (tmpDelta >= 0) {
                if (Math.abs(tmpDelta) < (Math.abs(minVar) + OFFSET_RES)) {
                    // 选择偏向大于1的分辨率
                    matchW = tmpW;
                    matchH = tmpH;
                    minVar = tmpDelta;
                }
            } else {
                // A smaller candidate replaces a larger best only when it is closer by more than
                // OFFSET_RES: -0.1 beats +0.35 (0.3 < 0.35), but -0.2 does not (0.4 is not below
                // 0.35).
                if ((Math.abs(tmpDelta) + OFFSET_RES) < Math.abs(minVar)) {
                    // 选择偏向大于1的分辨率
                    matchW = tmpW;
                    matchH = tmpH;
                    minVar = tmpDelta;
                }
            }
        }

        // matchW stays -1 when no entry split into two numbers; then the matched directory and all
        // three matched ratios keep their previous values.
        if (matchW > 0 && matchH > 0) {
            mMatchedResDir = String.valueOf(matchW);
            float wScale = (float)appResWidth / matchW;
            float hScale = (float)appResHeight / matchH;
            // Unlike defaultRatio, this averages the two axis scales instead of taking the smaller
            // one; e.g. 1440x2560 on 1080x1920 gives (0.75 + 0.75) / 2 = 0.75.
            matchedRatio = (wScale + hScale) / 2;
            if (Math.abs(matchedRatio - 1) < MIN_SCALE_DERTA) {// 几乎相差无几都纳入1
                matchedRatio = 1.0f;
            }
            // scale compares aspect ratios: it is 1 when the skin and the screen have the same
            // height-to-width ratio, and above 1 when the skin is relatively taller. Portrait
            // raises it to the power 0.8 and landscape raises its inverse to the power 0.2; e.g.
            // scale 1.25 gives about 1.195 and 0.956.
            float scale = (float)matchH / matchW / ((float)appResHeight / appResWidth);

            portHeightRatio = (float)Math.pow(scale, 0.8);
            // 横屏时自动调整高度权重,当屏幕WH调转过来,那么计算出来的缩放范围就翻转为另外一个数据
            landHeightRatio = (float)Math.pow(1f / scale, 0.2);
        }
    }

    /**
     * 判断是否是同一份皮肤数据
     */
    public boolean sameFile(SkinInfo check) {
        // Two skins count as the same when their ids match ignoring case and their versions are
        // exactly equal as floats. This object's own validity is not checked, and a null id on
        // this object never matches.
        if (check == null || check.isInvalid()) {
            return false;
        }
        if (check.getId() == null) {
            return false;
        }
        if (check.getId().equalsIgnoreCase(getId()) && check.getVersion() == getVersion()) {
            return true;
        }
        return false;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public void setDefaultRatio(float defaultRatio) {
        // A positive value set here is returned by getZoomRatioRelDefaultRes without any
        // recalculation.
        this.defaultRatio = defaultRatio;
    }

    public void setDefaultRes(String defaultRes) {
        // Changing the default resolution after a calculation does not clear the cached ratios or
        // directory names.
        this.mDefaultRes = defaultRes;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setInAssets(boolean inAssets) {
        this.mInAssets = inAssets;
    }

    public void setLandHeightRatio(float landHeightRatio) {
        this.landHeightRatio = landHeightRatio;
    }

    public void setMatchedRatio(float matchedRatio) {
        this.matchedRatio = matchedRatio;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPackagePath(String packagePath) {
        this.mPackagePath = packagePath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public void setPortHeightRatio(float portHeightRatio) {
        this.portHeightRatio = portHeightRatio;
    }

    public void setPreviewName(String previewName) {
        this.mPreviewName = previewName;
    }

    public void setResolution(String[] resolution) {
        this.mResolution = resolution;
    }

    public void setSkinDirName(String dirName) {
        this.mSkinDirName = dirName;
    }

    public void setSkinFrom(int from) {
        this.from = from;
    }

    public void setVersion(float version) {
        this.mVersion = version;
    }

}
