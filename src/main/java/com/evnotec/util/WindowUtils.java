/*
 * Positions and shows PopupWindows relative to an anchor view. showOrUpdate first requires the
 * anchor to be non-null and shown, with a live window token. getWindowLocation then fills the
 * static location array with offsets measured from the root view's edges named by gravity. The
 * popup is then moved if already showing, or shown there. Every call shares location, so its
 * values must be read before the next call.
 */
package com.evnotec.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.evnotec.speechrecognizer.DisplayUtils;

public class WindowUtils {
	  private static final int[] location = new int[2];
	  
	  public static boolean checkViewAlive(View anchor){ 
		    if(anchor==null){
		 	   return false;
		    }
		    if( anchor.isShown() == false ){ 
		 	  return false;
		    }
			IBinder ibinder = anchor.getWindowToken();
			if( ibinder == null ){
			   return false;
			}
			return ibinder.isBinderAlive();
	  }
	  
	  public static int getStatusBarHeight(Context context) {
		    int result = 0;
		    Resources res = context.getResources();
		    // Uses the platform status bar height dimen; if it is missing or cannot be resolved,
		    // falls back to 25dp converted through DisplayUtils.
		    int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		    if (resourceId > 0) {
		        try {
					result = res.getDimensionPixelSize(resourceId);
					return result;
			    } catch (Resources.NotFoundException e) {
			    }
		    }
		    final int dip25 = 25;
		    result = DisplayUtils.convertDipOrPx(context, dip25);
		    return result;
	  }
	  
	   public static void getWindowLocation(
				View anchor, final int[] outLocation,
				int gravity, int xoff, int yoff
				){
			 
		   if( outLocation == null || outLocation.length < 2 ){
			   throw new IllegalArgumentException("location must be an array of two integers");		 
		   }
			anchor.getLocationInWindow(outLocation);    
		    View view = anchor.getRootView();
		    int x = 0;
		    int y = 0; 
		    // Offsets are measured from the edge that gravity names: without LEFT, x is the gap
		    // from the anchor's right edge to the root's right edge, and without TOP, y is the gap
		    // below the anchor. For example, root width 1080 and anchor width 200 at x 100 give x
		    // 780.
		    if( (gravity & Gravity.LEFT) == Gravity.LEFT ){
		    	if( (gravity & Gravity.TOP) == Gravity.TOP ){
		    		x = outLocation[0];
		    	    y = outLocation[1];
		    	}else{
		    	    x = outLocation[0];
		    		y = view.getHeight() - anchor.getHeight() - outLocation[1];
		    	}
		    }else{
		    	if( (gravity & Gravity.TOP) == Gravity.TOP ){
		    		x = view.getWidth() - anchor.getWidth() - outLocation[0];
		    	    y = outLocation[1];
		    	}else{
		            x = view.getWidth() - anchor.getWidth() - outLocation[0];
		            y = view.getHeight() - anchor.getHeight() - outLocation[1];	
		    	}	    	
		    }		    
		    outLocation[0] = x + xoff;
		    outLocation[1] = y + yoff; 
	   }
	   
	   public static void showOrUpdate(PopupWindow window,
				View anchor, int gravity){
				showOrUpdate(window, anchor, gravity, 0, 0);
	   }
	   
	   public static void showOrUpdate(PopupWindow window,
				View anchor, int gravity, int xoff, int yoff){
			if( checkViewAlive(anchor) == false ){
				return;
			}
		    getWindowLocation(anchor, location, gravity, xoff, yoff);
			final int x = location[0];
			final int y = location[1];
			if( window.isShowing() ){
			  window.update(x, y, window.getWidth(), window.getHeight());
			}else{
			  window.showAtLocation(anchor, gravity, x, y);		
			}  
	   }
	
}
