/*
 * Static geometry helpers that work on DimensData rectangles (x, y, width, height). They pick
 * which of two grids lies nearer in a swipe direction, with ties broken by how much each grid
 * overlaps a reference rectangle, and they hit-test points with exact, expanded or offset bounds.
 * They also measure point-to-key distances, find the largest text size that fits an area by binary
 * search, and lay out a row of items into start/end x pairs that stay within a given width.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;
import com.evnotec.inputmethod.newui.view.draw.interfaces.TextItemMeasure;

/**皮肤相关的一些测量方法*/
public class SkinMeasure {
	
	/**
	 * Evaluated once at class load by exact comparison, so only these four brand spellings match.
	 */
	private static final boolean isHuaweiDevice = TextUtils.equals(Build.BRAND, "HUAWEI")
			|| TextUtils.equals(Build.BRAND, "HONOR")
			|| TextUtils.equals(Build.BRAND, "huawei")
			|| TextUtils.equals(Build.BRAND, "honor");
	
	/**
	 * One-dimensional overlap of the key span and the rect span, which is negative when they are
	 * apart. Example: key x 10 width 40 (10 to 50) and rect 30 to 80 give min(50,80) - max(10,30)
	 * = 20.
	 */
	private static float getOverlapLength(DimensData dimensData, RectF rect, boolean isXAxes) {
		return isXAxes ?
				Math.min(dimensData.getX() + dimensData.getWidth(), rect.right) - Math.max(dimensData.getX(), rect.left) :
					Math.min(dimensData.getY() + dimensData.getHeight(), rect.bottom) - Math.max(dimensData.getY(), rect.top);
	}
	
	/**根据给定的方向和相关区域，计算并返回较短方向上的Grid*/
	public static Grid findShorterDirectionGrid(OnKeyActionListener.Direction direction, RectF rect, Grid grid1, Grid grid2) {
		if (grid1 == null) return grid2;
		if (grid2 == null) return grid1;
		if (grid1 == grid2) return grid1;
		DimensData dimensData1 = grid1.getDimens();
		DimensData dimensData2 = grid2.getDimens();
		switch (direction) {
			case UP: {//求上方Grid
				if (dimensData1.getY() + dimensData1.getHeight() > dimensData2.getY() + dimensData2.getHeight()) {
					return grid1;
				} else if (dimensData1.getY() + dimensData1.getHeight() == dimensData2.getY() + dimensData2.getHeight()) {
					return findShorterOffsetGrid(direction, rect, grid1, grid2);
				} else {
					return grid2;
				}
			}
			case RIGHT: {//求右方Grid
				if (dimensData1.getX() < dimensData2.getX()) {
					return grid1;
				} else if (dimensData1.getX() == dimensData2.getX()) {
					return findShorterOffsetGrid(direction, rect, grid1, grid2);
				} else {
					return grid2;
				}
			}
			case DOWN: {//求下方Grid
				if (dimensData1.getY() < dimensData2.getY()) {
					return grid1;
				} else if (dimensData1.getY() == dimensData2.getY() ){
					return findShorterOffsetGrid(direction, rect, grid1, grid2);
				} else {
					return grid2;
				}
			}
			case LEFT: {//求左方Grid
				if (dimensData1.getX() + dimensData1.getWidth() > dimensData2.getX() + dimensData2.getWidth()) {
					return grid1;
				} else if (dimensData1.getX() + dimensData1.getWidth() == dimensData2.getX() + dimensData2.getWidth()) {
					return findShorterOffsetGrid(direction, rect, grid1, grid2);
				} else {
					return grid2;
				}
			}
		}
		// Reached for CENTER, which no case handles.
		return null;
	}

	/**根据给定的方向和相关区域，计算并返回较其偏移较小的Grid*/
	public static Grid findShorterOffsetGrid(OnKeyActionListener.Direction direction, RectF rect, Grid grid1, Grid grid2) {
		if (direction == null || direction == OnKeyActionListener.Direction.CENTER) return null;
		if (grid1 == null) return grid2;
		if (grid2 == null) return grid1;
		if (grid1 == grid2) return grid1; 
		DimensData dimensData1 = grid1.getDimens();
		DimensData dimensData2 = grid2.getDimens();
		float grid1Per, grid2Per;
		// Vertical moves compare horizontal overlap and horizontal moves compare vertical overlap,
		// which is the axis across the motion.
		if (direction == OnKeyActionListener.Direction.DOWN || direction == OnKeyActionListener.Direction.UP) {
			grid1Per = getOverlapLength(dimensData1, rect, true) / Math.min(dimensData1.getWidth(), rect.width());
			grid2Per = getOverlapLength(dimensData2, rect, true) / Math.min(dimensData2.getWidth(), rect.width());
		} else {
			grid1Per = getOverlapLength(dimensData1, rect, false) / Math.min(dimensData1.getHeight(), rect.height());
			grid2Per = getOverlapLength(dimensData2, rect, false) / Math.min(dimensData2.getHeight(), rect.height());
		}
		// Ties go to grid1.
		return (grid1Per - grid2Per) >= 0 ? grid1 : grid2;
	}

