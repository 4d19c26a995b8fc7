/*
 * Copies plain text to and reads text from the system clipboard through the ClipData API, which is
 * available from Honeycomb onward. Copying builds an unlabeled plain-text clip and sets it as the
 * primary clip. Reading returns the text of the first item, or null when there is no primary clip,
 * and any exception becomes false or null.
 */
package com.evnotec.util.clipboard;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClipboardUtilsMore11 {
	
	public static boolean copy(Context context, String copyStr, int clipDataItemIndex) {
		try {
			ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText(null, copyStr);
			cmb.setPrimaryClip(clipData);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	public static String getPrimaryText(Context context, int clipDataItemIndex){
		try {
			String result = null;
			ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb.hasPrimaryClip()) {
				ClipData clipData = cmb.getPrimaryClip();
				result = clipData.getItemAt(0).getText().toString();
			}
			return result;
		}catch (Exception e) {
			return null;
		}
	}

}
