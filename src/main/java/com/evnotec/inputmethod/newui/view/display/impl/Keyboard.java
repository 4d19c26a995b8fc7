/*
 * Arranges a keyboard's input areas and routes input and focus among them. setData stores the
 * keyboard data and calls obtainAreas, which rebuilds every area view inside a KeyboardContainer;
 * until then the area list is empty. A touch or hover gesture picks its target area on ACTION_DOWN
 * or ACTION_HOVER_ENTER. That area is kept in touchArea and gets the rest of the gesture in its
 * own coordinates. Directional focus moves first try inside the area holding the focused
 * rectangle, then jump to the nearest area past that edge. Paging results are broadcast to all
 * areas through updateArrowKey.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyboardData;
import com.evnotec.inputmethod.newui.entity.data.SelectorData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.KeyboardContainer;
import com.evnotec.inputmethod.newui.view.display.Selector;
import com.evnotec.inputmethod.newui.view.display.interfaces.FocusTarget;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;
import com.evnotec.inputmethod.newui.view.display.interfaces.IArea;
import com.evnotec.inputmethod.newui.view.display.interfaces.IKeyboardContainer;
import com.evnotec.inputmethod.newui.view.display.interfaces.IMenuArea;
import com.evnotec.inputmethod.newui.view.display.interfaces.IPageArea;
import com.evnotec.inputmethod.newui.view.skin.SkinMeasure;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a Grid container only; it never takes focus itself, and focus lives in its areas'
 * children.
 */
public class Keyboard implements Grid {

	private Context context;
	private IKeyboardContainer container;
	private KeyboardData keyboardData;
	private List<IArea> areaList;
	private InputModeCommunicant inputModeCommunicant;
	private OnActionDespatchListener actionDespatchListener;
	private OnViewFocusChangeListener viewFocusChangeListener;
	/**
	 * Area chosen at the start of the current gesture; stays set until reset, resetAll or resume
	 * clears it.
	 */
	private IArea touchArea;

	public Keyboard(Context context,
			OnActionDespatchListener actionDespatchListener,
			OnViewFocusChangeListener viewFocusChangeListener) {
		this.context = context;
		this.actionDespatchListener = actionDespatchListener;
		this.viewFocusChangeListener = viewFocusChangeListener;
		areaList = new ArrayList<IArea>();
		container = new KeyboardContainer(context);
	}

	// Returns the area containing the point, else the nearest one within 20px.
	private IArea findAreaAt(float x, float y) {
		// A containing area is returned at once, even if a later area also contains the point.
		// Otherwise the closest area within 20 wins: with edge distances 12 then 5, ds drops to 12
		// and then 5, and the second area is returned.
		IArea area = null;
		float ds = 20F;
		if (areaList != null) {
			float d;
			for (IArea item : areaList) {
				if (SkinMeasure.isInside(item.getDimens(), x, y)) {
					return item;
				}
				d = SkinMeasure.getNearestEdgeDistance(item.getDimens(), x, y);
				if (d < ds) {
					ds = d;
					area = item;
				}
			}
		}
		return area;
	}

	@Override
	public void addChildGrid(Grid grid) {
		// Registers an area built elsewhere, and adds its view so it is drawn. Page areas
		// broadcast their paging state to every area, while other areas get a content-change
		// notice with a fixed code.
		IArea area = (IArea) grid;
		areaList.add(area);
		container.addView(area.getView());
		if (area instanceof IPageArea) {
			IPageArea pa = (IPageArea) area;
			updateArrowKey(pa.pageForwardable(), pa.pageBackwardable(),
					area.getAreaType());
		} else {
			area.notifyContentDataChanged(70528);
		}
	}

	@Override
	public void clearFocus() {
		FocusTarget ft = findFocus();
		if (ft != null) {
			ft.clearFocus();
		}
	}

