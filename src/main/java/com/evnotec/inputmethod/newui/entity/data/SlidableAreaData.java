/*
 * Extends an area with separate dimensions and styles for its fade-up and fade-down parts. After
 * the base area finishes loading, loadAll measures both fade dimension sets against the area's own
 * measured width and height. loadImage loads the two fade styles after the base images.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;

public class SlidableAreaData extends AreaData {
	private DimensData fadeUpDimens;
	private DimensData fadeDownDimens;
	private StyleData fadeUpStyle;
	private StyleData fadeDownStyle;
	
	/**
	 * Creates an empty dimension set on first use, so loadAll always has one to measure.
	 */
	public DimensData getFadeDownDimensData(){
		if(this.fadeDownDimens == null){
			this.fadeDownDimens = new DimensData();
		}
		return this.fadeDownDimens;
	}

	/**
	 * May return null; loadImage skips a missing fade style.
	 */
	public StyleData getFadeDownStyleData(){
		return this.fadeDownStyle;
	}

	public DimensData getFadeUpDimensData(){
		if(this.fadeUpDimens == null){
			this.fadeUpDimens = new DimensData();
		}
		return this.fadeUpDimens;
	}

	public StyleData getFadeUpStyleData(){
		return this.fadeUpStyle;
	}

	@Override
	public void loadAll(boolean preview, InputMode state, float previewRatio,
			float zoomRatio) {
		super.loadAll(preview, state, previewRatio, zoomRatio);

		styleFadeMeasure(getDimens().getWidth(), getDimens().getHeight(), getFadeUpDimensData(), previewRatio, zoomRatio);
		styleFadeMeasure(getDimens().getWidth(), getDimens().getHeight(), getFadeDownDimensData(), previewRatio, zoomRatio);
	}

	@Override
	public void loadImage(boolean preview) {
		super.loadImage(preview);
		
		if (this.fadeUpStyle != null) {
			this.fadeUpStyle.loadImageAndCalculateTextSize(preview);
		}
		
		if (this.fadeDownStyle != null) {
			this.fadeDownStyle.loadImageAndCalculateTextSize(preview);
		}
	}

	public void setFadeDownDimensData(DimensData data){
		this.fadeDownDimens = data;
	}

	public void setFadeDownStyleData(StyleData data){
		this.fadeDownStyle = data;
	}

	public void setFadeUpDimensData(DimensData data){
		this.fadeUpDimens = data;
	}

	public void setFadeUpStyleData(StyleData data){
		this.fadeUpStyle = data;
	}
	
	/**
	 * Measures in a fixed order: margins, width, height, padding. When measureWidth or
	 * measureHeight reports no usable value, the fade part takes the full parent width or height
	 * instead; width is scaled with previewRatio and height with zoomRatio.
	 */
	public void styleFadeMeasure(float parentWidth, float parentHeight, DimensData dimens,
			float previewRatio, float zoomRatio) {

		dimens.measureMargin(parentWidth, parentHeight, previewRatio, zoomRatio);

		boolean useable = dimens.measureWidth(parentWidth, previewRatio);
		if (!useable) {
			dimens.setWidth(parentWidth);
		}

		useable = dimens.measureHeight(parentHeight, zoomRatio);
		if (!useable) {
			dimens.setHeight(parentHeight);
		}

		dimens.measurePadding(parentWidth, parentHeight, previewRatio, zoomRatio);
	}
	
	@Override
	public SlidableAreaData clone() {
		return (SlidableAreaData) super.clone();
	}
}
