/*
 * Loads Typeface objects from a file path or from the app's assets and memoizes them in one static
 * table, keyed by the path or asset name. Lookups synchronize on that table. A load that throws is
 * swallowed and leaves no entry, so that call returns null and the next one retries. The
 * no-argument getters use the path, path type and context stored through the setters, so those
 * setters must run first.
 */
package com.evnotec.inputmethod.newui.draw;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * 字体创建类，支持从文件和asset中创建字体
 */
public class TypeFaceCreator
{
	public static enum PathType
	{
		FILE, ASSET;
	}

	/**
	 * Asset names are appended to this folder, so the default name resolves to font/font.ttf.
	 */
	public static final String DEFAULT_ASSET_PATH = "font/";

	public static final String DEFAULT_ASSET_FONTS_NAME = "font.ttf";

	public static final String DEFAULT_FONTS_NAME = "font.ttf";
	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
	private static Context context;
	private static String path;
	private static PathType pathType;
	/**
	 * Asset loads happen only when this is true; otherwise getTypefaceFromAsset returns only what
	 * the cache already holds for that name.
	 */
	private static boolean assetFontEnabled = false;

	public static void clearTypefaceCache()
	{
		if (typefaceCache != null)
		{
			typefaceCache.clear();
		}
	}

	public static Typeface getTypeface()
	{
		Typeface ret = null;
		switch (pathType)
		{
		case FILE:
			ret = getTypefaceFromFile(path);
			break;
		default:
			ret = getTypefaceFromAsset(context, path);
			break;
		}
		return ret;
	}

	public static Typeface getTypeface(PathType type)
	{
		// A null type falls back to the stored pathType.
		if (type == null)
			return getTypeface();
		Typeface ret = null;
		switch (type)
		{
		case FILE:
			ret = getTypefaceFromFile(path);
			break;
		default:
			ret = getTypefaceFromAsset(context, path);
			break;
		}
		return ret;
	}

	/**
	 * 从assets目录下的字库创建字体
	 */
	public static Typeface getTypefaceFromAsset(Context ctx, String name)
	{
		Typeface typeface = null;
		// A null name becomes DEFAULT_FONTS_NAME, and a null ctx becomes the stored context.
		if (name == null)
			name = DEFAULT_FONTS_NAME;
		if (ctx == null)
			ctx = context;
		synchronized (typefaceCache)
		{
			if (!typefaceCache.containsKey(name) && assetFontEnabled)
			{
				try
				{
					typeface = Typeface.createFromAsset(ctx.getAssets(), DEFAULT_ASSET_PATH + name);
					typefaceCache.put(name, typeface);
				}
				catch (Exception e)
				{
				}
			}
			typeface = typefaceCache.get(name);
		}
		return typeface;
	}

	public static Typeface getTypefaceFromFile(String name)
	{
		Typeface ret = null;
		// A null path returns null without touching the cache.
		if (name == null)
			return null;
		synchronized (typefaceCache)
		{
			if (!typefaceCache.containsKey(name))
			{
				try
				{
					ret = Typeface.createFromFile(name);
					typefaceCache.put(name, ret);
				}
				catch (Exception e)
				{
				}
			}
			ret = typefaceCache.get(name);
		}
		return ret;
	}

	public static void setContext(Context ctx)
	{
		context = ctx;
	}

	public static void setPath(String thePath)
	{
		TypeFaceCreator.path = thePath;
	}

	public static void setPathType(PathType type)
	{
		TypeFaceCreator.pathType = type;
	}
}
