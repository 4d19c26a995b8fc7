/*
 * Turns multi-pointer touches into one single-pointer stream by following one pointer at a time.
 * When a new pointer goes down, the followed pointer gets a synthetic UP and the new pointer gets
 * a DOWN. That DOWN is skipped, and tracking stops, if the layout tag or the touched keyboard
 * changed. When the followed pointer lifts, an UP is sent and the state is cleared. Plain
 * single-pointer touches go through onTouchEventReal. Once multiTouchActive is set, every event
 * goes through handlePointerEvent until a final single-pointer ACTION_UP or a reset clears it.
 * Synthetic events are obtained, dispatched and then recycled.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.view.MotionEvent;

import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;

public class InputLayoutMultiTouchSdk5 extends InputLayoutNormal {
	private int pointerIndex = 0; // which pointer we respond to
	private boolean multiTouchActive = false; // whether a multi-touch event
												// happened

	public InputLayoutMultiTouchSdk5(Context context,
			OnActionDespatchListener hub, OnViewFocusChangeListener focus) {
		super(context, hub, focus);
	}

	/**
	 * Builds a one-pointer event at the given pointer's coordinates, keeping the source's down
	 * time, event time and meta state. Any exception gives null, which forwardTouchEvent skips.
	 */
	private MotionEvent obtainPointerEvent(MotionEvent event,
			int pointerIndex, int action) {
		MotionEvent result = null;

		try {
			result = MotionEvent.obtain(event.getDownTime(),
					event.getEventTime(), action, event.getX(pointerIndex),
					event.getY(pointerIndex), event.getMetaState());
		} catch (Exception e) {

		}

		return result;
	}

	private void handlePointerEvent(MotionEvent event, boolean isFocusTouch) {
		// With one pointer left, only ACTION_UP is acted on. Moves are dropped while multi-touch
		// handling is active.
		if (event.getPointerCount() == 1) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				MotionEvent tmpEvent = obtainPointerEvent(event, 0,
						MotionEvent.ACTION_UP);
				forwardTouchEvent(tmpEvent, isFocusTouch);

				// set to initial state
				clearMultiTouchState();
			}
		} else {
			// at least two pointers
			int action = getActionType(event);
			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
				String layoutTag = getLayoutTag();
				MotionEvent tmpEvent = obtainPointerEvent(event, pointerIndex,
						MotionEvent.ACTION_UP);
				forwardTouchEvent(tmpEvent, isFocusTouch);

				// Example: following index 0 when a second finger lands at index 1. Index 0 gets
				// an UP, tracking switches to 1, and index 1 gets a DOWN if the layout and
				// keyboard are unchanged.
				pointerIndex = getPointIndex(event); // we switch to the newest
														// pointer
				float x = event.getX(pointerIndex);
				float y = event.getY(pointerIndex);
				Keyboard keyboard = mCurrentInputLayout.getTouchKeyboard(x, y);
				if (!layoutTag.equals(getLayoutTag())
						|| keyboard != mCurrentInputLayout.mCurrentTouchKeyboard)
					clearMultiTouchState(); // if the layout or the touched
											// keyboard changed, ignore
											// later pointers
				else {
					tmpEvent = obtainPointerEvent(event, pointerIndex,
							MotionEvent.ACTION_DOWN);
					forwardTouchEvent(tmpEvent, isFocusTouch);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int currentPointerIndex = getPointIndex(event);
				if (currentPointerIndex == pointerIndex) {
					tmpEvent = obtainPointerEvent(event, pointerIndex,
							MotionEvent.ACTION_UP);
					forwardTouchEvent(tmpEvent, isFocusTouch);
					clearMultiTouchState();
				} else if (currentPointerIndex < pointerIndex) {
					--pointerIndex;
				}
				break;
			// Moves from several pointers are not forwarded.
			default:
				break;
			}
		}
	}

	/**
	 * Extracts the action and pointer index with masks, because getActionMasked and getActionIndex
	 * only exist from API level 8.
	 */
	protected int getActionType(MotionEvent event) {
		return event.getAction() & MotionEvent.ACTION_MASK;
	}

	protected int getPointIndex(MotionEvent event) {
		return (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT;
	}

	public boolean onMultiTouchEvent(MotionEvent event, boolean isFocusTouch) {
		// Layouts that do not support multi-touch always take the single-touch path.
		if (!mCurrentInputLayout.getLayoutData().isMultiTouchSupport()) {
			return onTouchEventReal(event, isFocusTouch);
		}

		// Once set, the flag keeps routing single-pointer events here until the final UP clears
		// it.
		if (event.getPointerCount() > 1 || multiTouchActive) {
			multiTouchActive = true;
			handlePointerEvent(event, isFocusTouch);

			return true; // no further handling is needed
		} else {
			return onTouchEventReal(event, isFocusTouch);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, boolean isFocusTouch) {
		return onMultiTouchEvent(event, isFocusTouch);
	}

	@Override
	public void reset() {
		// Multi-touch state is cleared before the base reset runs.
		clearMultiTouchState();
		super.reset();
	}

	private void clearMultiTouchState() {
		multiTouchActive = false;
		pointerIndex = 0;
	}

	/**
	 * Each synthetic event is recycled right after dispatch, so the receiver must not keep a
	 * reference to it.
	 */
	private void forwardTouchEvent(MotionEvent event, boolean isFocusTouch) {
		if (event != null) {
			mCurrentInputLayout.onTouchEvent(event);
			event.recycle();
		}
	}
}
