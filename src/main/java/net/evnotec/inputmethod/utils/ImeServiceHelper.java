/*
 * Checks whether this app's own input method is enabled and whether it is the current default, and
 * checks whether an editor can accept text. Both of the first two checks go through
 * getOurInputMethodEnabledInfo.
 */
package net.evnotec.inputmethod.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class ImeServiceHelper {
    /**
     * 获取听说输入法信息
     *
     * @return 已启用时返回输入法信息，否则null
     */
    public static InputMethodInfo getOurInputMethodEnabledInfo(Context context) {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Check if our ime is enabled
        final List<InputMethodInfo> list = inputMethodManager.getEnabledInputMethodList();
        final String ourPackageName = context.getPackageName();
        if (list != null) {
            for (final InputMethodInfo i : list) {
                // Matches only on package name, so the first enabled input method from this app's
                // package is returned.
                if (ourPackageName.equals(i.getPackageName())) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * 听说输入法是否开启
     */
    public static boolean isOurInputMethodEnabled(Context context) {
        return getOurInputMethodEnabledInfo(context) != null;
    }

    /**
     * 检查输入法是否正在使用
     *
     * @return true如果是活动输入法,否则false
     */
    public static boolean isOurInputMethodInUse(Context context) {
        final InputMethodInfo info = ImeServiceHelper.getOurInputMethodEnabledInfo(context);
        if (info != null) {
            final String id = info.getId();
            // The secure setting holds the ID of the current default input method. If it is unset,
            // currentId is null and the method returns false.
            final String currentId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            // Being enabled is not enough. The ID must also equal the system default for this to
            // be true.
            if (id != null && id.equals(currentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 编辑框是否可输入：为 null 或输入类型为 TYPE_NULL 时无效
     */
    public static boolean isEditorInfoValid(EditorInfo info) {
        return info != null && info.inputType != InputType.TYPE_NULL;
    }
}
