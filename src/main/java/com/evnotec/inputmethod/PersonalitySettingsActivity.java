/*
 * Builds the personalization settings screen as a column of preference rows and keeps each row in
 * step with the values stored in Settings. onCreate creates the rows and appends them to the
 * layout. onResume reloads every value, rebuilds the speech-engine list and fills in the row
 * summaries, so the rows must exist before it runs. A click on a row is routed by onClick either
 * to a single-choice dialog or to a checkbox toggle. Each dialog writes the tapped choice into a
 * field, and only the positive button copies that field into Settings and the row summary.
 */
package com.evnotec.inputmethod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.process.ImeServiceManager;
import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.speechrecognizer.RecognitionApp;
import com.evnotec.speechrecognizer.RecognitionUtils;
import com.evnotec.util.view.XPreferenceCheckBox;
import com.evnotec.util.view.XPreferenceScreen;

import java.util.List;

/**
 * 个性化设置界面
 */

public class PersonalitySettingsActivity extends Activity implements View.OnClickListener {
	/**
	 * Index into the vibration_entries array, holding the choice while the dialog is open; it is
	 * reloaded from Settings in onResume and when the dialog opens.
	 */
	private int vibrationType = 0;
	/**
	 * Records the skin type seen on the first onResume, so a later resume, such as returning from
	 * the skin screen, can tell whether it changed.
	 */
	private int lastSkinType = -1;                          // 初始皮肤 -1为未设置过
	private LinearLayout parentLayout;
	private XPreferenceScreen skinScreen;                   // 皮肤
	/**
	 * Duration in seconds, 1 to 5 when set from the dialog; holds the pending choice until it is
	 * confirmed.
	 */
	private int speechDuration;
	private XPreferenceScreen speechDurationScreen;         // 语音时长
	/**
	 * 1 means symbols are inserted and any other value means none; matches the dialog row index.
	 */
	private int speechSymbolType;
	/**
	 * One of 44, 50, 55, 60 or 65 when picked in the dialog.
	 */
	private int skinHeight = 44;                    // 皮肤默认高度
	private XPreferenceScreen speechSymbolScreen;           // 语音符号
	private XPreferenceScreen skinHeightScreen;             // 皮肤高度
	private XPreferenceCheckBox wordExplainCheckBox;        // 切字解释
	private XPreferenceCheckBox volumeSwitchCheckBox;           // 开启键盘音
	private XPreferenceScreen spaceSpeechScreen;                // 空格语音设置
	private XPreferenceCheckBox spaceShakeCheckBox;            // 空格震动设置
	private XPreferenceScreen vibrationScreen;              // 按键振动
	private XPreferenceScreen speechEngineScreen;           // 语音引擎
	/**
	 * Parallel to engineIds: entry 0 is the built-in engine and entries from 1 are installed
	 * recognizers; both arrays are rebuilt on every onResume.
	 */
	private String[] engineNames;
	private String[] engineIds;
	/**
	 * Current index into both engine arrays; -1 only while onResume is looking up the stored
	 * engine.
	 */
	private int engineIndex = -1;
	/**
	 * Long-press time in milliseconds as stored in Settings; the dialog produces 0, 500, 1000 or
	 * 2000.
	 */
	private long spaceSpeech;

	/**
	 * Maps one of the four space-speech labels to milliseconds, e.g. "标准开启" gives 1200; any
	 * unlisted label gives 0.
	 */
	public long choicePosition(String e) {
		switch (e) {
			case "关闭":
				return 0;
			case "快速开启":
				return 1000;
			case "标准开启":
				return 1200;
			case "较慢开启":
				return 2000;
		}
		return 0;
	}

