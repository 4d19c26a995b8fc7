/*
 * Static factory and cache for Android Paint objects. The create methods return fresh paints with
 * a preset style, dash or erase mode, while getPaint and getTextPaint each hand out one shared
 * instance. setContext must run first: it stores the Context used for asset fonts and decides
 * whether typefaces are supported at all, and until then every typeface call does nothing.
 * Typeface loading is delegated to TypeFaceCreator and its cache, which clearCache empties along
 * with the shared paints. Mask filters, shaders and a color-offset filter can be applied to any
 * paint afterwards.
 */
package com.evnotec.inputmethod.newui.draw;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.Build;

import java.io.File;

/**
 * paint创建类，负责生成画笔paint；另外还可以进行单例创建
 */
public class PaintCreator
{
	public enum FingerType
	{
		PATH, LINE;
	}

	public enum MaskType
	{
		NONE, EMBOSS, BLUR_SOLID, BLUR_NORMAL, BLUR_INNER, BLUR_OUTER;
	}

	public enum ShadeType
	{
		NONE, RADIAL, SWEEP, LINEAR;
	}

	/**
	 * Color the cached filter was built for; getColorMatrixFilter compares against it to decide
	 * whether the filter can be reused.
	 */
	private static int cachedColor;

	private static ColorFilter colorMatrixFilter;

	/**
	 * Row-major 4x5 color matrix: an identity transform whose fifth column (indices 4, 9 and 14)
	 * getColorMatrixFilter fills with per-channel offsets.
	 */
	private static float[] colorMatrix =
	{
		  1, 0, 0, 0, 0
		, 0, 1, 0, 0, 0
		, 0, 0, 1, 0, 0
		, 0, 0, 0, 1, 0 };

	private static Context context;

	/**
	 * Set once a font file exists at the given path or an asset typeface is found; hasTypeface
	 * reports it, and nothing here clears it.
	 */
	private static boolean isTypefaceLoaded = false;

	/**
	 * False until setContext runs; while false, getTypeface returns null, setTypeface leaves the
	 * paint untouched and clearCache skips the typeface cache.
	 */
	private static boolean isTypefaceSupported = false;

	/**
	 * The single paint handed out by getPaint; null after clearCache, so the next call rebuilds
	 * it.
	 */
	private static Paint sharedPaint;

	private static Paint textPaint;

	public static void clearCache()
	{
		PaintCreator.textPaint = null;
		PaintCreator.sharedPaint = null;
		// The typeface cache is touched only when typefaces are supported, matching the other
		// typeface paths.
		if (isTypefaceSupported)
		{
			TypeFaceCreator.clearTypefaceCache();
		}
	}

	/**
	 * 实心画笔
	 */
	public static Paint createFillPaint()
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	/**
	 * 抗锯齿画笔
	 */
	public static Paint createPaint()
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * 设置路径效果的画笔
	 */
	public static Paint createPathEffectPaint()
	{
		Paint paint = createFillPaint();
		// Dash pattern of 5 on and 5 off, repeated, starting 1 pixel into the pattern.
		DashPathEffect dashPathEffect = new DashPathEffect(new float[]
		{
			5, 5, 5, 5
		}, 1);
		paint.setPathEffect(dashPathEffect);
		return paint;
	}

