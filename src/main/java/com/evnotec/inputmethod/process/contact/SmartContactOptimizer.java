/*
 * Imports contact names as user words into the local keystroke engine. optimizeContact keeps the
 * Chinese characters of each name, adds results of two or more characters through
 * LocalKeystokeInput, saves the dictionary, and records the sync in Settings. The number of added
 * words and the number of names go into importCounts. showOptimizeEndDialog reads those counts
 * when MSG_OPTIMIZE_END reaches the handler and picks one of four messages.
 */
package com.evnotec.inputmethod.process.contact;

import android.content.Context;
import android.os.Message;

import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.LocalKeystokeInput;
import com.evnotec.inputmethod.process.interfaces.IWindowDisplay;
import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.util.DialogBuilder;

import java.util.ArrayList;

/**
 * 智能模式联系人优化
 * 
 */
public class SmartContactOptimizer extends ContactOptimizer {

	private LocalKeystokeInput keystokeInput;
	/**
	 * Index 0 holds words the engine accepted and index 1 the number of names queried; written in
	 * optimizeContact and read when the end message is handled.
	 */
	private int[] importCounts = new int[2];

	public SmartContactOptimizer(Context context, IWindowDisplay windowDisplay, LocalKeystokeInput localKeystokeInput) {
		super(context, windowDisplay);
		this.keystokeInput = localKeystokeInput;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.evnotec.inputmethod.process.contact.ContactOptimizer#optimizeContact(java.lang
	 * .String[])
	 */
	@Override
	protected void optimizeContact(String[] contactNames) {
		// The total includes null and non-Chinese names, so those count as not imported in the
		// final dialog.
		importCounts[1] = contactNames != null ? contactNames.length : 0;
		int importCount = 0;
		if (contactNames != null && keystokeInput != null) {
			ArrayList<String> contacts = new ArrayList<>();
			StringBuilder strBuild = new StringBuilder();
			for (String contactName : contactNames) {
				// Returning on cancel skips the save, the Settings update and the end message.
				if (mCancel) {
					return;
				}
				// The check comes before each name, so at most 2049 words are added before the
				// loop stops.
				if (importCount > 2048) {
					break;
				}
				strBuild.delete(0, strBuild.length());
				if (contactName != null) {
					for (int i = 0; i < contactName.length(); i++) {
						char cc = contactName.charAt(i);
						if (cc >= 0x4e00 && cc <= 0x9fbb) {
							strBuild.append(cc);
						}
					}
					// Single-character results are skipped; for example "A明" reduces to "明" and is
					// not imported.
					if (strBuild.length() > 1) {
						String chinese = strBuild.toString();
						// Only words the engine reports as added count toward importCount.
						if (keystokeInput.addUserWordToEngine(chinese.toCharArray(), 1)) {
							importCount++;
						}
						contacts.add(chinese);
					}
				}
			}
			// The dictionary is saved once after the loop, and then Settings records the import
			// and its time.
			keystokeInput.saveUserWordsToDictionary();
			Settings.setLocalContactsImportOrDel(false);
			Settings.setLastLocalSynContactTime(System.currentTimeMillis());
		} else {
			importCount = 0;
		}
		importCounts[0] = importCount;
		mHandler.sendEmptyMessage(MSG_OPTIMIZE_END);
	}

	@Override
	protected void showOptimizeEndDialog(Message msg) {

		// With 10 names and 7 added, the message shows 7 and 3; with 10 of 10 it shows the
		// all-successful text with 10; with 0 added and 0 names, no contacts; with 0 added of 5,
		// no Chinese contacts.
		if (importCounts[0] > 0) {
			if (importCounts[1] - importCounts[0] > 0) {
				// 有无效数据编辑提示框
				String msgTemp = mContext.getString(R.string.message_import_contacts_successful);
				String message = String.format(msgTemp, importCounts[0], importCounts[1] - importCounts[0]);
				mDialog = DialogBuilder.createAlertDialog(mContext, mContext.getString(R.string.setting_import_contacts), message);
				mWindowDisplay.showDialog(mContext, mDialog);
			} else {
				String msgTemp = mContext.getString(R.string.message_import_contacts_successful_all);
				String message = String.format(msgTemp, importCounts[1]);
				mDialog = DialogBuilder.createAlertDialog(mContext, mContext.getString(R.string.setting_import_contacts), message);
				mWindowDisplay.showDialog(mContext, mDialog);
			}
		} else if (importCounts[1] == 0) {
			mDialog = DialogBuilder.createAlertDialog(mContext, mContext.getString(R.string.setting_import_contacts),
					mContext.getString(R.string.message_import_contacts_null));
			mWindowDisplay.showDialog(mContext, mDialog);
		} else {
			mDialog = DialogBuilder.createAlertDialog(mContext, mContext.getString(R.string.setting_import_contacts),
					mContext.getString(R.string.message_import_contacts_chinese_null));
			mWindowDisplay.showDialog(mContext, mDialog);
		}
	}

}
