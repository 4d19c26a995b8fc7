/*
 * Hosts the current key area layout inside a FrameLayout and routes touch, hover and
 * keyboard-state calls to it. Most methods check the layout's concrete type and delegate to it.
 * When the layout is absent or of another kind, they do nothing or return false or null. Touches
 * go either through ordinary child dispatch, for a gesture layer on top or for list-style panels,
 * or straight to the layout's onTouchEvent. In landscape, y-coordinates are shifted by
 * landscapeOffset, and hover moves that jump too far vertically are swallowed.
 */
package net.evnotec.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;

import net.evnotec.inputmethod.GlobalVariables;
import net.evnotec.inputmethod.EvnotecIme;
import net.evnotec.inputmethod.ui.widget.ViewExtensionsKt;
import net.evnotec.inputmethod.utils.LogUtils;

/**
 * 键盘的内容显示区域。
 */
public class KeyboardView extends FrameLayout {
    /**
     * The layout every delegating method acts on; it is null until setKeyAreaView is called.
     */
    public KeyAreaLayout keyAreaLayout;

    /**
     * Vertical amount added to event y in landscape, for both touches and hover events.
     */
    public int landscapeOffset = 0;
    /**
     * Raw y of the last accepted hover event, taken before landscapeOffset is added; it is used to
     * filter out vertical jumps.
     */
    public int lastTouchedY;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyAreaView(KeyAreaLayout layout) {
        this.keyAreaLayout = layout;
    }

    public KeyAreaLayout geKeyAreaView() {
        return this.keyAreaLayout;
    }

    /**
     * Only a HalfBrailleKeyboardLayout responds; for any other layout, or for null, the call is
     * ignored, since instanceof is false for null.
     */
    public void switchBraillePoint(String codes, boolean isSyllableInput) {
        if (keyAreaLayout instanceof HalfBrailleKeyboardLayout) {
            ((HalfBrailleKeyboardLayout) keyAreaLayout).switchBraillePoint(codes, isSyllableInput);
        }
    }

    /**
     * A candidate bar on the layout takes priority; MoreCandidatesLayout is used only when no
     * candidate bar exists. candidates must not be null for the pinyin and braille layouts,
     * because isEmpty is called on it.
     */
    public void updateCandidates(String input, List<String> candidates, boolean layoutMoreLabels) {
        if (keyAreaLayout != null && keyAreaLayout.getCandidatesView() != null) {
            keyAreaLayout.getCandidatesView().updateCandidates(input, candidates, layoutMoreLabels);
        } else if (keyAreaLayout instanceof MoreCandidatesLayout) {
            ((MoreCandidatesLayout) keyAreaLayout).updateCandidates(input, candidates);
        }
        // With input "ni" and candidates ["你"], both the ab key and the comma/period key receive
        // true; with empty input and no candidates, both receive false.
        if (keyAreaLayout instanceof Py26KeyboardLayout) {
            ((Py26KeyboardLayout) keyAreaLayout).updateAbKeyState(!TextUtils.isEmpty(input));
            ((Py26KeyboardLayout) keyAreaLayout).updateCommaAndPeriodKey(!candidates.isEmpty());
        }
        // The nine-key layout also receives whether input is present when it updates its comma and
        // period key.
        if (keyAreaLayout instanceof Py9KeyboardLayout) {
            ((Py9KeyboardLayout) keyAreaLayout).updateAbKeyState(!TextUtils.isEmpty(input));
            ((Py9KeyboardLayout) keyAreaLayout).updateCommaAndPeriodKey(!TextUtils.isEmpty(input), !candidates.isEmpty());
        }
        if (keyAreaLayout instanceof BrailleKeyboardLayout) {
            ((BrailleKeyboardLayout) keyAreaLayout).updateAbKeyState(!TextUtils.isEmpty(input));
            ((BrailleKeyboardLayout) keyAreaLayout).updateCommaAndPeriodKey(!candidates.isEmpty());
        }
        if (keyAreaLayout instanceof HalfBrailleKeyboardLayout) {
            ((HalfBrailleKeyboardLayout) keyAreaLayout).updateAbKeyState(!TextUtils.isEmpty(input));
            ((HalfBrailleKeyboardLayout) keyAreaLayout).updateCommaAndPeriodKey(!candidates.isEmpty());
        }
    }

    public void updateSyllables(List<String> syllables, boolean isInput) {
        if (keyAreaLayout != null && keyAreaLayout instanceof Py9KeyboardLayout) {
            ((Py9KeyboardLayout) keyAreaLayout).updateSyllables(syllables, isInput);
        }
    }

    // 更新候选区的工具栏
    public void updateToolbar() {
        if (keyAreaLayout != null && keyAreaLayout.getCandidatesView() != null) {
            keyAreaLayout.getCandidatesView().updateToolbar();
        }
    }

    public void updateEditKeyboardState(EvnotecIme service) {
        if (keyAreaLayout != null && keyAreaLayout instanceof EditKeyboardLayout) {
            ((EditKeyboardLayout) keyAreaLayout).updateEditState(service);
        }
    }

    /**
     * Returns false when there is no layout or no candidate bar.
     */
    public boolean selectNextOrPreviousCandidate(boolean isNext) {
        if (keyAreaLayout != null && keyAreaLayout.getCandidatesView() != null) {
            return keyAreaLayout.getCandidatesView().selectNextOrPreviousCandidate(isNext);
        }
        return false;
    }


    public boolean previousOrNextPage(boolean next) {
        if (keyAreaLayout != null && keyAreaLayout instanceof FlexboxKeyLayout) {
            return ((FlexboxKeyLayout) keyAreaLayout).previousOrNextPage(next);
        }
        return false;
    }

