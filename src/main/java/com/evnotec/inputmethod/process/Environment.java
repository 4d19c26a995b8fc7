/*
 * Process-wide singleton, created on first use, that holds screen-size facts and a forced override
 * of whether the hardware keyboard is treated as present. calculateDeviceSize must run before
 * getDeviceSize or isFullScreen give useful values, since both read fields it sets. Keyboard state
 * is kept per physical condition: keyboardTypes[0] applies when no real hardware keyboard is
 * present and keyboardTypes[1] when one is, where 0 follows the system, 1 forces a keyboard and 2
 * forces none.
 */
package com.evnotec.inputmethod.process;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evnotec.util.system.BaseEnvironment;
import com.evnotec.util.system.SDCardHelper;

import java.io.File;

public class Environment extends BaseEnvironment
{
	public static final String SDCARD_FLYIME_PATH = SDCardHelper.getExternalStorageDirectory() + File.separator
			+ Environment.FLYIME_DIR + File.separator;
	public static final String ASYNC_IMAGE_CACHE_PATH = SDCARD_FLYIME_PATH + "imagecache" + File.separator;
	/**
	 * Diagonal size in inches above which the input method is not full screen.
	 */
	public static final double BORDER_SIZE = 6.0;

	public static final int DENSITY_MEDIUM = 160;
	public static final int HDPI_720 = 720;
	public static final String FLYIME_DIR = "iFlyIME";
	public static final int TYPE_HARDKEYBOARDHIDDEN = 2;
	public static final int TYPE_ORIENTATION = 1;
	public static final int TYPE_TOUCHSCREEN = 4;

	private static Environment InputMethodEnv = null;
	private Context context;

	private double deviceSize;// 屏幕尺寸
	private boolean fullScreen;

	private int[] keyboardTypes = new int[] { 0, 0 };

	public static Environment getInstance()
	{
		if (InputMethodEnv == null)
		{
			InputMethodEnv = new Environment();
		}
		return InputMethodEnv;
	}

	private Environment()
	{

	}

	private void setContext(Context context)
	{
		this.context = context;
	}

	public void calculateDeviceSize(Context pContext)
	{
		WindowManager windowManager = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Example: 1080x1920 pixels at 480 dpi and density 3 gives about 4.59 inches both ways;
		// 4.59 is not above 6.0, so fullScreen becomes true.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches1 = Math.sqrt(x + y);// 屏幕尺寸
		// A second estimate that uses 160 pixels per inch scaled by the logical density instead of
		// the reported physical dpi; the smaller of the two is kept.
		double screenInches2 = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2))
				/ (DENSITY_MEDIUM * dm.density);
		deviceSize = Math.min(screenInches1, screenInches2);
		if (deviceSize > BORDER_SIZE)
		{
			fullScreen = false;
		}
		else
		{
			fullScreen = true;
		}

	}

	public void forceChangeKeyboardType()
	{
		boolean hasRealHardKeyBoard = hasRealHardKeyboard();
		// Only the slot for the current physical keyboard state is toggled, so the override set
		// with a keyboard attached does not carry over once it is detached.
		int type2Switch =hasRealHardKeyBoard ? keyboardTypes[1] : keyboardTypes[0];
		if (type2Switch == 0)
		{
			// The first forced change inverts the real state: with a real keyboard it forces none
			// (2), without one it forces one (1); after that the value alternates between 1 and 2.
			type2Switch = hasRealHardKeyBoard ? 2 : 1;
		}
		else
		{
			type2Switch = type2Switch == 2 ? 1 : 2;
		}
		if (hasRealHardKeyBoard)
		{
			keyboardTypes[1] = type2Switch;
		}
		else
		{
			keyboardTypes[0] = type2Switch;
		}
	}

	public double getDeviceSize()
	{
		return deviceSize;
	}

	public boolean hasHardKeyboard()
	{
		return hasSystemHardKeyboard();
	}

	public boolean hasRealHardKeyboard()
	{
		return hasRealSystemHardKeyBoard();
	}

	public boolean hasRealSystemHardKeyBoard()
	{
		return getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS
				&& getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
	}

	public boolean hasSystemHardKeyboard()
	{
		boolean hasRealHardKeyBoard = hasRealHardKeyboard();
		int type2switch = hasRealHardKeyBoard ? keyboardTypes[1] : keyboardTypes[0];
		// Value 1 leaves this as true; 2 forces false; 0 defers to the real system state.
		boolean hasHardKeyBoard = true;
		if (type2switch == 0)
		{
			hasHardKeyBoard = hasRealHardKeyboard();
		}
		else if (type2switch == 2)
		{
			hasHardKeyBoard = false;
		}
		return hasHardKeyBoard;
	}

	public boolean isFullScreen()
	{
		return fullScreen;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig, Context context)
	{
		super.onConfigurationChanged(newConfig, context);
		setContext(context);
	}

	/**
	 * Clears both slots so hasSystemHardKeyboard follows the real system state again.
	 */
	public void releaseForcedKeyboardType()
	{
		keyboardTypes[0] = 0;
		keyboardTypes[1] = 0;
	}

}
