/*
 * Section header row that shows only a title; it assigns no summary view, so the summary methods
 * do not apply to it.
 */
package com.evnotec.util.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnotec.inputmethod.base.R;

/**
 * 概括设置项ViewBuilder
 */
public class XPreferenceCategory extends XPreference {
	public XPreferenceCategory(Context context) {
		super(context);
	}

	public XPreferenceCategory(Context context, int titleId) {
		super(context, titleId);
		setTitleColor(context.getResources().getColor(R.color.white));
	}

	@Override
	protected View onBindView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.xpreference_category, null);
		mTitle = (TextView) view.findViewById(R.id.preference_category_title);
		// The header ignores taps until a click listener is set, which makes the view clickable
		// again.
		view.setClickable(false);
		return view;
	}
}