	/**
	 * Matches the clicked view by identity against each row's root view; checkbox rows flip their
	 * own state here before it is stored.
	 */
	@Override
	public void onClick(View v) {
		if (v == skinScreen.getView()) {
			startActivity(new Intent(this, SkinSettingsActivity.class));
		} else if (v == speechDurationScreen.getView()) {
			showSpeechDurationDialog();
		} else if (v == speechSymbolScreen.getView()) {
			showSymbolTypeDialog();
		} else if (v == skinHeightScreen.getView()) {
			showSkinHeightDialog();
		} else if (v == wordExplainCheckBox.getView()) {
			boolean b = !wordExplainCheckBox.isChecked();
			wordExplainCheckBox.setChecked(b);
			saveVolumeSwitch(b);
		} else if (v == volumeSwitchCheckBox.getView()) {
			// Besides storing the value, the new state is pushed to the running talkback manager
			// so it takes effect at once.
			boolean b = !volumeSwitchCheckBox.isChecked();
			volumeSwitchCheckBox.setChecked(b);
			applyVolumeSwitch(b);
		} else if (v == speechEngineScreen.getView()) {
			showSpeechEngineDialog();
		} else if (v == spaceSpeechScreen.getView()) {
			showSpaceSpeechDialog();
		} else if (v == spaceShakeCheckBox.getView()) {
			boolean b = !spaceShakeCheckBox.isChecked();
			spaceShakeCheckBox.setChecked(b);
			saveSpaceShakeSwitch(b);
		} else if (v == vibrationScreen.getView()) {
			showVibrationDialog();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evnotec_input_settings);
		setTitle(R.string.personality_settings);
		parentLayout = findViewById(R.id.id_input_parent);

		skinScreen = new XPreferenceScreen(this, R.string.settings_skin);
		skinScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		skinScreen.setTitleColor(resolveColor(R.color.main_text_color));
		skinScreen.setOnClickListener(this);
		skinScreen.setDividerVisibility(View.VISIBLE);
		skinScreen.getView().requestFocus(View.FOCUS_DOWN);
		skinScreen.getView().setFocusable(true);
		parentLayout.addView(skinScreen.getView());

		speechDurationScreen = new XPreferenceScreen(this, R.string.speech_duration);
		speechDurationScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		speechDurationScreen.setTitleColor(resolveColor(R.color.main_text_color));
		speechDurationScreen.setOnClickListener(this);
		speechDurationScreen.setDividerVisibility(View.VISIBLE);
		speechDurationScreen.getView().requestFocus(View.FOCUS_DOWN);
		speechDurationScreen.getView().setFocusable(true);
		parentLayout.addView(speechDurationScreen.getView());


		speechSymbolScreen = new XPreferenceScreen(this, R.string.speech_symbol_settings);
		speechSymbolScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		speechSymbolScreen.setTitleColor(resolveColor(R.color.main_text_color));
		speechSymbolScreen.setOnClickListener(this);
		speechSymbolScreen.setDividerVisibility(View.VISIBLE);
		speechSymbolScreen.getView().requestFocus(View.FOCUS_DOWN);
		speechSymbolScreen.getView().setFocusable(true);
		parentLayout.addView(speechSymbolScreen.getView());

		skinHeightScreen = new XPreferenceScreen(this, R.string.skin_height_settings);
		skinHeightScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		skinHeightScreen.setTitleColor(resolveColor(R.color.main_text_color));
		skinHeightScreen.setOnClickListener(this);
		skinHeightScreen.setDividerVisibility(View.VISIBLE);
		skinHeightScreen.getView().requestFocus(View.FOCUS_DOWN);
		skinHeightScreen.getView().setFocusable(true);
		parentLayout.addView(skinHeightScreen.getView());


		wordExplainCheckBox = new XPreferenceCheckBox(this, R.string.word_explain_setting);
		wordExplainCheckBox.setBackgroundResource(R.drawable.tab_xpreference_bg);
		wordExplainCheckBox.setTitleColor(resolveColor(R.color.main_text_color));
		wordExplainCheckBox.setOnClickListener(this);
		wordExplainCheckBox.setDividerVisibility(View.VISIBLE);
		wordExplainCheckBox.getView().requestFocus(View.FOCUS_DOWN);
		wordExplainCheckBox.getView().setFocusable(true);


		volumeSwitchCheckBox = new XPreferenceCheckBox(this, R.string.key_volume_switch_setting);
		volumeSwitchCheckBox.setBackgroundResource(R.drawable.tab_xpreference_bg);
		volumeSwitchCheckBox.setTitleColor(resolveColor(R.color.main_text_color));
		volumeSwitchCheckBox.setOnClickListener(this);
		volumeSwitchCheckBox.setDividerVisibility(View.VISIBLE);
		volumeSwitchCheckBox.getView().requestFocus(View.FOCUS_DOWN);
		volumeSwitchCheckBox.getView().setFocusable(true);
		parentLayout.addView(volumeSwitchCheckBox.getView());


		vibrationScreen = new XPreferenceScreen(this, R.string.title_key_vibration);
		vibrationScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		vibrationScreen.setTitleColor(resolveColor(R.color.main_text_color));
		vibrationScreen.setOnClickListener(this);
		vibrationScreen.setDividerVisibility(View.VISIBLE);
		vibrationScreen.getView().requestFocus(View.FOCUS_DOWN);
		vibrationScreen.getView().setFocusable(true);
		parentLayout.addView(vibrationScreen.getView());

		spaceShakeCheckBox = new XPreferenceCheckBox(this, R.string.key_space_shake_switch_setting);
		spaceShakeCheckBox.setBackgroundResource(R.drawable.tab_xpreference_bg);
		spaceShakeCheckBox.setTitleColor(resolveColor(R.color.main_text_color));
		spaceShakeCheckBox.setOnClickListener(this);
		spaceShakeCheckBox.setDividerVisibility(View.VISIBLE);
		spaceShakeCheckBox.getView().requestFocus(View.FOCUS_DOWN);
		spaceShakeCheckBox.getView().setFocusable(true);
		parentLayout.addView(spaceShakeCheckBox.getView());


		speechEngineScreen = new XPreferenceScreen(this, R.string.change_speach);
		speechEngineScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		speechEngineScreen.setTitleColor(resolveColor(R.color.main_text_color));
		speechEngineScreen.setOnClickListener(this);
		speechEngineScreen.setDividerVisibility(View.VISIBLE);
		speechEngineScreen.getView().requestFocus(View.FOCUS_DOWN);
		speechEngineScreen.getView().setFocusable(true);
		parentLayout.addView(speechEngineScreen.getView());


		spaceSpeechScreen = new XPreferenceScreen(this, R.string.space_speech_setting);
		spaceSpeechScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		spaceSpeechScreen.setTitleColor(resolveColor(R.color.main_text_color));
		spaceSpeechScreen.setOnClickListener(this);
		spaceSpeechScreen.setDividerVisibility(View.VISIBLE);
		spaceSpeechScreen.getView().requestFocus(View.FOCUS_DOWN);
		spaceSpeechScreen.getView().setFocusable(true);
		parentLayout.addView(spaceSpeechScreen.getView());
	}

