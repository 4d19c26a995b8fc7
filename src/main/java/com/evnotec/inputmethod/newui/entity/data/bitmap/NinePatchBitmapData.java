/*
 * Turns configured X and Y div strings into an Android nine-patch chunk for a loaded bitmap,
 * falling back to a plain bitmap drawable when no chunk results. getNinePatchChunk parses the divs
 * with calculateAndScaleDivs, splits each axis into fixed and stretchable segments with
 * buildSegments, samples one color per grid cell with segmentPixel, and packs everything into a
 * byte array. getDrawable also wraps LEFT and RIGHT image types in SideDrawable.
 */
package com.evnotec.inputmethod.newui.entity.data.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evnotec.inputmethod.newui.view.skin.SkinUtils;
import com.evnotec.util.BitmapUtils;

import java.util.ArrayList;

public class NinePatchBitmapData extends BitmapData {

    protected String[] mXDivsStr;
    protected String[] mYDivsStr;


    /**
     * Reads the cell's top-left pixel; a 1x1 cell returns it at once, otherwise the whole
     * rectangle is read with a stride of its width, e.g. x 2..4 and y 0..1 give 3 columns, 2 rows
     * and 6 pixels. Cells where only one segment stretches are sampled too.
     */
    private int segmentPixel(Segment x, Segment y, Bitmap bitmap) {
        if (!(x.stretchable || y.stretchable)) {
            // 1: the region has no single color
            return 1;
        } else {
            int pixel = bitmap.getPixel(x.start, y.start);

            // the region's color is only used when all its pixels are the same
            if (x.start == x.end && y.start == y.end) return pixel;
            int length = x.end - x.start + 1;
            int width = y.end - y.start + 1;
            int size = length * width;
            int pixels[] = new int[size];
            bitmap.getPixels(pixels, 0, length, x.start, y.start, length, width);
            return allPixelsEqual(pixels, 0, size - 1, pixel) ? pixel : 1;
        }
    }

    /**
     * Each string goes through SkinUtils.calculateIntDimens with 0f; a null or empty array yields
     * null, which callers count as zero divs.
     */
    protected int[] calculateAndScaleDivs(String[] divStr) {
        if (divStr != null && divStr.length > 0) {
            int counter = divStr.length;
            int[] divs = new int[counter];
            for (int i = 0; i < counter; i++) {
                divs[i] = SkinUtils.calculateIntDimens(divStr[i], 0f);
            }
            return divs;
        }
        return null;
    }

    /**
     * Same as getDrawable but for a caller-supplied bitmap and without the SideDrawable wrapping.
     */
    protected Drawable createDrawable(Context context, Bitmap bitmap) {
        byte[] chunk = bitmap != null ? getNinePatchChunk(bitmap) : null;
        Drawable drawable = chunk != null
                ? BitmapUtils.createNinePatchDrawable(context, bitmap,
                chunk, getPadding(), mSrcName)
                : BitmapUtils.createBitmapDrawable(context, bitmap);
        if (drawable != null) drawable.setDither(true);
        return drawable;
    }

    @Override
    public Drawable getDrawable(Context context, String theme, boolean hasNightMode, int textSizeStep) {
        Bitmap bitmap = createBitmap(context, theme, hasNightMode, textSizeStep);
        byte[] chunk = bitmap != null ? getNinePatchChunk(bitmap) : null;
        Drawable drawable = chunk != null
                ? BitmapUtils.createNinePatchDrawable(context, bitmap,
                chunk, getPadding(), mSrcName)
                : BitmapUtils.createBitmapDrawable(context, bitmap);
        // LEFT and RIGHT types are wrapped so the drawn width follows the height at the bitmap's
        // aspect ratio.
        if (mImgType != null && (mImgType == BitmapDataType.RIGHT || mImgType == BitmapDataType.LEFT)) {
            drawable = new SideDrawable(drawable, mImgType);
        }
        if (drawable != null)
            drawable.setDither(true);
        return drawable;
    }

