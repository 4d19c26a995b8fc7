/*
 * Draws a bitmap as a grid of cells, like a nine-patch, where stretchable cells can repeat their
 * pixels instead of only scaling. TileNinePatchChunk turns pairs of stretch offsets per axis into
 * ordered fixed and stretchable segments, and the constructor cuts one sub-bitmap per cell from
 * them. onBoundsChange computes each segment's destination span and stores it in the chunk's own
 * Segment objects, which draw then reads, so bounds must be set before anything is drawn. tileMode
 * picks which cells repeat rather than stretch.
 */
package com.evnotec.inputmethod.newui.entity.data.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evnotec.util.BitmapUtils;

import java.util.ArrayList;

public class TileNinePatchDrawable extends Drawable {
    /**
     * Values 0, 1 and 2 choose tiling in the constructor and in shouldTile; any other value makes
     * every cell stretch.
     */
    private int tileMode;
    private TileNinePatchChunk chunk;
    /**
     * One drawable per cell in row-major order: the cell in row i and column j is at i * xCount +
     * j.
     */
    private BitmapDrawable[] tiles;

    public TileNinePatchDrawable(Context context, Bitmap bmp, TileNinePatchChunk chunk, int tileMode) {
        if (bmp == null || chunk == null) {
            throw new NullPointerException("the bitmap and the chunk can not be null");
        }

        this.chunk = chunk;
        this.tileMode = tileMode;
        tiles = new BitmapDrawable[chunk.xCount * chunk.yCount];

        for (int i = 0; i < chunk.yCount; i++) {
            TileNinePatchChunk.Segment ys = chunk.ySegments.get(i);
            for (int j = 0; j < chunk.xCount; j++) {
                TileNinePatchChunk.Segment xs = chunk.xSegments.get(j);
                int index = i * chunk.xCount + j;
                BitmapDrawable bd = BitmapUtils.createBitmapDrawable(context, Bitmap.createBitmap(bmp,
                        xs.srcStart, ys.srcStart, xs.length, ys.length));
                // mode 0: tiles stretchable in both directions repeat via the shader
                if (this.tileMode == 0 && xs.stretchable && ys.stretchable) {
                    bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                tiles[index] = bd;
            }
        }
    }

    /**
     * Picks the cells that draw repeats along one axis: in mode 0, cells stretchable on exactly
     * one axis; in mode 1, cells in stretchable rows; in mode 2, cells in stretchable columns.
     */
    private boolean shouldTile(boolean xStretchable, boolean yStretchable) {
        if (this.tileMode == 0 && xStretchable != yStretchable) {
            return true;
        }
        if (this.tileMode == 1 && yStretchable) {
            return true;
        }
        return this.tileMode == 2 && xStretchable;
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < chunk.yCount; i++) {
            TileNinePatchChunk.Segment ys = chunk.ySegments.get(i);

            for (int j = 0; j < chunk.xCount; j++) {
                TileNinePatchChunk.Segment xs = chunk.xSegments.get(j);
                int index = i * chunk.xCount + j;
                BitmapDrawable bd = tiles[index];

                // Zero-sized spans are skipped. This covers stretch segments shrunk to 0 and every
                // cell before onBoundsChange has run, since dstStart and dstEnd both start at 0.
                if (xs.dstStart == xs.dstEnd || ys.dstStart == ys.dstEnd) {
                    continue;
                }

                if (shouldTile(xs.stretchable, ys.stretchable)) {
                    drawTiled(canvas, bd, xs.stretchable, xs.length, ys.length, xs.dstStart,
                            ys.dstStart, xs.dstEnd, ys.dstEnd);
                } else {
                    bd.setBounds(xs.dstStart, ys.dstStart, xs.dstEnd, ys.dstEnd);
                    bd.draw(canvas);
                }
            }
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        TileNinePatchChunk chunk = this.chunk;
        // scl stays 1 unless the fixed pixels alone exceed the bounds; then it is the smaller
        // ratio of the two axes. For example, 20 fixed pixels in a width of 10 give 0.5.
        float scl = 1.0F;
        int nvmw = bounds.width();
        int nvmh = bounds.height();
        int xDelta = chunk.width - chunk.stretchableWidth;
        int yDelta = chunk.height - chunk.stretchableHeight;

        if (xDelta > nvmw) {
            scl = (float) nvmw / xDelta;
        }

        if (yDelta > nvmh) {
            scl = Math.min((float) nvmh / yDelta, scl);
        }

        int[] xSizes = computeSizes(chunk.width, bounds.width(), chunk.stretchableWidth, chunk
                .xCount, chunk.xSegments, scl);
        int[] ySizes = computeSizes(chunk.height, bounds.height(), chunk.stretchableHeight, chunk
                .yCount, chunk.ySegments, scl);

        int y = bounds.top;

        for (int i = 0; i < chunk.yCount; i++) {
            TileNinePatchChunk.Segment ys = this.chunk.ySegments.get(i);
            // Positions are written into the chunk's segments, so a chunk shared by two drawables
            // holds only the layout from the last bounds set.
            ys.dstStart = y;
            int x = bounds.left;
            for (int j = 0; j < chunk.xCount; j++) {
                TileNinePatchChunk.Segment xs = this.chunk.xSegments.get(j);
                xs.dstStart = x;
                x += xSizes[j];
                xs.dstEnd = x;
            }
            y += ySizes[i];
            ys.dstEnd = y;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        for (BitmapDrawable tile : tiles) {
            tile.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        for (BitmapDrawable tile : tiles) {
            tile.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void drawTiled(Canvas canvas, BitmapDrawable drawble, boolean xStretchable, int
            xStretchedLen, int yLen, int x0, int y0, int x1, int y1) {
        // The repeat step is the cell's source width when tiling along x, otherwise its source
        // height. For example, a 25-pixel span with a 10-pixel cell draws two full copies and a
        // 5-pixel remainder.
        int xDelta = x1 - x0;
        int yDelta = y1 - y0;
        int xTileCount;
        int xRemainder;

        if (xStretchable) {
            xTileCount = xDelta / xStretchedLen;
            xRemainder = xDelta % xStretchedLen;
        } else {
            xTileCount = yDelta / yLen;
            xRemainder = yDelta % yLen;
        }

        Rect srcRect = new Rect();
        Rect dstRect = new Rect();

        for (int i = 0; i < xTileCount; i++) {
            if (xStretchable) {
                x1 = x0 + xStretchedLen;
            } else {
                y1 = y0 + yLen;
            }
            // Each full copy keeps the span's full extent on the other axis, so it is scaled along
            // that axis only.
            drawble.setBounds(x0, y0, x1, y1);
            drawble.draw(canvas);
            if (xStretchable) {
                x0 = x1;
            } else {
                y0 = y1;
            }
        }

        // The leftover piece draws only the leading part of the cell bitmap, cropped rather than
        // scaled. It uses the tile's paint, so alpha and the color filter still apply.
        if (xRemainder > 0) {
            if (xStretchable) {
                srcRect.set(0, 0, xRemainder, yLen);
                dstRect.set(x0, y0, x0 + xRemainder, y1);
            } else {
                srcRect.set(0, 0, xStretchedLen, xRemainder);
                dstRect.set(x0, y0, x1, y0 + xRemainder);
            }
            canvas.drawBitmap(drawble.getBitmap(), srcRect, dstRect, drawble.getPaint());
        }
    }

    /**
     * Returns each segment's destination size on one axis; stretchableCount is the segment count.
     * Stretchable segments share fd, the space left after the fixed pixels, in proportion to their
     * length, and get 0 when the destination is no larger than the source. Fixed segments get
     * their length times scale, truncated.
     */
    private int[] computeSizes(int totalSrcSize, int totalDstSize, int stretchable, int
            stretchableCount, ArrayList<TileNinePatchChunk.Segment> segments, float scale) {
        int[] sizes = new int[stretchableCount];
        int fd = totalDstSize - (totalSrcSize - stretchable);
        int used = 0;
        int firstStretchable = -1;

        for (int i = 0; i < stretchableCount; i++) {
            TileNinePatchChunk.Segment seg = segments.get(i);
            int s;
            if (seg.stretchable) {
                if (firstStretchable < 0) {
                    firstStretchable = i;
                }

                if (totalSrcSize >= totalDstSize) {
                    s = 0;
                } else {
                    // For a 30-pixel source with 10 stretchable pixels drawn into 50, fd is 30, so
                    // a 10-pixel stretch segment gets 10 * 30 / 10 = 30.
                    s = seg.length * fd / stretchable;
                }
            } else {
                s = (int) (seg.length * scale);
            }
            sizes[i] = s;
            used += s;
        }

        // Pixels lost to integer division go to the first stretchable segment, or to the first
        // segment when none stretch. A negative remainder is left as is.
        int remain = totalDstSize - used;
        if (remain > 0) {
            if (firstStretchable >= 0) {
                sizes[firstStretchable] += remain;
            } else {
                sizes[0] += remain;
            }
        }

        return sizes;
    }

    /**
     * Source size, the ordered segments on each axis and the total stretchable pixels per axis.
     */
    public static class TileNinePatchChunk {
        private int xCount;
        private int yCount;
        private ArrayList<Segment> xSegments;
        private ArrayList<Segment> ySegments;
        private int width;
        private int height;
        private int stretchableWidth;
        private int stretchableHeight;

        /**
         * A run of source pixels starting at srcStart; onBoundsChange fills in dstStart and
         * dstEnd.
         */
        class Segment {
            int srcStart;
            int dstStart;
            int dstEnd;
            int length;
            boolean stretchable;

            Segment(boolean stretchable, int start, int end) {
                this.stretchable = stretchable;
                this.srcStart = start;
                // end is inclusive, so a segment from 10 to 19 is 10 pixels long.
                this.length = end - start + 1;
            }
        }

        public TileNinePatchChunk(int width, int height, int[] xDivs, int[] yDivs) {
            this.width = width;
            this.height = height;

            int xDivsLen = xDivs == null ? 0 : xDivs.length;
            int yDivsLen = yDivs == null ? 0 : yDivs.length;

            buildSegments(xDivs, xDivsLen, width, true);
            buildSegments(yDivs, yDivsLen, height, false);
        }

        /**
         * divs holds pairs of inclusive start and exclusive end offsets for stretch ranges. A
         * null, empty or odd-length array gives one fixed segment covering the whole axis. Clamped
         * values are written back into the caller's array, and each gap starts at the previous
         * pair's stored end.
         */
        private void buildSegments(int[] divs, int divsLen, int total, boolean xAxis) {
            ArrayList<Segment> segments = new ArrayList<Segment>();
            int stretchable = 0;

            if (divsLen == 0 || divsLen % 2 != 0) {
                segments.add(new Segment(false, 0, total - 1));
            } else {
                int fixedCnt = divsLen / 2;

                for (int i = 0; i < fixedCnt; i++) {
                    int k = i * 2;
                    int s = divs[k];
                    int e = divs[k + 1];

                    if (s < 0) {
                        s = 0;
                        divs[k] = 0;
                    }

                    if (s >= total) {
                        s = total - 1;
                        divs[k] = total - 1;
                    }

                    if (e <= 0) {
                        e = 1;
                        divs[k + 1] = 1;
                    }

                    if (e > total) {
                        e = total;
                        divs[k + 1] = total;
                    }

                    // An empty range is widened to one pixel; at the far end it becomes the last
                    // pixel instead.
                    if (s == e) {
                        if (e < total) {
                            e = s + 1;
                            divs[k + 1] = e;
                        } else {
                            s = total - 1;
                            e = total;
                            divs[k] = total - 1;
                            divs[k + 1] = total;
                        }
                    }

                    // A fixed segment is added before the first stretch range, between stretch
                    // ranges and after the last one, but only when those gaps are not empty.
                    if (i == 0 && s > 0) {
                        // For width 30 and the pair {10, 20}, the segments are fixed 0-9, stretch
                        // 10-19 and fixed 20-29, with 10 stretchable pixels.
                        segments.add(new Segment(false, 0, s - 1));
                    }
                    if (i > 0 && s > divs[k - 1]) {
                        segments.add(new Segment(false, divs[k - 1], s - 1));
                    }
                    segments.add(new Segment(true, s, e - 1));
                    stretchable += e - s;

                    if (i == fixedCnt - 1 && e < total) {
                        segments.add(new Segment(false, e, total - 1));
                    }
                }
            }

            if (xAxis) {
                xCount = segments.size();
                stretchableWidth = stretchable;
                xSegments = segments;
            } else {
                yCount = segments.size();
                stretchableHeight = stretchable;
                ySegments = segments;
            }
        }
    }
}