	@Override
	public Grid findFocus() {
		if (areaList != null) {
			for (IArea area : areaList) {
				if (area.hasFocus()) {
					// The first area reporting focus decides; its own findFocus gives the focused
					// child.
					return area.findFocus();
				}
			}
		}
		return null;
	}

	public ArrayList<IArea> getAreaList() {
		// The cast holds because the constructor creates areaList as an ArrayList.
		return (ArrayList<IArea>) areaList;
	}

	@Override
	public StyleData getBackStyle() {
		if (keyboardData != null) {
			return keyboardData.getStyle();
		}
		return null;
	}

	@Override
	public DimensData getDimens() {
		if (keyboardData != null) {
			return keyboardData.getDimens();
		}
		return null;
	}

	@Override
	public InputModeSet getInputModeSet() {
		if (keyboardData != null) {
			return keyboardData.getInputModeSet();
		}
		return null;
	}

	public KeyboardData getKeyboardData() {
		return keyboardData;
	}

	@Override
	public Rect getSize() {
		if (container != null) {
			return container.getSize();
		}
		return null;
	}

	public IArea getTouchArea() {
		return touchArea;
	}

	public View getView() {
		return container.getView();
	}

	@Override
	public boolean hasFocus() {
		if (areaList != null) {
			for (IArea area : areaList) {
				if (area.hasFocus()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasFocusable() {
		if (areaList != null) {
			for (IArea area : areaList) {
				if (area.hasFocusable()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Refreshes each area's content, then lets each page area broadcast its new paging state.
	 */
	public void notifyContentChange(int communicationMode) {
		for (IArea area : areaList) {
			area.notifyContentDataChanged(communicationMode);
			if (area instanceof IPageArea) {
				IPageArea pa = (IPageArea) area;
				updateArrowKey(pa.pageForwardable(), pa.pageBackwardable(),
						area.getAreaType());
			}
		}
	}

	public void notifyContentDataClicked(int type) {
		// Only the first menu area in list order receives the click.
		for (IArea area : areaList) {
			if (area instanceof IMenuArea) {
				((IMenuArea) area).notifyContentDataClicked(type);
				return;
			}
		}
	}

	protected void obtainAreas(boolean reload) {
		if (keyboardData != null) {
			// Drops every existing view and area before rebuilding, so calling this twice does not
			// duplicate areas.
			container.removeAllViews(true);
			container.setStyleAndDimens(keyboardData.getStyle(),
					keyboardData.getDimens());
			areaList.clear();
			for (BaseData data : keyboardData.getAreaDataSet()) {
				if (data instanceof SelectorData) {
					// Selector data is handed to a Selector together with this keyboard; it is not
					// added to areaList here.
					Selector s = new Selector(context,
							actionDespatchListener, viewFocusChangeListener);
					s.setData((SelectorData) data, inputModeCommunicant, this,
							reload);
				} else {
					IArea area = (IArea) obtainChildGrid(data, reload);
					areaList.add(area);
					container.addView(area.getView());
				}
			}
			// Arrow-key state is broadcast only after all areas exist, so every area receives each
			// page area's state.
			for (IArea area : areaList) {
				if (area instanceof IPageArea) {
					IPageArea pa = (IPageArea) area;
					updateArrowKey(pa.pageForwardable(),
							pa.pageBackwardable(), area.getAreaType());
				}
			}
		}
	}

	@Override
	public Grid obtainChildGrid(BaseData data, boolean reload) {
		AreaData ad = (AreaData) data;
		IArea area = null;
		int type = ad.getAreaType();
		// Maps the area type code to an area class; any unlisted code gets a NormalArea.
		switch (type) {
		case 11:
			area = new CandidateArea(context, actionDespatchListener,
					viewFocusChangeListener);
			break;
		case 12:
			area = new CombinationArea(context, actionDespatchListener,
					viewFocusChangeListener);
			break;
		case 20:
			area = new KeyboardCandArea(context, actionDespatchListener,
					viewFocusChangeListener);
			break;
		case 25:
			area = new KeyboardCandScrollArea(context, actionDespatchListener,
					viewFocusChangeListener);
			break;
		case 19:
			area = new CandidateCombinationArea(context,
					actionDespatchListener, viewFocusChangeListener);
			break;
		default:
			area = new NormalArea(context, actionDespatchListener,
					viewFocusChangeListener);
		}
		area.setData(ad, inputModeCommunicant, reload);
		return area;
	}

	@Override
	public void onHoverChange() {
	}

	public boolean onHoverEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// The area is picked only when the hover enters; later hover events keep going to that
		// area even if the pointer leaves it.
		if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
			touchArea = findAreaAt(x, y);
		}
		if (touchArea != null && touchArea.getSize() != null) {

			// Moves the caller's event into the area's local coordinates in place, so the caller
			// sees the shifted location afterwards.
			event.setLocation(x - touchArea.getSize().left, y
					- touchArea.getSize().top);
			return touchArea.onHoverEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Each later move or up event goes to the area picked on down, even when the finger moves
		// outside it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchArea = findAreaAt(x, y);
		}
		if (touchArea != null && touchArea.getSize() != null) {

			event.setLocation(x - touchArea.getSize().left, y
					- touchArea.getSize().top);
			
			return touchArea.onTouchEvent(event);
		}
		return false;
	}

	public boolean isSupportSwitch(float x) {
		return true;
	}

	public boolean[] pageFlip(OnKeyActionListener.Direction direction,
			int areaType) {
		// The result holds three flags: whether any area was paged, then the new forward flag,
		// then the new backward flag. All three stay false when no page area has the given type.
		boolean[] paged = new boolean[3];
		for (IArea area : areaList) {
			if (area instanceof IPageArea && area.getAreaType() == areaType) {
				IPageArea pa = (IPageArea) area;
				// UP and DOWN page vertically (false), LEFT and RIGHT horizontally (true); UP and
				// LEFT go backward.
				switch (direction) {
				case UP:
					pa.pageBackward(false);
					break;
				case DOWN:
					pa.pageForward(false);
					break;
				case LEFT:
					pa.pageBackward(true);
					break;
				case RIGHT:
					pa.pageForward(true);
					break;
				}
				paged[0] = true;
				paged[1] = pa.pageForwardable();
				paged[2] = pa.pageBackwardable();
				return paged;
			}
		}
		return paged;
	}

	public void recycle() {
		for (IArea area : areaList) {
			if (area != null) {
				area.recycle();
			}
		}
	}

	@Override
	public void removeChildGrid(Grid grid) {
		IArea area = (IArea) grid;
		areaList.remove(area);
		container.removeView(area.getView());
	}

	@Override
	public boolean requestFocus() {
		return requestFocus(OnKeyActionListener.Direction.DOWN);
	}

	@Override
	public void reset() {
		// Clearing touchArea forces the next down event to pick its area again.
		if (touchArea != null) {
			touchArea.reset();
			touchArea = null;
		}
	}

	public void resetAll() {
		if (touchArea != null) {
			touchArea.resetAll();
			touchArea = null;
		}
	}

	public void resetHcrArea() {
		// Only the first non-null area in the list is reset.
		for (int i = 0; i < areaList.size(); i++) {
			IArea area = areaList.get(i);
			if (area != null) {
				area.reset();
				break;
			}
		}
	}

	public void resume() {
		if (touchArea != null) {
			touchArea.resume();
			touchArea = null;
		}
	}

	public void setData(KeyboardData data,
			InputModeCommunicant inputModeCommunicant, boolean reload) {
		// Both values must be set before obtainAreas, because obtainChildGrid passes
		// inputModeCommunicant on to each new area.
		this.keyboardData = data;
		this.inputModeCommunicant = inputModeCommunicant;
		obtainAreas(reload);
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		container.setOnTouchListener(listener);
	}

	@Override
	public Grid focusSearch(OnKeyActionListener.Direction direction) {
		return null;
	}

	@Override
	public boolean isFocusable() {
		return false;
	}

	@Override
	public boolean requestFocus(OnKeyActionListener.Direction direction) {
		if (areaList != null) {
			// Converts the focused child's bounds to keyboard coordinates by adding its area's
			// offset. An area at x 100 with a child at x 20 and width 50 gives left 120 and right
			// 170. If several areas report focus the last one wins, and with none the rect stays
			// null.
			RectF rect = null;
			for (IArea item : areaList) {
				if (item.hasFocus()) {
					Grid child = item.findFocus();
					rect = new RectF(child.getDimens().getX()
							+ item.getDimens().getX(), child.getDimens().getY()
							+ item.getDimens().getY(), child.getDimens().getX()
							+ item.getDimens().getX()
							+ child.getDimens().getWidth(), child.getDimens()
							.getY()
							+ item.getDimens().getY()
							+ child.getDimens().getHeight());
				}
			}
			return requestFocus(direction, rect);
		}
		return false;
	}

	@Override
	public boolean requestFocus(OnKeyActionListener.Direction direction, RectF focused) {
		if (areaList != null) {
			for (int i = 0; i < areaList.size(); i++) {
				IArea area = areaList.get(i);
				if (area.hasFocusable()) {
					// With no focused rectangle, focus goes to the first focusable area in list
					// order.
					if (focused == null) {
						return area.requestFocus(direction, null);
					} else {
						// The area holding the rectangle's centre gets the first try, in its own
						// coordinates. If it cannot move focus, the search below looks at the
						// other areas.
						if (SkinMeasure.isInside(area.getDimens(),
								(int) focused.centerX(), (int) focused.centerY())) {
							RectF rect = new RectF(focused);
							rect.offset(-area.getDimens().getX(),
									-area.getDimens().getY());
							if (area.requestFocus(direction, rect)) {
								return true;
							} else {
								break;
							}
						}
					}
				}
			}
			// Only areas lying wholly past the focused edge are candidates. For DOWN, a bottom of
			// 79.6 floors to 79, so an area at y 80 qualifies. Each candidate and the current best
			// go to findShorterDirectionGrid, whose return becomes the new best.
			Grid result = null;
			for (int i = 0; i < areaList.size(); i++) {
				IArea area = areaList.get(i);
				if (area.hasFocusable()) {
					DimensData dimens = area.getDimens();
					switch (direction) {
					case UP:
						if (Math.ceil(focused.top) >= dimens.getY()
								+ dimens.getHeight()) {
							result = SkinMeasure.findShorterDirectionGrid(
									direction, focused, result, area);
						}
						// moving up also checks the left edge
					case LEFT:
						if (Math.ceil(focused.left) >= dimens.getX()
								+ dimens.getWidth()) {
							result = SkinMeasure.findShorterDirectionGrid(
									direction, focused, result, area);
						}
						break;
					case DOWN:
						if (Math.floor(focused.bottom) <= dimens.getY()) {
							result = SkinMeasure.findShorterDirectionGrid(
									direction, focused, result, area);
						}
						break;
					case RIGHT:
						if (Math.floor(focused.right) <= dimens.getX()) {
							result = SkinMeasure.findShorterDirectionGrid(
									direction, focused, result, area);
						}
						break;
					}
				}
			}
			if (result != null) {
				// The focused rectangle is shifted into the chosen area's coordinates before that
				// area is asked to take focus.
				RectF rect = new RectF(focused);
				rect.offset(-result.getDimens().getX(),
						-result.getDimens().getY());
				return result.requestFocus(direction, rect);
			}
		}
		return false;
	}

	public void updateArrowKey(boolean pageForwardable,
			boolean pageBackwardable, int areaAction) {
		// Every area gets the state, including the one that paged; areaAction carries that area's
		// type.
		for (IArea area : areaList) {
			area.updateArrowKey(pageForwardable, pageBackwardable, areaAction);
		}
	}
}