    /**
     * Calls switchUpperCase(true) only while the English layout is in CAP mode; other modes and
     * layouts are left unchanged.
     */
    public void resetLowerCase() {
        if (keyAreaLayout != null && keyAreaLayout instanceof EnglishKeyboardLayout) {
            if (((EnglishKeyboardLayout) keyAreaLayout).getUpperCaseMode() == UpperLowerCase.CAP) {
                ((EnglishKeyboardLayout) keyAreaLayout).switchUpperCase(true);
            }
        }
    }

    /**
     * Tries EnglishKeyboardLayout first, passing false, then AbKeyboardLayout. Returns null for
     * any other layout, so callers must handle null.
     */
    public UpperLowerCase upperCaseOrLower() {
        if (keyAreaLayout != null && keyAreaLayout instanceof EnglishKeyboardLayout) {
            return ((EnglishKeyboardLayout) keyAreaLayout).switchUpperCase(false);
        }

        if (keyAreaLayout != null && keyAreaLayout instanceof AbKeyboardLayout) {
            return ((AbKeyboardLayout) keyAreaLayout).switchUpperCase();
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In full-screen mode the gesture layer on top takes every touch and hands key touches back.
        if (getChildCount() > 1 && getChildAt(getChildCount() - 1) instanceof GestureView) {
            return super.dispatchTouchEvent(ev);
        }
        // These list-style panels also get standard child dispatch, so their child views receive
        // the touches instead of keyAreaLayout.onTouchEvent.
        if (keyAreaLayout instanceof ClipHistoryLayout
                || keyAreaLayout instanceof OptimizedExpressionLayout
                || keyAreaLayout instanceof TranslationLayout
                || keyAreaLayout instanceof SpellingCorrectionLayout
                || keyAreaLayout instanceof CloudClipLayout
                || keyAreaLayout instanceof CommonWordsLayout) {
            return super.dispatchTouchEvent(ev);
        }
        // All other layouts go to the two-argument overload with fake set to false, so the
        // landscape offset is applied.
        return dispatchTouchEvent(ev, false);
    }

    /**
     * 横屏且不是手势视图转来的事件时，按横屏偏移修正坐标；
     * 然后交给键盘区域处理，事件总是被消费。
     */
    public boolean dispatchTouchEvent(MotionEvent event, boolean fake) {
        // offsetLocation changes the passed event itself: with landscapeOffset 40, a touch at y
        // 100 reaches the layout at y 140.
        if (EvnotecIme.Companion.getLastOrientation() == Configuration.ORIENTATION_LANDSCAPE && !fake) {
            // These bounds are read only by the log call below.
            Rect locationKeyboard = ViewExtensionsKt.getBoundsInScreen(this);
            Rect locationKeyAreaLayout = ViewExtensionsKt.getBoundsInScreen(keyAreaLayout);

            event.offsetLocation(0, landscapeOffset);
            LogUtils.v("KeyboardView", "(%d,%d),keyboard %s,input area %s,%d,%d",
                    (int) event.getX(), (int) event.getY(),
                    locationKeyboard.toShortString(), locationKeyAreaLayout.toShortString(),
                    this.getHeight(), EvnotecIme.Companion.getScreenSize().heightPixels);
        }

        // Returns true even when there is no layout, so the event counts as consumed and is not
        // passed to children.
        if (keyAreaLayout != null) {
            keyAreaLayout.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Hover correction runs only in landscape outside focus mode, and not for the
        // clipboard-history and common-words layouts.
        if (EvnotecIme.Companion.getLastOrientation() == Configuration.ORIENTATION_LANDSCAPE && !GlobalVariables.INSTANCE.getFocusMode()) {
            if (keyAreaLayout instanceof ClipHistoryLayout || keyAreaLayout instanceof CommonWordsLayout) {

            } else {
                // HOVER_ENTER resets the reference y; moves and exits are compared against it.
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    lastTouchedY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE
                        || event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    // With lastTouchedY at 200, a move to y 320 differs by 120, which is over 100,
                    // so it is consumed and lastTouchedY stays 200. A move to 260 is accepted and
                    // becomes the new reference.
                    int y = (int) event.getY();
                    // 纵向跳动过大的悬停事件直接忽略
                    if (Math.abs(lastTouchedY - y) > 100) {
                        LogUtils.v("KeyboardView", "ignore %s,%d,%d",
                                MotionEvent.actionToString(event.getAction()),
                                (int) event.getX(), (int) event.getY());
                        return true;
                    } else {
                        lastTouchedY = y;
                    }
                }
                // The shift happens after the jump check, so lastTouchedY stays in unshifted
                // coordinates.
                event.offsetLocation(0, landscapeOffset);
            }
        }
        // When onTouched returns true, the hover is intercepted for key layouts. For clipboard
        // history and common words, onTouched still runs, but the event goes on to the superclass
        // and so to the children.
        if (!GlobalVariables.INSTANCE.getFocusMode() && keyAreaLayout != null && keyAreaLayout.onTouched(event)) {
            if (keyAreaLayout instanceof ClipHistoryLayout || keyAreaLayout instanceof CommonWordsLayout) {
            } else {
                return true;
            }
        }
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }


    public int getLandscapeOffset() {
        return landscapeOffset;
    }

    public void setLandscapeOffset(int lo) {
        landscapeOffset = lo;
    }

    /**
     * Returns null until a layout is set.
     */
    public IBinder getKeyboardWindowToken() {
        return keyAreaLayout == null ? null : keyAreaLayout.getWindowToken();
    }
}
