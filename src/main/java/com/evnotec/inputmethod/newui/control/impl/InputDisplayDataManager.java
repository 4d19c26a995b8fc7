/*
 * Prepares the keyboard's on-screen layout data for the current orientation. loadDispalyData
 * attaches a layout to one reused DisplayLayoutData and computes the input height from the screen
 * height, layout ratio, navigation bar and skin zoom factors. It then sets the width and height
 * and loads the data. The getters read that stored object, so loadDispalyData must have run first.
 */
package com.evnotec.inputmethod.newui.control.impl;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.entity.data.DisplayLayoutData;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.process.Environment;

/**
 * @Description: 键盘显示数据管理类（配置适合当前显示的数据给输入键盘使用，比如根据横竖屏计算窗口宽高）
 */
public class InputDisplayDataManager {

    private Context context;

    private InputModeManager inputModeManager;

    /**
     * Created on the first loadDispalyData call and reused after that; it is null until then.
     */
    private DisplayLayoutData displayLayoutData;

    private Environment environment;

    private int composingHeight;

    public InputDisplayDataManager(Context context, InputModeManager inputModeManager) {
        this.context = context;
        this.inputModeManager = inputModeManager;
        environment = Environment.getInstance();
    }

    /**
     * 计算窗口的高度
     */
    private int calculateInputHeight(int heightScreen, boolean isLandscape) {
        // Starts from the screen height scaled by 1 + ratio: with heightScreen 1000 and ratio
        // 0.25, total is 1250.
        float ratio = displayLayoutData.getLayoutData().getRealRatio();
        int total = (int) ((float) heightScreen + ((float) heightScreen) * ratio);

        //对于全面屏手机，把导航栏高度减去（只有当导航栏为强制显示的时候才用此方法）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0) { // 是否开启虚拟按键
            total -= getNavigationBarHeight(context);
        }

        float layoutRatio = SkinManager.getInstance().getLayoutInfo().getZoomRatioForLayoutHeight(isLandscape);
        // A ratio of 0 or below skips this scaling; each *= on the int total truncates, so 1250
        // times 0.75 gives 937.
        if (layoutRatio > 0) {
            total *= layoutRatio;
        }
        float inputRatioForLargeSizeDevice = SkinManager.getInstance()
                .getInputHeightRatioForLargeSizeDevice(isLandscape);

        if (inputRatioForLargeSizeDevice > 0) {
            // 大屏幕设备，可单独配置输入区高度
            total *= inputRatioForLargeSizeDevice;
        }

        return (int) (total + 0.5);
    }

    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's own dimension by name and returns 0 when the device defines
        // none.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public int getComposingHeight() {
        return composingHeight;
    }

    public int getDisplayHeight() {
        return (int) displayLayoutData.getDimens().getHeight();
    }

    public int getMenuOffsetX() {
        return displayLayoutData.getMenuShowOffset();
    }

    public DisplayLayoutData loadDispalyData(LayoutData layoutData, InputMode inputMode) {
        if (displayLayoutData == null) {
            displayLayoutData = new DisplayLayoutData(context);
        }
        // The layout must be set before calculateInputHeight, which reads its ratio through
        // displayLayoutData.
        displayLayoutData.setLayoutData(layoutData);
        displayLayoutData.setDimens(layoutData.getDimens().clone());
        boolean isLandScreen = environment.isScreenLandscape();
        layoutData.setLayoutZoomRatio(isLandScreen, false);
        int inputHeight = calculateInputHeight(environment.getScreenHeight(), isLandScreen);
        displayLayoutData.setWidthAndHeight(environment.getScreenWidth(), inputHeight);
        displayLayoutData.loadNewData(isLandScreen, inputMode, true, false);
        return displayLayoutData;
    }

}
