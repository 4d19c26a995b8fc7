/*
 * Settings row with a title, summary, optional icon and divider, each looked up in its inflated
 * layout.
 */
package com.evnotec.util.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotec.inputmethod.base.R;

/**
 * 概括设置项ViewBuilder
*/
public class XPreferenceScreen extends XPreference {

	public XPreferenceScreen(Context context) {
		super(context);
	}

	public XPreferenceScreen(Context context, int titleId) {
		super(context, titleId);
	}

	public XPreferenceScreen(Context context, int titleId, int summaryId) {
		super(context, titleId, summaryId);
	}

	@Override
	protected View onBindView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.xpreference_screen, null);
		mTitle = (TextView) view.findViewById(R.id.preference_screen_title);
		mSummary = (TextView) view.findViewById(R.id.preference_screen_summary);
		return view;
	}

	public void setDividerVisibility(int visibility) {
		// Finds the divider in the row view on each call.
		getView().findViewById(R.id.preference_screen_divider).setVisibility(
				visibility);
	}

	/**
	 * The icon view keeps the layout's own state until this is called; a null drawable hides it.
	 */
	public void setIconViewContent(int iconid) {
		Drawable dr = mContext.getResources().getDrawable(iconid);
		ImageView iconImageView = (ImageView) getView().findViewById(R.id.preference_screen_icon);
		if (dr != null) {
			iconImageView.setImageDrawable(dr);
			iconImageView.setVisibility(View.VISIBLE);
		} else {
			iconImageView.setVisibility(View.GONE);
		}
	}
}
