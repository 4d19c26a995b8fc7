/*
 * Reports at call time whether the app holds the contacts, phone-state, microphone or SMS-read
 * permission, each through one private checkSelfPermission helper.
 */
package net.evnotec.inputmethod.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Only PERMISSION_GRANTED counts, so a denied permission or one missing from the manifest gives
 * false.
 */
private fun Context.isGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun Context.hasReadContactsPermission(): Boolean = isGranted(Manifest.permission.READ_CONTACTS)

fun Context.hasReadPhoneStatePermission(): Boolean = isGranted(Manifest.permission.READ_PHONE_STATE)

fun Context.hasMicPermissions(): Boolean = isGranted(Manifest.permission.RECORD_AUDIO)

fun hasReadSmsPermission(context: Context): Boolean = context.isGranted(Manifest.permission.READ_SMS)
