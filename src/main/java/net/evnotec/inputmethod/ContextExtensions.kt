/*
 * Groups Context helpers for toasts, starting activities, the clipboard, screen metrics,
 * accessibility and audio state. Each helper fetches its system service on every call. Many
 * helpers also have a top-level twin that takes the Context as its first argument. Because an
 * extension compiles to a static method with the same signature, each twin or property getter is
 * renamed with @JvmName so the JVM names don't clash and Java can call both.
 */
package net.evnotec.inputmethod

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.accessibility.AccessibilityManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.pm.PackageInfoCompat

/**
 * These package names are the only way the screen-reader checks below recognise their services.
 */
private const val SOUNDBACK_PACKAGE = "com.android.tback"
private const val TALKMAN_PACKAGE = "com.nirenr.talkman"

/** Toast 可在任意线程调用：非主线程时转到主线程显示 */
fun Context.showShortToast(message: CharSequence?) {
    val show = Runnable { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
    // On the main thread the toast shows at once; from any other thread it is posted to the main
    // looper, since Toast needs a looper thread.
    if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
}

/**
 * The string is resolved on the calling thread before any hand-off to the main thread.
 */
fun Context.showShortToast(@StringRes resId: Int) = showShortToast(getString(resId))

@JvmName("showShortToastOf")
fun showShortToast(context: Context, message: CharSequence?) = context.showShortToast(message)

@JvmName("showShortToastOf")
fun showShortToast(context: Context, @StringRes resId: Int) = context.showShortToast(resId)

/** 启动失败（找不到目标或无权限）时返回 false，不抛出 */
fun Context.startActivitySecurity(intent: Intent): Boolean = try {
    startActivity(intent)
    true
} catch (e: Exception) {
    false
}

@JvmName("startActivitySecurityOf")
fun startActivitySecurity(context: Context, intent: Intent): Boolean = context.startActivitySecurity(intent)

/**
 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a service.
 */
fun openScheme(context: Context, uri: Uri): Boolean =
    context.startActivitySecurity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

fun openUrl(context: Context, url: String): Boolean = openScheme(context, Uri.parse(url))

fun Context.copyToClipboard(text: CharSequence, showToast: Boolean = false) {
    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text))
    if (showToast) showShortToast("已复制到剪贴板")
}

fun Context.getClipText(): CharSequence? {
    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = clipboardManager.primaryClip ?: return null
    // Only the first clip item is read; its text is null for non-text items such as a URI.
    return if (clip.itemCount > 0) clip.getItemAt(0).text else null
}

@JvmName("getClipTextOf")
fun getClipText(context: Context): CharSequence? = context.getClipText()

/**
 * Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0,
 * so 28 px.
 */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** 屏幕的实际像素尺寸（含导航栏） */
fun Context.getScreenSize(): Point {
    val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    val point = Point()
    @Suppress("DEPRECATION")
    displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(point)
    return point
}

private fun Context.accessibilityManager() =
    getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

/** 是否开启了任一无障碍服务 */
fun Context.isAccessibilityEnabled(): Boolean = accessibilityManager().isEnabled

@JvmName("isAccessibilityEnabledOf")
fun isAccessibilityEnabled(context: Context): Boolean = context.isAccessibilityEnabled()

fun Context.isTouchExplorationEnabled(): Boolean = accessibilityManager().isTouchExplorationEnabled

private fun Context.isAccessibilityServiceEnabled(packageName: String): Boolean =
    accessibilityManager().getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
        .any { it.resolveInfo?.serviceInfo?.packageName == packageName }

/** 天坦读屏是否已开启 */
fun Context.isSoundBackEnabled(): Boolean = isAccessibilityServiceEnabled(SOUNDBACK_PACKAGE)

@JvmName("isSoundBackEnabledOf")
fun isSoundBackEnabled(context: Context): Boolean = context.isSoundBackEnabled()

/**
 * The property getter would compile to the same JVM method as the function above, so it is
 * renamed.
 */
val Context.isSoundBackEnabled: Boolean
    @JvmName("getSoundBackEnabled") get() = isSoundBackEnabled()

/** TalkMan 读屏是否已开启 */
fun Context.isTalkManEnabled(): Boolean = isAccessibilityServiceEnabled(TALKMAN_PACKAGE)

@JvmName("isTalkManEnabledOf")
fun isTalkManEnabled(context: Context): Boolean = context.isTalkManEnabled()

val Context.isTalkManEnabled: Boolean
    @JvmName("getTalkManEnabled") get() = isTalkManEnabled()

/** 未安装天坦读屏时为 -1 */
fun Context.getSoundbackVersionCode(): Long = try {
    // getPackageInfo throws when the package is not installed, and the catch turns that into -1.
    PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(SOUNDBACK_PACKAGE, 0))
} catch (e: Exception) {
    -1L
}

private fun Context.audioManager() = getSystemService(Context.AUDIO_SERVICE) as AudioManager

/**
 * True while any app is playing music-stream audio.
 */
fun Context.isAudioPlaybackActive(): Boolean = audioManager().isMusicActive

/** 是否连接了耳机（有线、USB 或蓝牙） */
fun Context.isHeadphoneOn(): Boolean = audioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
    // Only the five listed output types count, so a phone with just its built-in speaker returns
    // false.
    when (it.type) {
        AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
        AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> true
        else -> false
    }
}
