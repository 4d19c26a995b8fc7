/*
 * Top-level helpers around EvnotecIme: a screen-reader check that reads AccessibilityMonitor's
 * cached flags, factories that wrap permit checks into suspend lambdas for token-refresh callers,
 * and a wrapper that runs a node-click job. Each lambda builds a new check object on every call.
 */
package net.evnotec.inputmethod

import kotlin.jvm.internal.Ref
import net.evnotec.inputmethod.utils.AccessibilityMonitor

/** 读屏（天坦读屏或 TalkMan）是否开启：读 AccessibilityMonitor 在输入法启动和弹出时更新的缓存 */
fun isScreenReaderEnabled(): Boolean =
    AccessibilityMonitor.isSoundBackEnabled || AccessibilityMonitor.isTalkManEnabled

/** token 刷新成功后要做的检查：创建时内测与会员检查 */
fun tokenRefreshOnCreate(ime: EvnotecIme): suspend () -> Unit = { OnCreatePermitCheck(ime).invoke() }

/** token 刷新成功后要做的检查：弹出键盘时只做内测检查 */
fun tokenRefreshOnStart(ime: EvnotecIme): suspend () -> Unit = { OnStartInputViewPermitCheck(ime).invoke() }

/**
 * Ref.BooleanRef is a mutable holder, so the job can set result for the caller to read afterwards.
 */
fun performNodeClickByTextJob(result: Ref.BooleanRef, ime: EvnotecIme, nodeTexts: List<String>) =
    PerformNodeClickByTextJob(result, ime, nodeTexts).invoke()