	/** 获取到区域的中心点距离值 */
	public static float getCenterDistance(DimensData dimensData, float cx, float cy) {
		if (dimensData == null) return Float.MAX_VALUE;
		float left = dimensData.getX();
		float top = dimensData.getY();
		float right = left + dimensData.getWidth();
		float bottom = top + dimensData.getHeight();
		float targetX = (left + right) / 2f - cx;
		float targetY = (top + bottom) / 2f - cy;
		return targetX * targetX + targetY * targetY;
	}
	
	/** 获取到区域最邻近的距离值（区域纵向下移130） */
	public static float getNearestEdgeDistance(DimensData dimensData, float cx, float cy) {
		if (dimensData == null) return Float.MAX_VALUE;
		float left = dimensData.getX();
		// The key is treated as 130 units lower than its stored y; the navigation-bar variant
		// below skips this shift.
		float top = dimensData.getY() + 130;
		float right = left + dimensData.getWidth();
		float bottom = top + dimensData.getHeight();
		// A point within the horizontal span gets its vertical distance to the nearer of top and
		// bottom, even when it is inside the key. Example: x 0 to 100, shifted top 130, bottom
		// 180, point (50,200) gives min(70,20) = 20.
		if (left < cx && cx < right) {
			return Math.min(Math.abs(top - cy), Math.abs(bottom - cy));
		} else if (top < cy && cy < bottom) {
			return Math.min(Math.abs(left - cx), Math.abs(right - cx));
		} else {
			// Outside both spans, the distance goes to the nearest corner; the strict comparisons
			// send a point exactly on an edge line here too.
			float disX = Math.min(Math.abs(left - cx), Math.abs(right - cx));
			float disY = Math.min(Math.abs(top - cy), Math.abs(bottom - cy));
			return (float) Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
		}
	}
	
	/**
	 * 有导航栏时计算点到区域最邻近的距离值（区域不做纵向偏移）
	 */
	public static float getNearestEdgeDistanceHasNavigationBar(
			DimensData dimensData, float cx, float cy, Context context) {
		if (dimensData == null) return Float.MAX_VALUE;
		float top = dimensData.getY()+0;
		float left = dimensData.getX();
		float right = left + dimensData.getWidth();
		float bottom = top + dimensData.getHeight();
		if (left < cx && cx < right) {
			return Math.min(Math.abs(top - cy), Math.abs(bottom - cy));
		} else if (top < cy && cy < bottom) {
			return Math.min(Math.abs(left - cx), Math.abs(right - cx));
		} else {
			float disX = Math.min(Math.abs(left - cx), Math.abs(right - cx));
			float disY = Math.min(Math.abs(top - cy), Math.abs(bottom - cy));
			return (float) Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
		}
	}
	
	/**
	 * Grows each side by ratio times the key size, so width 100 with ratio 0.1 adds 10 on the left
	 * and right. Left and top bounds are inclusive and right and bottom exclusive, and a negative
	 * ratio shrinks the area.
	 */
	public static boolean isFuzzyInside(DimensData dimensData, float x, float y, float ratio) {
		if (dimensData == null) return false;
		float offsetW = dimensData.getWidth() * ratio;
		float offsetH = dimensData.getHeight() * ratio;
		float left = dimensData.getX() - offsetW;
		float top = dimensData.getY() - offsetH;
		float right = dimensData.getX() + dimensData.getWidth() + offsetW;
		float bottom = dimensData.getY() + dimensData.getHeight() + offsetH;
		return x >= left && x < right && y >= top && y < bottom;
	}

	public static boolean isInside(DimensData dimensData, float x, float y) {
		if (dimensData == null) return false;
		float offsetW = 0f;
		float offsetH = 0f;
		float left = dimensData.getX() - offsetW;
		float top = dimensData.getY() - offsetH;
		float right = dimensData.getX() + dimensData.getWidth() + offsetW;
		float bottom = dimensData.getY() + dimensData.getHeight() + offsetH;
		return x >= left && x < right && y >= top && y < bottom;
	}

