/*
 * Describes how one visual element is drawn: text size, color, alignment, float and style, plus a
 * background image or color, mask, border and an optional crop rectangle. Values come from theme
 * data or are copied in parts from other styles. loadImageAndCalculateTextSize then resolves the
 * image tag through the skin image manager and turns the size string into pixels once. Setters
 * that change the tag or size string, and merge, clear the loaded flag so the next load repeats.
 * toIniString writes back only values that differ from defaults.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evnotec.inputmethod.newui.view.skin.SkinImageManager;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;
import com.evnotec.util.Iniable;

public class StyleData implements Cloneable, Iniable{
	public static enum TextAlign{LEFT, CENTER, RIGHT};
	public static enum TextFloat{LEFT, RIGHT, TOP, BOTTOM};
	public static enum TextStyle{NORMAL, ITALIC, BOLD, UNDERLINE};
	private TextStyle textStyle = TextStyle.NORMAL;
	private TextAlign textAlign = TextAlign.CENTER;
	private TextFloat textFloat = TextFloat.LEFT;
	private int textSize;
	/**
	 * Unparsed size text from the theme; calculateTextSize turns it into textSize.
	 */
	private String textSizeStr;
	private int textColor;
	private int maskColor;
	// 可能同时有背景图片和颜色
	protected String mImageTag;
	protected Drawable mImage;
	private int bgColor; // RGB
	// 目前可能是图标的颜色
	private int imageColor; // RGB
	private int imageAlpha;
	private boolean styleOver;
	private int borderColor;
	private float[] borderRadius;
	private String tag;
	
	/**
	 * The mode for img
	 * Zoom means zooming, and maintaining the ratio of the image to the real size;
	 * Tile means tiling, the final size of the image originates from the image;
	 * Cut means cutting, the final size of the original image is clipped SIZE
	 * */
	public static enum ShowMode{Zoom, Tile, Cut};
	/**
	 * If ShowMode.Cut is selected, rect represents the cropping area
	 * */
	private ShowMode showMode;
	/**
	 * Cutting rectangle area, (left,top,right,bottom)
	 * */
	private Rect rect;

	/**
	 * Set after a load; cleared by merge, setImageTag and setTextSize(String) so the next load
	 * call redoes the work.
	 */
	private boolean loaded = false;

	/**
	 * Stops the crop rectangle from being scaled a second time when the style is loaded again
	 * after its loaded flag was cleared.
	 */
	private boolean rectZoomed = false;
	
	public StyleData() {

	}

	/**
	 * Multiplies each edge of the crop rectangle in place by the layout's zoom ratio relative to
	 * its matched resolution; with no rectangle it does nothing.
	 */
	private void zoomRect() {
		if (this.rect == null) {
			return;
		}
		
		float zoomRatio = 0.0f;
		
		BaseInfo info = SkinManager.getInstance().getLayoutInfo();
		if (info != null) {
			zoomRatio = info.getZoomRatioRelMatchedRes();
		}
		
		rect.left *= zoomRatio;
		rect.right *= zoomRatio;
		rect.top *= zoomRatio;
		rect.bottom *= zoomRatio;
	}

	/**
	 * Maps the float to the numeric code used by setTextFloat (LEFT 0, TOP 1, RIGHT 2, BOTTOM 3),
	 * which differs from the enum's declaration order, so toIniString cannot write the ordinal
	 * here.
	 */
	private int textFloatIndex() {
		if (TextFloat.LEFT == this.textFloat) {
			return 0;
		} else if (TextFloat.TOP == this.textFloat) {
			return 1;
		} else if (TextFloat.RIGHT == this.textFloat) {
			return 2;
		} else if (TextFloat.BOTTOM == this.textFloat) {
			return 3;
		}

		return 0;
	}

	public void calculateTextSize() {
		this.textSize = SkinUtils.calculateIntDimens(this.textSizeStr,
				0.0f);
	}

	public int getBgColor() {
		return this.bgColor;
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	/**
	 * Creates a {0, 0} radius on first read; once it exists, toIniString writes a BORDER_RADIUS
	 * entry even if no setter ran.
	 */
	public float[] getBorderRadius() {
		if (borderRadius == null) {
			borderRadius = new float[] { 0, 0 };
		}
		
		return this.borderRadius;
	}

	public Drawable getImage() {
		return this.mImage;
	}

	public int getImageAlpha() {
		return this.imageAlpha;
	}

	public int getImageColor() {
		return this.imageColor;
	}

	public String getImageTag() {
		return this.mImageTag;
	}
	
	public int getMaskColor() {
		return this.maskColor;
	}

	public Rect getRectZ() {
		return this.rect;
	}

	public ShowMode getShowMode() {
		return this.showMode;
	}

	public String getTag() {
		return this.tag;
	}

	public TextAlign getTextAlign() {
		return this.textAlign;
	}

	public int getTextColor() {
		return this.textColor;
	}

	public TextFloat getTextFloat() {
		return this.textFloat;
	}

	public int getTextSize() {
		return this.textSize;
	}

	public String getTextSizeStr() {
		return this.textSizeStr;
	}

	public TextStyle getTextStyle() {
		return this.textStyle;
	}

	public boolean isStyleOver() {
		return this.styleOver;
	}

	/**
	 * Scales the crop rectangle before loadImage, because a Cut image is cropped with it.
	 */
	public void loadImageAndCalculateTextSize(boolean preview) {
		if (loaded) {
			return;
		}
		
		if (!rectZoomed) {
			zoomRect();
			rectZoomed = true;
		}
		loadImage(preview);
		calculateTextSize();
		loaded = true;
	}

	/**
	 * Copies each listed field from data only where it is set there (non-null or non-zero) and
	 * still unset here, so values already on this style win. Border, image color, alpha, float,
	 * text style, show mode and crop rectangle are not merged.
	 */
	public void merge(StyleData data) {
		
		if(data == null) {
			return;
		}
		
		if (data.mImageTag != null && this.mImageTag == null) {
			this.mImageTag = data.mImageTag;
		}

		if (data.mImage != null && this.mImage == null) {
			this.mImage = data.mImage;
		}

		if (data.bgColor != 0 && this.bgColor == 0) {
			this.bgColor = data.bgColor;
		}

		if (data.maskColor != 0 && this.maskColor == 0) {
			this.maskColor = data.maskColor;
		}

		if (data.textSizeStr != null && this.textSizeStr == null) {
			this.textSizeStr = data.textSizeStr;
		}

		if (data.textSize != 0 && this.textSize == 0) {
			this.textSize = data.textSize;
		}

		if (data.textColor != 0 && this.textColor == 0) {
			this.textColor = data.textColor;
		}

		if (data.textAlign != null 
				&& this.textAlign == null) {
			this.textAlign = data.textAlign;
		}

		// Clearing the flag makes the next load recompute textSize from a possibly newly copied
		// size string.
		this.loaded = false;
	}

	/**
	 * Copies the background half of another style: image, colors, border, alpha, crop rectangle
	 * and show mode. The Rect object is shared with data, so its rectZoomed flag is copied too,
	 * which stops that rectangle from being scaled again.
	 */
	public void setBackState(StyleData data) {
		this.mImage = data.getImage();
		this.mImageTag = data.getImageTag();
		this.bgColor = data.getBgColor();
		this.maskColor = data.getMaskColor();
		this.borderColor = data.getBorderColor();
		this.borderRadius = data.getBorderRadius();
		this.imageAlpha = data.getImageAlpha();
		this.rect = data.getRectZ();
		this.rectZoomed = data.rectZoomed;
		this.styleOver = data.isStyleOver();
		this.showMode = data.getShowMode();
	}

	public void setBgColor(int color) {
		this.bgColor = color;
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
	}

	public void setBorderRadius(float x, float y) {
		this.borderRadius = new float[] { x, y };
	}
	
	/**
	 * Copies the foreground half: text color, alignment, size, size string, style, float and image
	 * color.
	 */
	public void setForeState(StyleData data) {
		this.textColor = data.getTextColor();
		this.textAlign = data.getTextAlign();
		this.textSize = data.getTextSize();
		this.textSizeStr = data.getTextSizeStr();
		this.textStyle = data.getTextStyle();
		this.textFloat = data.getTextFloat();
		this.imageColor = data.getImageColor();
	}
	
	public void setImage(Drawable image) {
		this.mImage = image;
	}

	public void setImageAlpha(int alpha) {
		this.imageAlpha = alpha;
	}

	public void setImageColor(int c) {
		this.imageColor = c;
	}

	public void setImageTag(String tag) {
		this.mImageTag = tag;
		this.loaded = false;
	}

	public void setMaskColor(int color) {
		this.maskColor = color;
	}

	public void setRectZ(Rect rect) {
		this.rect = rect;
		this.rectZoomed = false;
	}

	/**
	 * Fills edges in left, top, right, bottom order from the array; the switch falls through from
	 * the highest index down, so a length of 2 sets only left and top and leaves right and bottom
	 * at 0. An empty array leaves the current rectangle untouched.
	 */
	public void setRectZ(int[] rect) {
		if (rect == null) {
			return;
		}

		if (0 < rect.length) {
			this.rect = new Rect();
			this.rectZoomed = false;
		} else {
			return;
		}

		switch (rect.length) {
		case 4:
			this.rect.bottom = rect[3];
		case 3:
			this.rect.right = rect[2];
		case 2:
			this.rect.top = rect[1];
		case 1:
			this.rect.left = rect[0];
		default:
			break;
		}
	}

	public void setShowMode(ShowMode showMode) {
		this.showMode = showMode;
	}

	/**
	 * 1 selects Tile, 2 Cut and any other value Zoom, matching the ShowMode ordinals that
	 * toIniString writes.
	 */
	public void setShowMode(int showMode) {
		switch (showMode) {
		case 1:
			this.showMode = ShowMode.Tile;
			break;
		case 2:
			this.showMode = ShowMode.Cut;
			break;
		default:
			this.showMode = ShowMode.Zoom;
		}
	}

	public void setStyleOver(boolean styleOver) {
		this.styleOver = styleOver;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Codes 0, 1 and 2 map to LEFT, CENTER and RIGHT, the same as the enum ordinals; unknown codes
	 * fall back to CENTER.
	 */
	public void setTextAlign(int textAlign) {
		switch (textAlign) {
		case 2:
			this.textAlign = TextAlign.RIGHT;
			break;
		case 1:
			this.textAlign = TextAlign.CENTER;
			break;
		case 0:
			this.textAlign = TextAlign.LEFT;
			break;
		default:
			this.textAlign = TextAlign.CENTER;
		}
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setTextFloat(int textFloat) {
		switch (textFloat) {
		case 1:
			this.textFloat = TextFloat.TOP;
			break;
		case 2:
			this.textFloat = TextFloat.RIGHT;
			break;
		case 3:
			this.textFloat = TextFloat.BOTTOM;
			break;
		case 0:
		default:
			this.textFloat = TextFloat.LEFT;
			break;
		}
	}

	public void setTextSize(int size) {
		this.textSize = size;
	}

	public void setTextSize(String size) {
		this.textSizeStr = size;
		this.loaded = false;
	}

	/**
	 * Codes follow the TextStyle declaration order, so toIniString can write the ordinal back.
	 */
	public void setTextStyle(int textStyle) {
		switch (textStyle) {
		case 1:
			this.textStyle = TextStyle.ITALIC;
			break;
		case 2:
			this.textStyle = TextStyle.BOLD;
			break;
		case 3:
			this.textStyle = TextStyle.UNDERLINE;
			break;
		case 0:
		default:
			this.textStyle = TextStyle.NORMAL;
			break;
		}
	}

	/**
	 * Emits only non-default values: zero colors, NORMAL style, CENTER align, LEFT float and Zoom
	 * show mode are omitted. Colors are written as 0x plus unpadded lowercase hex, for example
	 * 0xff00ff00.
	 */
	@Override
	public String toIniString() {

		StringBuffer sb = new StringBuffer();

		if (this.textSizeStr != null && !TextUtils.isEmpty(this.textSizeStr)) {
			SkinUtils.stringMerge(sb,"TEXT_SIZE", this.textSizeStr);
		}

		if (this.textColor != 0) {
			SkinUtils.stringMerge(sb,"TEXT_COLOR",
					"0x" + Integer.toHexString(this.textColor));
		}

		if (this.textStyle != TextStyle.NORMAL) {
			SkinUtils.stringMerge(sb,"TEXT_STYLE",String.valueOf(this.textStyle.ordinal()));
		}

		if (this.mImageTag != null && !TextUtils.isEmpty(this.mImageTag)) {
			SkinUtils.stringMerge(sb,"IMAGE", this.mImageTag);
		}

		if (this.bgColor != 0) {
			SkinUtils.stringMerge(sb,"BG_COLOR",
					"0x" + Integer.toHexString(this.bgColor));
		}

		if (this.maskColor != 0) {
			SkinUtils.stringMerge(sb,"MASK_COLOR",
					"0x" + Integer.toHexString(this.maskColor));
		}

		if (this.textAlign != null && TextAlign.CENTER != this.textAlign) {
			SkinUtils.stringMerge(sb,"TEXT_ALIGN", String.valueOf(this.textAlign.ordinal()));
		}

		if (this.textFloat != null && TextFloat.LEFT != this.textFloat) {
			SkinUtils.stringMerge(sb,"TEXT_FLOAT", String.valueOf(this.textFloatIndex()));
		}

		if (this.borderColor != 0) {
			SkinUtils.stringMerge(sb,"BORDER_COLOR",
					"0x" + Integer.toHexString(this.borderColor));
		}

		if (this.borderRadius != null) {
			String rules = String.valueOf(this.borderRadius[0])
					+ ","
					+ String.valueOf(this.borderRadius[1]);
			SkinUtils.stringMerge(sb,"BORDER_RADIUS", rules);
		}

		if (this.showMode != null && ShowMode.Zoom != this.showMode) {
			SkinUtils.stringMerge(sb,"Show_Mode", String.valueOf(this.showMode.ordinal()));
		}

		return sb.toString();
	}

	/**
	 * Shallow copy: the crop Rect, border radius array and Drawable are shared with the original.
	 * Returns null if cloning fails.
	 */
	@Override
	public StyleData clone() {
		try {
			return (StyleData) super.clone();
		} catch (CloneNotSupportedException e) {
		}

		return null;
	}

	/**
	 * Looks up the image by tag, then applies the show mode only to bitmap images: Cut replaces
	 * the image with a drawable cropped to rect, Tile makes it repeat on both axes, and Zoom
	 * leaves it as is. Other drawable types are used unchanged.
	 */
	private void loadImage(boolean preview) {
		if (this.mImageTag == null) {
			return;
		}

		if (this.mImageTag != null) {
			this.mImage = SkinImageManager.getInstance().getLayoutImage(mImageTag, preview);

			if (this.mImage != null && this.showMode != null) {
				if (!(this.mImage instanceof BitmapDrawable)) {
					return;
				}

				switch (this.showMode) {
				case Cut:
					Bitmap bm = ((BitmapDrawable) this.mImage).getBitmap();
					this.mImage = SkinImageManager.getInstance().createCropDrawable(bm,
							this.rect);
					break;
				case Tile:
					BitmapDrawable bd = (BitmapDrawable) this.mImage;

					bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					break;
				case Zoom:
				default:
					break;
				}
			}
		}
	}
}