	@Override
	@SuppressLint("StringFormatMatches")
	protected void onResume() {
		// The engine list is rebuilt first because the engine lookup below indexes into the new
		// arrays, and recognizers installed since the last visit are picked up.
		super.onResume();
		loadRecognitionEngines();
		int skinType = Settings.getSkinType();   // 当前皮肤类型
		// The first resume only records the type. Any later resume with a different type offers a
		// restart.
		if (lastSkinType == -1) {
			lastSkinType = skinType;
		} else {
			if (lastSkinType != skinType) {
				showRestartDialog();         // 如果皮肤改变则提示重启应用
			}
		}
		// Skin types other than 0 and 1 leave the summary as it was.
		if (skinType == 0) {
			skinScreen.setSummary(getResources().getString(R.string.skin_default));
		} else if (skinType == 1) {
			skinScreen.setSummary(getResources().getString(R.string.skin_normal));
		}
		speechDuration = Settings.getSpeechDuration();
		speechDurationScreen.setSummary(getString(R.string.template_speech_duration, speechDuration));
		speechSymbolType = Settings.getSpeechSymbolType();
		if (speechSymbolType == 1) {
			speechSymbolScreen.setSummary(R.string.symbol_type_need);
		} else {
			speechSymbolScreen.setSummary(R.string.symbol_type_none);
		}

		String speechEngine = Settings.getSpeechEngine();
		// Reset so that an index from an earlier resume is not kept when the stored engine is no
		// longer listed.
		engineIndex = -1;
		for (int i = 0; i < engineIds.length; i++) {
			if (speechEngine.equals(engineIds[i])) {
				engineIndex = i;
				speechEngineScreen.setSummary(engineNames[engineIndex]);
				break;
			}
		}
		// No match, for example when the stored package is gone, shows entry 0, the built-in
		// engine, without rewriting the stored setting.
		if (engineIndex == -1) {
			engineIndex = 0;
			speechEngineScreen.setSummary(engineNames[engineIndex]);
		}
		vibrationType = Settings.getVibrationType();
		// The stored vibration type is used directly as an index, so it must lie within the bounds
		// of vibration_entries.
		vibrationScreen.setSummary(getVibrationEntries()[vibrationType]);
		skinHeight = Settings.getSkinHegiht();
		skinHeightScreen.setSummary("" + skinHeight);
		wordExplainCheckBox.setChecked(Settings.getWorkExplainSwitch());
		volumeSwitchCheckBox.setChecked(Settings.getVolumeSwitch());
		spaceShakeCheckBox.setChecked(Settings.getSpaceShakeSwitch());
		spaceSpeech = Settings.getSpaceSpeach();
		// The stored milliseconds go through choiceContent, e.g. 1000 becomes "标准开启".
		spaceSpeechScreen.setSummary(choiceContent((int) spaceSpeech));
	}

