/*
 * Picks a black or white status bar from the current night-mode setting and sets the icon style to
 * contrast with it.
 */
package net.evnotec.inputmethod.ui.utils

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import androidx.core.view.WindowInsetsControllerCompat

object StatusBarUtil {
    /**
     * 默认状态栏：白底，浅色模式下用深色图标，深色模式下用浅色图标
     */
    fun setDefaultStatusBar(activity: Activity) {
        val window = activity.window
        val night = (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        window.statusBarColor = if (night) Color.BLACK else Color.WHITE
        // "Light status bar" means dark icons. It is set to the opposite of night, so dark icons
        // sit on white and light icons on black.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = !night
    }
}
