/*
 * Settings row with a title, summary and check box, whose checked state is mirrored in a field.
 */
package com.evnotec.util.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evnotec.inputmethod.base.R;

/**
 * 勾选框设置项ViewBuilder
*/
public final class XPreferenceCheckBox extends XPreference {

	protected CheckBox mCheckBox;

	/**
	 * Left without an initializer because onBindView sets it during the superclass constructor,
	 * and an initializer would run afterwards.
	 */
	private boolean checked;

	public XPreferenceCheckBox(Context context) {
		super(context);
	}

	public XPreferenceCheckBox(Context context, int titleId) {
		super(context, titleId);
	}

	public XPreferenceCheckBox(Context context, int titleId, int summaryId) {
		super(context, titleId, summaryId);
	}

	public XPreferenceCheckBox(Context context, String key, int titleId,
			int summaryId) {
		super(context, key, titleId, summaryId);
	}

	/**
	 * Returns the value last stored by setChecked or onBindView, not the CheckBox widget's own
	 * state.
	 */
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected View onBindView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.xpreference_checkbox, null);
		mTitle = (TextView) view.findViewById(R.id.preference_checkbox_title);
		mSummary = (TextView) view
				.findViewById(R.id.preference_checkbox_summary);
		mCheckBox = (CheckBox) view
				.findViewById(R.id.preference_checkbox_checkbox);
		// Every new row starts unchecked, widget and field alike.
		mCheckBox.setChecked(false);
		checked = false;
		return view;
	}

	public void setCheckBoxResource(int resid) {
		mCheckBox.setButtonDrawable(resid);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		mCheckBox.setChecked(checked);
	}

	public void setDividerVisibility(int visibility) {
		getView().findViewById(R.id.preference_checkbox_divider).setVisibility(
				visibility);
	}

	@Override
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		// The check box is enabled along with the row, since the parent only changes the row view.
		mCheckBox.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
