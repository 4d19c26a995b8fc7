/*
 * Base flow for importing the device's contact names. startOptimize or startOptimizeWithDialog
 * asks ContactManager for names asynchronously with this object as listener. onContactQueryFinish
 * either passes non-empty results to optimizeContact or reports that there are none. Results are
 * reported by posting message codes to mHandler, which closes any open dialog and shows an alert
 * through IWindowDisplay; the end-of-optimization dialog is left to subclasses. mCancel, set by
 * cancel or by cancelling the progress dialog, suppresses further reporting, and helpers reduce
 * names to their Chinese characters without duplicates.
 */
package com.evnotec.inputmethod.process.contact;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.evnotec.contact.interfaces.ContactListener;
import com.evnotec.contact.manager.ContactManager;
import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.process.interfaces.IWindowDisplay;
import com.evnotec.util.DialogBuilder;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 联系人优化基类
 */
public abstract class ContactOptimizer implements ContactListener {

	protected static final String TAG = "ContactOptimizer";

	protected static final int MSG_OPTIMIZE_NO_CONTACT = 0;
	protected static final int MSG_OPTIMIZE_NO_CN_CONTACT = 1;

	protected static final int MSG_OPTIMIZE_END = 2;
	/** 提示框 */
	protected Dialog mDialog;
	protected Context mContext;
	protected IWindowDisplay mWindowDisplay;
	protected OnOptimizeListener mOptimizeListener;
	protected ContactManager mContactManager;
	protected boolean mCancel;
	protected String mTitle;

	/**
	 * Created with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that builds the optimizer; posting here moves dialog work onto that thread from the query
	 * callback.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops the message when cancelled or when there is no display, and closes the
			// progress dialog before showing the result.
			if (!mCancel && mWindowDisplay != null) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				switch (msg.what) {
				case MSG_OPTIMIZE_NO_CONTACT:
					mDialog = DialogBuilder.createAlertDialog(mContext, mTitle,
							mContext.getString(R.string.message_import_contacts_null));
					mWindowDisplay.showDialog(mContext, mDialog);
					break;
				case MSG_OPTIMIZE_NO_CN_CONTACT:
					mDialog = DialogBuilder.createAlertDialog(mContext, mTitle,
							mContext.getString(R.string.message_import_contacts_chinese_null));
					mWindowDisplay.showDialog(mContext, mDialog);
					break;
				case MSG_OPTIMIZE_END:
					showOptimizeEndDialog(msg);
					break;
				default:
					break;
				}
			}
		}
	};

	public ContactOptimizer(Context context, IWindowDisplay windowDisplay) {
		this.mContext = context;
		this.mWindowDisplay = windowDisplay;
		mContactManager = new ContactManager(context);
	}

	protected abstract void showOptimizeEndDialog(Message msg);

	/**
	 * 取消联系人优化
	 */
	public void cancel() {
		// Set before dismissing so messages already queued are ignored by mHandler and loops that
		// check the flag stop.
		mCancel = true;
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 获取需要上传的联系人内容
	 * 
	 * @param contactNames
	 *            联系人姓名
	 * @return 联系人内容
	 */
	protected ArrayList<String> getContactUploadContent(String[] contactNames) {
		// For example {"张三abc", "张三", "Tom"} filters to ["张三", "张三"], and removing duplicates
		// leaves ["张三"].
		return getDistinctName(removeNotChineseChar(contactNames));

	}

	/**
	 * 获取去重后的姓名
	 * 
	 * @param allContactName
	 *            联系人姓名列表
	 * @return 去重后的姓名列表
	 */
	protected ArrayList<String> getDistinctName(ArrayList<String> allContactName) {
		// Returns null, not an empty list, for null or empty input, so callers test for both.
		if (allContactName == null || allContactName.size() == 0) {
			return null;
		}
		ArrayList<String> names = new ArrayList<String>();
		// The HashSet drops duplicates but does not keep the original order.
		HashSet<String> set = new HashSet<String>(allContactName);
		names.addAll(set);
		return names;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.evnotec.contact.interfaces.ContactListener#onContactQueryFinish(java.lang.String
	 * [], boolean)
	 */
	@Override
	public void onContactQueryFinish(String[] contactNames, boolean isSucc) {
		// A query result that arrives after cancel is ignored.
		if (mCancel) {
			return;
		}
		// A null or empty result is reported as having no contacts.
		if (contactNames != null && contactNames.length != 0) {
			optimizeContact(contactNames);
		} else {
			mHandler.sendEmptyMessage(MSG_OPTIMIZE_NO_CONTACT);
		}
	}

	/**
	 * 联系人优化
	 * 
	 * @param contactNames
	 *            联系人姓名
	 */
	protected void optimizeContact(String[] contactNames) {
		ArrayList<String> contacts = getContactUploadContent(contactNames);
		// Only the case with no usable Chinese name is reported here; SmartContactOptimizer
		// replaces this method with its own import.
		if (contacts == null || contacts.size() == 0) {
			mHandler.sendEmptyMessage(MSG_OPTIMIZE_NO_CN_CONTACT);
		}
	}

	/**
	 * 去除联系人中的非中文字符
	 * 
	 * @param contactNames
	 *            联系人姓名
	 * @return 联系人内容
	 */
	protected ArrayList<String> removeNotChineseChar(String[] contactNames) {
		if (contactNames == null || contactNames.length == 0) {
			return null;
		}
		ArrayList<String> contactName = new ArrayList<String>();

		StringBuilder strBuild = new StringBuilder();
		for (String name : contactNames) {
			if (name != null) {
				// The builder is reused for every name, so it is emptied first.
				strBuild.delete(0, strBuild.length());
				for (int i = 0; i < name.length(); i++) {
					char cc = name.charAt(i);
					// Keeps only chars from 0x4e00 to 0x9fbb, the range this class treats as
					// Chinese.
					if (cc >= 0x4e00 && cc <= 0x9fbb) {
						strBuild.append(cc);
					}
				}
				// Names with no kept character are dropped; a name whose every char was kept is
				// added as the original string.
				if (strBuild.length() > 0) {
					if (name.length() != strBuild.length()) {
						contactName.add(strBuild.toString());
					} else {
						contactName.add(name);
					}
				}
			}
		}
		return contactName;
	}

	public void setOnOptimizeListener(OnOptimizeListener optimizeListener) {
		this.mOptimizeListener = optimizeListener;
	}

	/**
	 * 联系人优化
	 */
	public void startOptimize() {
		// Resets mCancel so an optimizer cancelled earlier can run again.
		mCancel = false;
		mContactManager.asyncQueryContactsName(this, false);
	}

	/**
	 * 联系人优化
	 */
	public void startOptimizeWithDialog(String title, String optimizeContactMsg) {
		mTitle = title;
		// Cancelling the progress dialog calls cancel, which stops the result dialog from showing.
		mDialog = DialogBuilder.createIndeterminateProgressDlg(mContext, title, optimizeContactMsg, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});
		if (mWindowDisplay != null) {
			mWindowDisplay.showDialog(mContext, mDialog);
		}
		// The dialog is shown before the query starts, so it stays up until mHandler dismisses it.
		startOptimize();
	}

	public interface OnOptimizeListener {

		void onOptimizeSuccess();
	}
}