	/**
	 * 有导航栏时判断点是否在区域内（区域不做纵向偏移）
	 */
	public static boolean isInsideHasNavigationBar(DimensData dimensData, float x, float y) {
		if (dimensData == null) return false;
		float top = dimensData.getY()+0;
		float left = dimensData.getX();
		float right = left + dimensData.getWidth();
		float bottom = top + dimensData.getHeight();
		return x >= left && x < right && y >= top && y < bottom;
	}
	
	
	/**
	 * Only the horizontal span is tested; y does not affect the result.
	 */
	public static boolean isUnderface(DimensData dimensData, float x , float y) {
		if (dimensData == null) return false;
		float left = dimensData.getX();
		float right = left + dimensData.getWidth();
		return x >= left && x < right;
	}

	/**
	 * Binary search in which rightTextSize is always a size that overflowed or the maximum, and
	 * resultSize ends as the last size that fit. The first check measures at the paint's current
	 * size, and the paint is left at the last size tried. Example: max 40 where 23 is the largest
	 * fit tries 20, 30, 25, 22, 23, 24 and returns 23. A max of 2 or less skips the loop and
	 * returns max.
	 */
	public static int calculateFitTextSize(int maxTextSize, int areaWidth, int areaHeight, String text, Paint paint) {
		int leftTextSize = 1;
		int rightTextSize = maxTextSize;
		int width = (int) paint.measureText(text);
		Paint.FontMetricsInt metric  = paint.getFontMetricsInt();
		int height = metric.bottom-metric.top;
		if (width <= areaWidth && height <= areaHeight) {
			return maxTextSize;
		}
		int resultSize = maxTextSize;
		while (leftTextSize + 1 < rightTextSize) {
			resultSize = (leftTextSize + rightTextSize) / 2;
			paint.setTextSize(resultSize);
			metric = paint.getFontMetricsInt();
			width = (int) paint.measureText(text);
			height = metric.bottom-metric.top;
			if (width > areaWidth || height > areaHeight) {
				// The size tried is too big, so the result falls back to the largest size known to
				// fit.
				rightTextSize = resultSize;
				resultSize = leftTextSize;
			} else {
				leftTextSize = resultSize;
			}
		}
		return resultSize;
	}
	
	/**
	 * 计算数字排的显示区域
	 * @param measuresDataGetter 测量数据获取接口
	 * @param firstGridIndex 第一个数字的Grid序号
	 * @param parentWidth 数字排宽度
	 * @param firstTextWidth 第一个数字的最小宽度
	 * @param otherTextWidth 其他数字的最小宽度
	 * @param leftSpacing 数字左侧间距
	 * @param rightSpacing 数字右侧间距
	 * @param leftPadding 左边padding
	 * @param rightPadding 右边padding
	 * @param parentPadding 数字排padding
	 * */
	public static float[] measureTextArrayForWidth(TextItemMeasure measuresDataGetter, int firstGridIndex, float parentWidth,
			float firstTextWidth, float otherTextWidth, float leftSpacing, float rightSpacing,
			float leftPadding, float rightPadding, float parentPadding) {
		// Holds start/end pairs and grows by 20 slots; size stays even and the length stays a
		// multiple of 20, so one check before writing two slots is enough.
		float[] result = new float[20];
		int size = 0;
		float nextX = parentPadding;
		int gridIndex = firstGridIndex;
		while (true) {
			// Each item starts leftSpacing past nextX, and nextX adds rightSpacing plus
			// parentPadding after every item. Example: padding 5, spacings 2 and 3, inner paddings
			// 4+4, text 10 and minimum 20: start 7, width max(18,20) = 20, end 27, next start 37.
			float startX = nextX + leftSpacing;
			if (startX >= parentWidth) {
				break;
			}
			float textWidth = measuresDataGetter.getWidth(gridIndex);
			if (textWidth <= 0) break;//超出了实例化Grid的个数就跳出，使得最后只返回前实例化的grid
			float charWidth = textWidth + (leftPadding + rightPadding);
			float minWidth = gridIndex == firstGridIndex ? firstTextWidth : otherTextWidth;//第一个数字单独处理
			if (minWidth > charWidth) charWidth = minWidth;
			float endX = charWidth + startX;
			nextX = endX + rightSpacing + parentPadding;
			// An item is kept only if its end plus the trailing spacing and padding still fits in
			// parentWidth.
			if (nextX > parentWidth) {
				break;
			}
			if (size >= result.length) {
				float[] newResult = new float[result.length + 20];
				System.arraycopy(result, 0, newResult, 0, result.length);
				result = newResult;
			}
			result[size] = startX;
			result[size + 1] = endX;
			gridIndex++;
			size += 2;
		}
		if (size < 2) {//没有可放下的数字时返回整个可用区域
			return new float[]{parentPadding + leftSpacing, parentWidth - parentPadding - rightSpacing};
		}
		// Trims the buffer to exactly the pairs written.
		float[] theResult = new float[size];
		System.arraycopy(result, 0, theResult, 0, size);
		return theResult;
	}
}
