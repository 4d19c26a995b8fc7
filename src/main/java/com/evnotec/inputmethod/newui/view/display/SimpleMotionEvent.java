/*
 * Holds a plain snapshot of a touch: action, x and y. Every obtain allocates a new instance, so
 * the copy keeps its values after the source changes.
 */
package com.evnotec.inputmethod.newui.view.display;

import android.view.MotionEvent;

public class SimpleMotionEvent {
	private int action;
	private float x;
	private float y;
	
	public int getAction() {
		return action;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public void setAction(int action) {
		this.action = action;
	}
	
	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public void setX(float x) {
		this.x = x;
	}
	
	public void setY(float y) {
		this.y = y;
	}
	
	public SimpleMotionEvent() {}
	
	public SimpleMotionEvent(float x, float y, int action) {
		this.x = x;
		this.y = y;
		this.action = action;
	}
	
	public static SimpleMotionEvent obtain(SimpleMotionEvent event) {
		return new SimpleMotionEvent(event.getX(), event.getY(), event.getAction());
	}
	
	/**
	 * Copies getX and getY, which refer to the first pointer, and the raw getAction value, which
	 * can include pointer-index bits on multi-touch events.
	 */
	public static SimpleMotionEvent obtain(MotionEvent event) {
		return new SimpleMotionEvent(event.getX(), event.getY(), event.getAction());
	}
	
	public static SimpleMotionEvent obtain(float x, float y, int action) {
		return new SimpleMotionEvent(x, y, action);
	}
}
