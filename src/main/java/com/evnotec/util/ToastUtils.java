/*
 * Shows a long-duration toast with the given message in the given context.
 */
package com.evnotec.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
	public static void showToast(Context context,String messgage){
		Toast toast = Toast.makeText(context, messgage, Toast.LENGTH_LONG);
        toast.show();
	}
	
}
