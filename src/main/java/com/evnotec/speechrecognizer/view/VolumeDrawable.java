/*
 * Draws a scrolling graph of recording volume: each frame, run() shifts the stored levels one slot
 * left and appends the latest setVolume value, then draw() paints one vertical line per level.
 * start() and stop() arm and clear this frame loop through scheduleSelf and unscheduleSelf, which
 * rely on the drawable's Callback to post the frames. Mode 1 centres each line on the middle of
 * the bounds; any other mode grows it up from the bottom.
 */
package com.evnotec.speechrecognizer.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * 录音音量的竖线动画：每帧把当前音量（0～100）追加为最右一条竖线，旧的向左移。
 * 模式0竖线从底部向上，模式1以中线上下对称。帧通过 scheduleSelf 由 Callback 调度。
 */
public class VolumeDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_MILLIS = 50;
    private static final int MAX_VOLUME = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] levels = new int[0];   // 各竖线的音量，下标0最旧
    private int minHeight;
    private int stepWidth = 1;
    private int lineWidth = 1;
    private int mode;
    private int volume;
    private boolean running;

    public VolumeDrawable() {
        paint.setColor(Color.WHITE);
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setStepWidth(int stepWidth) {
        // Kept at least 1 because run() divides the bounds width by it.
        this.stepWidth = Math.max(1, stepWidth);
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        paint.setStrokeWidth(lineWidth);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setVolume(int volume) {
        // Clamped to 0..100 so draw() never scales a line past the full height.
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // One slot per stepWidth pixels of the current bounds, and at least one; for example,
        // width 200 with step 4 gives 50 slots.
        int count = Math.max(1, getBounds().width() / stepWidth);
        int[] next = new int[count];
        // Keeps the newest count-1 old levels right-aligned: with old levels a, b, c and 5 slots,
        // next becomes [0, a, b, c, new]. A resize drops or pads the oldest slots.
        int keep = Math.min(levels.length, count - 1);
        System.arraycopy(levels, levels.length - keep, next, count - 1 - keep, keep);
        next[count - 1] = volume;
        levels = next;
        invalidateSelf();
        // stop() clears running, so a frame already in progress does not schedule another.
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int height = b.height();
        for (int i = 0; i < levels.length; i++) {
            // The half-width offset puts the left edge of the first stroke on the left edge of the
            // bounds.
            float x = b.left + i * stepWidth + lineWidth / 2f;
            // Height is linear in the level; 50 of 100 in an 80 px box gives 40 px, but never less
            // than minHeight.
            float h = Math.max(minHeight, height * levels[i] / (float) MAX_VOLUME);
            if (mode == 1) {
                canvas.drawLine(x, b.exactCenterY() - h / 2, x, b.exactCenterY() + h / 2, paint);
            } else {
                canvas.drawLine(x, b.bottom - h, x, b.bottom, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
