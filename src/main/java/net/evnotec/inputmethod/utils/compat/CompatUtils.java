/*
 * Looks methods up by reflection and calls them, logging failures and returning null or a default
 * instead of throwing.
 */
package net.evnotec.inputmethod.utils.compat;

import net.evnotec.inputmethod.utils.LogUtils;

import java.lang.reflect.Method;

/** 反射调用系统隐藏或新版本才有的方法 */
public class CompatUtils {
    private static final String TAG = "CompatUtils";

    /** 找不到方法时返回 null */
    public static Method getMethod(Class<?> targetClass, String name, Class<?>... parameterTypes) {
        if (targetClass == null || name == null) return null;
        try {
            // Only public methods are found, inherited ones included, and parameter types must
            // match exactly, e.g. int.class rather than Integer.class.
            return targetClass.getMethod(name, parameterTypes);
        } catch (Exception e) {
            LogUtils.e(TAG, "getMethod %s failed: %s", name, e.getMessage());
            return null;
        }
    }

    /** 方法为 null 或调用出错时返回 defaultValue */
    public static Object invoke(Object receiver, Object defaultValue, Method method, Object... args) {
        if (method == null) return defaultValue;
        try {
            // A void method yields null here, not defaultValue; an exception thrown inside the
            // method arrives wrapped by reflection and also yields defaultValue.
            return method.invoke(receiver, args);
        } catch (Exception e) {
            LogUtils.e(TAG, "invoke %s failed: %s", method.getName(), e.getMessage());
            return defaultValue;
        }
    }
}
