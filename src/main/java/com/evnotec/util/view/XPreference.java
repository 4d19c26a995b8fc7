/*
 * Base for settings rows built in code. Every constructor runs initView, which calls the
 * subclass's onBindView to inflate a layout and assign mTitle and, where the row has one,
 * mSummary. Title and summary are applied only after that. Because onBindView runs inside this
 * constructor, subclass fields it sets must not have initializers, which would run later and
 * overwrite them. Clicks reach an OnXPreferenceClickListener together with the row's key.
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
public abstract class XPreference {
	protected Context mContext;

	protected OnXPreferenceClickListener mXPClickListener;

	protected TextView mTitle;

	protected TextView mSummary;

	protected View mView;

	protected View.OnClickListener mClickListener;

	protected String mKey;

	protected boolean mEnabled = true;

	public XPreference(Context context) {
		mContext = context;
		initView(context);
	}

	public XPreference(Context context, int titleId) {
		mContext = context;
		initView(context);
		setTitle(titleId);
	}

	public XPreference(Context context, int titleId, int summaryId) {
		mContext = context;
		initView(context);
		setTitle(titleId);
		setSummary(summaryId);
	}

	public XPreference(Context context, String key, int titleId, int summaryId) {
		mContext = context;
		mKey = key;
		initView(context);
		setTitle(titleId);
		setSummary(summaryId);
	}

	private LayoutInflater createInflater(Context context) {
		return LayoutInflater.from(context);
	}

	public String getKey() {
		return mKey;
	}

	public String getSummary() {
		// Needs mSummary, which exists only for subclasses that assign it in onBindView.
		return mSummary.getText().toString();
	}

	public String getTitle() {
		return mTitle.getText().toString();
	}

	public View getView() {
		return mView;
	}

	private void initView(Context context) {
		mView = onBindView(createInflater(context));
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	protected abstract View onBindView(LayoutInflater inflater);

	public void setBackgroundResource(int resid) {
		mView.setBackgroundResource(resid);
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		mView.setEnabled(enabled);
	}

	public void setKey(String key) {
		mKey = key;
	}

	public void setKey(int keyId) {
		// Resolves the string resource at call time.
		mKey = mContext.getString(keyId);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mView.setOnClickListener(listener);
	}

	/**
	 * Replaces any listener from setOnClickListener, since both set the view's single click
	 * listener.
	 */
	public void setOnXPreferenceClickListener(OnXPreferenceClickListener listener) {
		mXPClickListener = listener;
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mKey is read at click time, so a later setKey is seen by the listener.
				mXPClickListener.onClick(XPreference.this, mKey);
			}
		});
	}

	public void setSummary(int summaryId) {
		// An id of 0 or below hides the summary instead of looking up a resource.
		if (summaryId > 0) {
			mSummary.setText(summaryId);
			mSummary.setVisibility(View.VISIBLE);
		} else {
			mSummary.setVisibility(View.GONE);
		}
	}

	public void setSummary(String summary) {
		mSummary.setText(summary);
		mSummary.setVisibility(View.VISIBLE);
	}

	public void setSummaryColor(int color) {
		mSummary.setTextColor(color);
	}

	public void setSummaryVisibility(int visibility) {
		mSummary.setVisibility(visibility);
	}

	public void setTitle(int titleId) {
		mTitle.setText(titleId);
		// Setting the title by id also forces it white; setTitle(String) keeps the current color.
		mTitle.setTextColor(mContext.getResources().getColor(R.color.white));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleColor(int color) {
		mTitle.setTextColor(color);
	}

	/**
	 * 按键鼠标点击事件
	*/
	public interface OnXPreferenceClickListener {
		void onClick(XPreference preference, String key);
	}
}
