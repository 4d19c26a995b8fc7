/*
 * Shows a progress dialog with a custom layout holding a frame animation and a message. The
 * constructor only stores its arguments. onCreate inflates the layout, finds both views and starts
 * the animation, so the views exist only once the dialog is first shown.
 */
package com.evnotec.util.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotec.inputmethod.lib.R;

/**
 * 自定义进度条对话框
 */
public class CustomProgressDialog extends ProgressDialog {

	private Context context;

	private String message;

	/**
	 * Must name a frame-animation drawable, since startLoading casts the resulting background to
	 * AnimationDrawable.
	 */
	private int backgroundResId;

	private TextView messageView;

	private ImageView iconView;

	private AnimationDrawable animation;

	private int counter = 0;

	/**
	 * @param context
	 * @param message
	 * @param backgroundResId
	 */
	public CustomProgressDialog(Context context, String message,
			int backgroundResId) {
		super(context);
		this.context = context;
		this.message = message;
		this.backgroundResId = backgroundResId;
		this.setCanceledOnTouchOutside(true);
	}

	private void initViews() {
		setContentView(R.layout.progress_dialog);
		messageView = (TextView) findViewById(R.id.loadingTv);
		iconView = (ImageView) findViewById(R.id.loadingIv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		startLoading();
	}

	/**
	 * Call only after the dialog is shown: before onCreate runs, messageView is still null.
	 */
	public void setContent(String message) {
		messageView.setText(message);
	}

	private void startLoading() {
		iconView.setBackgroundResource(backgroundResId);
		animation = (AnimationDrawable) iconView.getBackground();
		iconView.post(new Runnable() {
			@Override
			public void run() {
				animation.start();
			}
		});
		messageView.setText(message);
	}

}