    /**
     * Returns null only when both div arrays are unset; one axis alone still produces a chunk
     * whose other axis is a single fixed segment.
     */
    public byte[] getNinePatchChunk(Bitmap bitmap) {
        if (mXDivsStr == null && mYDivsStr == null) return null;
        int[] xDivs = calculateAndScaleDivs(mXDivsStr);
        int xlen = xDivs != null ? xDivs.length : 0;
        int[] yDivs = calculateAndScaleDivs(mYDivsStr);
        int ylen = yDivs != null ? yDivs.length : 0;
        // buildSegments clamps the div arrays in place, so it must run before the divs are
        // written, which makes the chunk carry the clamped values.
        ArrayList<Segment> xSegs = buildSegments(xDivs, xlen, bitmap.getWidth());
        ArrayList<Segment> ySegs = buildSegments(yDivs, ylen, bitmap.getHeight());

        int xSegsLen = xSegs.size();
        int ySegsLen = ySegs.size();
        int count = xSegsLen * ySegsLen;

        // Layout is a 32-byte header, then x divs, y divs and cell colors at 4 bytes each, e.g. 2
        // x divs and 2 y divs splitting each axis into 3 segments give 9 colors and 32 + 8 + 8 +
        // 36 = 84 bytes.
        int size = 32 + xlen * 4 + ylen * 4 + count * 4;
        byte[] chunk = new byte[size];
        // The first byte must be non-zero to show this is a chunk
        chunk[0] = 1;
        // number of x divs
        chunk[1] = (byte) xlen;
        // number of y divs
        chunk[2] = (byte) ylen;
        // number of colors
        chunk[3] = (byte) count;

        // bytes 4 to 11 stay zero, the padding starts at 12
        if (mPadding != null) {
            // Padding fills bytes 12 to 27 as left, right, top, bottom; bytes 28 to 31 stay zero.
            writeBytes(chunk, SkinUtils.intToBytes(mPadding.left), 12);
            writeBytes(chunk, SkinUtils.intToBytes(mPadding.right), 16);
            writeBytes(chunk, SkinUtils.intToBytes(mPadding.top), 20);
            writeBytes(chunk, SkinUtils.intToBytes(mPadding.bottom), 24);
        }

        for (int i = 0; i < xlen; i++) {
            writeBytes(chunk, SkinUtils.intToBytes(xDivs[i]), 32 + i * 4);
        }

        for (int i = 0; i < ylen; i++) {
            writeBytes(chunk, SkinUtils.intToBytes(yDivs[i]), 32 + (xlen + i) * 4);
        }

        // Colors are stored row by row, y segment outer and x segment inner, at slot xlen + ylen +
        // y * xSegsLen + x.
        for (int y = 0; y < ySegsLen; y++) {
            Segment ySeg = ySegs.get(y);
            for (int x = 0; x < xSegsLen; x++) {
                Segment xSeg = xSegs.get(x);
                int color = segmentPixel(xSeg, ySeg, bitmap);
                writeBytes(chunk, SkinUtils.intToBytes(color), 32 + (xlen + ylen + y * xSegsLen + x) * 4);
            }
        }
        return chunk;
    }

    public void setXDivs(String[] xDivs) {
        mXDivsStr = xDivs;
    }

    public void setYDivs(String[] yDivs) {
        mYDivsStr = yDivs;
    }

    /**
     * Splits the range at its middle, checks that pixel, then recurses into each non-empty half,
     * stopping at the first mismatch; e.g. 0..5 checks 2, then 0..1 and 3..5.
     */
    private boolean allPixelsEqual(int[] pixels, int start, int end, int comparePixel) {
        if (start == end) return pixels[start] == comparePixel;
        int halfLen = (start + end) / 2;
        return pixels[halfLen] == comparePixel
                && (halfLen - 1 < start || allPixelsEqual(pixels, start, halfLen - 1, comparePixel))
                && (halfLen + 1 > end || allPixelsEqual(pixels, halfLen + 1, end, comparePixel));
    }

    /**
     * Divs come in pairs giving stretchable ranges [start, end). An empty or odd count makes the
     * whole axis one fixed segment. Starts clamp into 0..len-1 and ends into 1..len, and a
     * zero-width pair is widened by one pixel. With len 10 and divs {3, 7}, this gives fixed 0..2,
     * stretchable 3..6 and fixed 7..9.
     */
    private ArrayList<Segment> buildSegments(int[] divs, int divLen, int len) {
        ArrayList<Segment> segs = new ArrayList<Segment>();
        if (divLen == 0 || divLen % 2 != 0) {
            segs.add(new Segment(false, 0, len - 1));
            return segs;
        }

        int used = divLen / 2;
        for (int i = 0; i < used; i++) {
            int start = divs[i * 2];
            int end = divs[i * 2 + 1];
            // clamp the divs into the bitmap's range
            if (start < 0) start = divs[i * 2] = 0;
            if (start >= len) start = divs[i * 2] = len - 1;
            if (end <= 0) end = divs[i * 2 + 1] = 1;
            if (end > len) end = divs[i * 2 + 1] = len;
            if (start == end) {
                if (end < len)
                    divs[i * 2 + 1] = ++end;
                else
                    divs[i * 2] = --start;
            }
            if (i == 0) {
                if (start > 0) {
                    segs.add(new Segment(false, 0, start - 1));
                }
                segs.add(new Segment(true, start, end - 1));
            } else {
                // The previous pair's end is read back from the array, so the gap uses its clamped
                // value.
                int prevEnd = divs[i * 2 - 1];
                if (start > prevEnd) {
                    segs.add(new Segment(false, prevEnd, start - 1));
                }
                segs.add(new Segment(true, start, end - 1));
            }
            // Only the last pair adds a trailing fixed segment, covering whatever lies past its
            // end.
            if (i == used - 1 && end < len) {
                segs.add(new Segment(false, end, len - 1));
            }
        }
        return segs;
    }

    /**
     * Copies the four bytes from SkinUtils.intToBytes in reverse order.
     */
    private void writeBytes(byte[] buff, byte[] by, int offset) {
        for (int i = 0; i < 4; i++)
            buff[offset + i] = by[3 - i];
    }

    /**
     * start and end are inclusive pixel positions on one axis.
     */
    private class Segment {
        private boolean stretchable;
        private int start;
        private int end;

        public Segment(boolean stretchable, int start, int end) {
            this.stretchable = stretchable;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Only the first two values of each div array are written, joined by a comma.
     */
    @Override
    public String toIniString() {
        StringBuffer sb = new StringBuffer();
        String base = super.toIniString();
        if (base != null) sb.append(base);
        if (mXDivsStr != null)
            SkinUtils.stringMerge(sb, "X_DIVS",
                    mXDivsStr[0] + "," + mXDivsStr[1]);
        if (mYDivsStr != null)
            SkinUtils.stringMerge(sb, "Y_DIVS",
                    mYDivsStr[0] + "," + mYDivsStr[1]);
        return sb.toString();
    }
}
