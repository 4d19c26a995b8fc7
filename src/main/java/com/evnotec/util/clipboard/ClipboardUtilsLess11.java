/*
 * Copies text to and reads text from the system clipboard through the older text-only clipboard
 * service. Each method turns any exception into a false or null result instead of throwing.
 */
package com.evnotec.util.clipboard;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardUtilsLess11 {
	
	public static boolean copy(Context context, String copyStr){
		try {
			ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(copyStr);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	public static String getPrimaryText(Context context){
		try {
			ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			return cmb.getText().toString();
		}catch (Exception e) {
			return null;
		}
	}

}