	/**
	 * Reloads spaceSpeech from Settings when the dialog opens, so a value picked and then
	 * cancelled earlier is not shown as the stored one.
	 */
	private void showSpaceSpeechDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String[] dialogItems = new String[]{"关闭", "快速开启", "标准开启", "较慢开启"};
		spaceSpeech = Settings.getSpaceSpeach();

		DialogInterface.OnClickListener ocListener = new DialogInterface.OnClickListener() {
			@SuppressLint("StringFormatMatches")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// -1 is DialogInterface.BUTTON_POSITIVE. Cancel, -2, skips the save and only
				// dismisses.
				if (which == -1) {
					// 点击确定更新设置
					Settings.setSpaceSpeach(spaceSpeech);
					spaceSpeechScreen.setSummary("" + choiceContent((int) spaceSpeech));
					// Also sets the long-press threshold used by Key, so the keyboard uses the new
					// time without reloading settings.
					Key.MILLI_LONG_PRESS = spaceSpeech;
				}
				dialog.dismiss();
			}
		};

		// choicetype turns stored milliseconds back into a row, e.g. 2000 gives row 3; unknown
		// values preselect row 0. Taps map row 0→0, 1→500, 2→1000 and 3→2000 ms.
		builder.setTitle(R.string.space_speech_setting).setSingleChoiceItems(dialogItems, choicetype((int) spaceSpeech), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (i == 0) {
					spaceSpeech = 0;
				} else if (i == 1) {
					spaceSpeech = 500;
				} else if (i == 2) {
					spaceSpeech = 1000;
				} else if (i == 3) {
					spaceSpeech = 2000;
				}
			}
		}).setNegativeButton(R.string.cancel, ocListener).setPositiveButton(R.string.sure, ocListener).show();

	}

	/**
	 * Taps change engineIndex straight away, so savedIndex keeps the index from when the dialog
	 * opened and cancel restores it. Confirm stores the package id at the chosen index.
	 */
	private void showSpeechEngineDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final int savedIndex = engineIndex;
		DialogInterface.OnClickListener ocListener = (dialog, which) -> {
			if (which == -1) {
				// 点击确定更新设置
				Settings.setSpeechEngine(engineIds[engineIndex]);
				speechEngineScreen.setSummary(engineNames[engineIndex]);
			} else {
				engineIndex = savedIndex;
			}
			dialog.dismiss();
		};

		builder.setTitle(R.string.speech_settings)
				.setSingleChoiceItems(engineNames, engineIndex, (dialogInterface, i) -> engineIndex = i)
				.setNegativeButton(R.string.cancel, ocListener)
				.setPositiveButton(R.string.sure, ocListener).show();

	}

	/**
	 * Rows stand for 1 to 5 seconds. The stored value minus one preselects a row (3 seconds gives
	 * row 2), and tapping row i sets i + 1 seconds. Confirming without a tap stores whatever
	 * speechDuration already holds.
	 */
	private void showSpeechDurationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String[] dialogItems = new String[]{"1秒", "2秒", "3秒", "4秒", "5秒"};

		DialogInterface.OnClickListener ocListener = new DialogInterface.OnClickListener() {
			@SuppressLint("StringFormatMatches")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == -1) {
					// 点击确定更新设置
					Settings.setSpeechDuration(speechDuration);
					speechDurationScreen.setSummary(getString(R.string.template_speech_duration, speechDuration));
				}
				dialog.dismiss();
			}
		};

		builder.setTitle(R.string.speech_duration).setSingleChoiceItems(dialogItems, Settings.getSpeechDuration() - 1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				speechDuration = i + 1;
			}
		}).setNegativeButton(R.string.cancel, ocListener).setPositiveButton(R.string.sure, ocListener).show();

	}

	/**
	 * The row index is the stored value itself: row 0 is no symbols, row 1 is with symbols.
	 */
	private void showSymbolTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String[] dialogItems = new String[]{"无符号", "有符号"};

		DialogInterface.OnClickListener ocListener = new DialogInterface.OnClickListener() {
			@SuppressLint("StringFormatMatches")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == -1) {
					// 点击确定更新设置
					Settings.setSpeechSymbolType(speechSymbolType);
					if (speechSymbolType == 1) {
						speechSymbolScreen.setSummary(R.string.symbol_type_need);
					} else {
						speechSymbolScreen.setSummary(R.string.symbol_type_none);
					}
				}
				dialog.dismiss();
			}
		};

		builder.setTitle(R.string.speech_symbol_settings).setSingleChoiceItems(dialogItems, Settings.getSpeechSymbolType(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				speechSymbolType = i;
			}
		}).setNegativeButton(R.string.cancel, ocListener).setPositiveButton(R.string.sure, ocListener).show();

	}

	/**
	 * Confirming stores the index, updates the summary and pushes the type to the talkback manager
	 * so vibration changes at once.
	 */
	private void showVibrationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] entries = getVibrationEntries();
		// Reloaded so that the preselected row and a confirm without a tap both use the stored
		// type, not a choice that was cancelled.
		vibrationType = Settings.getVibrationType();

		DialogInterface.OnClickListener ocListener = new DialogInterface.OnClickListener() {
			@SuppressLint("StringFormatMatches")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == -1) {
					// 点击确定更新设置
					Settings.setVibrationType(vibrationType);
					vibrationScreen.setSummary(entries[vibrationType]);
					ImeServiceManager.getInstance().getTalkbackManager().setVibrationType(vibrationType);

				}
				dialog.dismiss();
			}
		};

		builder.setTitle(R.string.title_key_vibration).setSingleChoiceItems(entries, vibrationType, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				vibrationType = i;
			}
		}).setNegativeButton(R.string.cancel, ocListener).setPositiveButton(R.string.sure, ocListener).show();

	}

	/**
	 * Reads the string array from resources on each call; the vibration type stored in Settings is
	 * an index into it.
	 */
	private String[] getVibrationEntries() {
		return getResources().getStringArray(R.array.vibration_entries);
	}

	private void saveSpaceShakeSwitch(boolean b) {
		Settings.setSpaceShakeSwitch(b);
	}

	/**
	 * Tapping a row parses its label into the height, e.g. "55" gives 55. A confirmed change is
	 * stored and then offers the restart dialog.
	 */
	private void showSkinHeightDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final String[] dialogItems = new String[]{"44", "50", "55", "60", "65"};

		DialogInterface.OnClickListener ocListener = new DialogInterface.OnClickListener() {
			@SuppressLint("StringFormatMatches")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == -1) {
					// 点击确定更新设置
					Settings.setSkinHegiht(skinHeight);
					skinHeightScreen.setSummary("" + skinHeight);
					showRestartDialog();

				}
				dialog.dismiss();
			}
		};

		// skinHeight is an int, so the int overload of choicePosition is the one called; a height
		// not in the list preselects row 0.
		builder.setTitle(R.string.skin_height_settings).setSingleChoiceItems(dialogItems, choicePosition(skinHeight), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				skinHeight = Integer.parseInt(dialogItems[i]);
			}
		}).setNegativeButton(R.string.cancel, ocListener).setPositiveButton(R.string.sure, ocListener).show();

	}

	/**
	 * Builds both arrays with one more slot than there are services. Slot 0 is the fixed built-in
	 * engine, and service i goes to slot i + 1, named by its app name or by its service name when
	 * that is empty. With two services both arrays have length 3. Ids are package names, which
	 * Settings stores.
	 */
	private void loadRecognitionEngines() {
		List<RecognitionApp> recognitionServices = RecognitionUtils.getSupportedRecognitionService(getPackageManager());
		engineNames = new String[recognitionServices.size() + 1];
		engineIds = new String[recognitionServices.size() + 1];

		engineNames[0] = "内置讯飞语音输入";
		engineIds[0] = "iflytek";

		for (int i = 0; i < recognitionServices.size(); i++) {
			RecognitionApp recognitionApp = recognitionServices.get(i);
			if (TextUtils.isEmpty(recognitionApp.getAppName())) {
				engineNames[i + 1] = recognitionApp.getServiceName();
			} else {
				engineNames[i + 1] = recognitionApp.getAppName().toString();
			}
			engineIds[i + 1] = recognitionApp.getPackageName();
		}

	}

	private void saveVolumeSwitch(boolean b) {
		Settings.setVolumeSwitch(b);
	}

	/**
	 * Uses a custom layout whose two text views act as the buttons; cancel only dismisses.
	 */
	private void showRestartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View restartView = View.inflate(this, R.layout.dialog_restart_app, null);
		builder.setView(restartView);
		final AlertDialog dialog = builder.create();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.tv_restart_sure) {
					// 点击确定结束所有界面并结束进程以重启应用
					ActivityUtils.finishAll();
					// After every activity is finished, the current process is ended, so the next
					// launch starts a new process.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				dialog.dismiss();
			}
		};
		restartView.findViewById(R.id.tv_restart_sure).setOnClickListener(listener);
		restartView.findViewById(R.id.tv_restart_canccel).setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * Stores the switch and applies it to the live talkback manager.
	 */
	private void applyVolumeSwitch(boolean b) {
		Settings.setVolumeSwitch(b);
		ImeServiceManager.getInstance().getTalkbackManager().setAudioEnabled(b);
	}

	private int resolveColor(int colorId) {
		return getResources().getColor(colorId);
	}

	/**
	 * Accepts either a row index (0 to 3) or milliseconds (0, 500, 1000, 2000): both 2 and 1000
	 * give "标准开启". Any other value gives "关闭".
	 */
	public String choiceContent(int a) {
		switch (a) {
			case 0:
				return "关闭";
			case 1:
			case 500:
				return "快速开启";
			case 3:
			case 2000:
				return "较慢开启";
			case 2:
			case 1000:
				return "标准开启";
		}
		return "关闭";
	}

	/**
	 * Maps a height to its dialog row, e.g. 60 gives row 3.
	 */
	public int choicePosition(int a) {
		switch (a) {
			case 44:
				return 0;
			case 50:
				return 1;
			case 55:
				return 2;
			case 60:
				return 3;
			case 65:
				return 4;
		}
		return 0;
	}

	/**
	 * Inverse of the tap mapping in the space-speech dialog: 0, 500, 1000 and 2000 ms give rows 0
	 * to 3.
	 */
	public int choicetype(int a) {
		switch (a) {
			case 0:
				return 0;
			case 500:
				return 1;
			case 1000:
				return 2;
			case 2000:
				return 3;
		}
		return 0;
	}
}