	public static Paint createStrokePaint()
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	/**
	 * 创建文字画笔，可设置字库
	 */
	public static Paint createTextPaint(String path)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		setTypeface(paint, path);
		return paint;
	}

	public static Paint createXfermodePaint()
	{
		Paint paint = createFillPaint();
		// DST_OUT keeps the destination only where the source is transparent, so drawing with this
		// paint erases what lies underneath.
		Xfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		paint.setXfermode(mode);
		return paint;
	}

	public static ColorFilter getColorMatrixFilter(int color)
	{
		// Rebuilds only on first use or when the color changes; repeated calls with the same color
		// return the same filter object. For example, color 0xFF102030 puts offsets 16, 32 and 48
		// into the red, green and blue rows, so a pixel with red 100 comes out as 116, clamped at
		// 255.
		if ((PaintCreator.colorMatrixFilter == null) || (color != PaintCreator.cachedColor))
		{
			PaintCreator.colorMatrix[4] = Color.red(color);
			PaintCreator.colorMatrix[9] = Color.green(color);
			PaintCreator.colorMatrix[14] = Color.blue(color);
			PaintCreator.cachedColor = color;
			PaintCreator.colorMatrixFilter = new ColorMatrixColorFilter(PaintCreator.colorMatrix);
		}
		return PaintCreator.colorMatrixFilter;
	}

	/**
	 * 获取共享画笔（1个实例共享画笔）
	 */
	public static Paint getPaint()
	{
		if (PaintCreator.sharedPaint == null)
		{
			PaintCreator.sharedPaint = createPaint();
		}
		else
		{
			// On reuse, reset wipes whatever the previous caller set, so a paint kept from an
			// earlier call changes under its holder; anti-aliasing is reapplied because reset
			// drops it.
			PaintCreator.sharedPaint.reset();
			PaintCreator.sharedPaint.setAntiAlias(true);
		}
		return sharedPaint;
	}

	/**
	 * 获取文字画笔（1个实例共享文字画笔）
	 */
	public static Paint getTextPaint(String path)
	{
		// The path matters only when the paint is first created; later calls ignore it, and
		// restTextPaint is the way to apply a new font to the shared instance.
		if (textPaint == null)
		{
			textPaint = createTextPaint(path);
		}
		return textPaint;
	}

	public static Typeface getTypeface(String path)
	{
		Typeface typeface = null;
		if (isTypefaceSupported)
		{
			if (path != null)
			{
				typeface = TypeFaceCreator.getTypefaceFromFile(path);
			}
			else
			{
				// The null path is passed through, so TypeFaceCreator falls back to its default
				// asset font name.
				typeface = TypeFaceCreator.getTypefaceFromAsset(context,path);
			}
		}
		return typeface;
	}

	public static boolean hasTypeface()
	{
		return isTypefaceLoaded;
	}

	public static void restTextPaint(String path)
	{
		if (PaintCreator.textPaint == null)
		{
			textPaint = PaintCreator.createTextPaint(path);
		} else {
			PaintCreator.setTypeface(PaintCreator.textPaint,path);
		}
	}

	public static void setContext(Context m_context)
	{
		context = m_context;
		// Build.VERSION.SDK holds the API level as a string; typefaces are enabled only above
		// level 4.
		isTypefaceSupported = Integer.parseInt(Build.VERSION.SDK) > 4;
	}

	public static void setEmbossMaskFilter(Paint paint)
	{
		// Light comes from direction (1,1,1), with ambient 0.4, specular 6 and blur radius 3.5.
		MaskFilter mf = new EmbossMaskFilter(new float[]
		{
			1, 1, 1
		}, 0.4f, 6f, 3.5f);
		paint.setMaskFilter(mf);
	}

	public static void setLinearGradient(Paint paint)
	{
		// Runs from (0,0) to (100,100) with four colors spaced evenly (null positions), repeating
		// beyond that span.
		LinearGradient lg = new LinearGradient(0f, 0f, 100f, 100f, new int[]
		{
		  0xffff0000
		, 0xff00ff00
		, 0xff0000ff
		, 0xffffffff
		}, null, Shader.TileMode.REPEAT);
		paint.setShader(lg);
	}

	/**
	 * 设置遮罩层
	 */
	public static void setMaskFilter(Paint paint, MaskType type)
	{
		// Every blur style uses radius 4; EMBOSS delegates to setEmbossMaskFilter.
		switch (type)
		{
		case NONE:
			paint.setMaskFilter(null);
			break;
		case BLUR_NORMAL:
		{
			MaskFilter mf = new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL);
			paint.setMaskFilter(mf);
			break;
		}
		case BLUR_INNER:
		{
			MaskFilter mf = new BlurMaskFilter(4, BlurMaskFilter.Blur.INNER);
			paint.setMaskFilter(mf);
			break;
		}
		case BLUR_OUTER:
		{
			MaskFilter mf = new BlurMaskFilter(4, BlurMaskFilter.Blur.OUTER);
			paint.setMaskFilter(mf);
			break;
		}
		case BLUR_SOLID:
		{
			MaskFilter mf = new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID);
			paint.setMaskFilter(mf);
			break;
		}
		case EMBOSS:
			setEmbossMaskFilter(paint);
			break;
		}
	}

	public static void setRadialGradient(Paint paint)
	{
		// Centered at (50,200) with radius 50; the colors are spaced evenly and repeat outward.
		RadialGradient rg = new RadialGradient(50f, 200f, 50f, new int[]
		{
		  0xff00ff00
		, 0xffff0000
		, 0xff0000ff
		, 0xffffffff
		}, null, Shader.TileMode.REPEAT);
		paint.setShader(rg);
	}

	/**
	 * 设置渐变着色器
	 */
	public static void setShader(Paint paint, ShadeType type)
	{
		switch (type)
		{
		case NONE:
			paint.setShader(null);
			break;
		case LINEAR:
			setLinearGradient(paint);
			break;
		case SWEEP:
			setSweepGradient(paint);
			break;
		case RADIAL:
			setRadialGradient(paint);
			break;
		}
	}

	public static void setSweepGradient(Paint paint)
	{
		// Sweeps the four colors around (30,30); a sweep takes no tile mode.
		SweepGradient lg = new SweepGradient(30f, 30f, new int[]
		{
		  0xff00ff00
		, 0xffff0000
		, 0xff0000ff
		, 0xffffffff
		}, null);
		paint.setShader(lg);
	}

	 /**
    * 设置字体，如未找到，使用系统字体
    */
   public static void setTypeface(Paint paint, String path)
   {
       if (isTypefaceSupported)
       {
           // 如果设置了特定字库路径，则优先使用该路径下的字库
           if (path != null)
           {
               File file = new File(path);
               // The loaded flag depends only on the file existing, not on whether a typeface is
               // then created from it.
               if (file.exists())
               {
                   isTypefaceLoaded = true;
               }
               // A failed load yields null, and setting a null typeface returns the paint to the
               // default typeface.
               paint.setTypeface(TypeFaceCreator.getTypefaceFromFile(path));
           }
           else
           {
               // path==null，那么使用assets目录下的字库
               Typeface typeface = TypeFaceCreator.getTypefaceFromAsset(context,path);
               // With no asset font, the paint keeps whatever typeface it already had.
               if (typeface != null)
               {
                   paint.setTypeface(typeface);
                   isTypefaceLoaded = true;
               }
           }
       }
   }

}
