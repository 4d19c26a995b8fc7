/*
 * Main settings screen. onCreate builds a column of preference rows; clicks open sub-screens or
 * flip check boxes; onResume loads stored values into the rows and onPause writes the prediction
 * and shuangpin choices back. The user-center row first fetches user info behind a loading dialog,
 * then opens the user center or a login fragment depending on the response code. The activity also
 * listens for update-check results: a newer version code shows an update dialog, and a downloaded
 * package is installed only when its package name and signatures match this app.
 */
package com.evnotec.inputmethod;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.netease.httpmodule.http.entity.OperationInfo;
import com.netease.httpmodule.http.interfaces.DownloadProgressListener;
import com.netease.httpmodule.http.interfaces.OnOperationResultListener;
import com.netease.httpmodule.http.repository.UserRepository;
import com.evnotec.inputmethod.http.HttpManager;
import com.evnotec.inputmethod.http.entity.UpdateInfo;
import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.util.DialogBuilder;
import com.evnotec.util.PackageUtils;
import com.evnotec.util.log.Logging;
import com.evnotec.util.system.SDCardHelper;
import com.evnotec.util.view.XPreferenceCheckBox;
import com.evnotec.util.view.XPreferenceScreen;

import net.evnotec.inputmethod.ui.AboutActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class EvnotecSettingsActivity extends AppCompatActivity implements View.OnClickListener, OnOperationResultListener {
	
	private XPreferenceScreen inputSettingsScreen;
	private XPreferenceScreen personalityScreen;
	private XPreferenceScreen userDictScreen;
	private XPreferenceCheckBox shuangpinCheckBox;
	private XPreferenceCheckBox predictionCheckBox;
	private XPreferenceScreen userCenterScreen;
	private XPreferenceScreen aboutScreen;
	private XPreferenceCheckBox debugCheckBox;
	private LinearLayout container;
	private UpdateInfo updateInfo;
	private HttpManager httpManager;
	private UIHandler uiHandler;

	/**
	 * One dialog helper shared by the user-center request and onPause; onPause dismisses it so it
	 * does not stay up after the screen stops being in front.
	 */
	private final LoadingDialog loadingDialog= new LoadingDialog();
	
	/**
	 * 打开“用户词库”界面
	 */
	private void openUserDict() {
		Intent i = new Intent(this, UserDictSettingsActivity.class);
		startActivity(i);
	}
	
	@Override
	public void onClick(View v) {
		// Check-box rows only flip their visible state here; prediction and shuangpin are written
		// to Settings in onPause.
		if (v == predictionCheckBox.getView()) {
			predictionCheckBox.setChecked(!predictionCheckBox.isChecked());
		} else if (v == inputSettingsScreen.getView()) {
			openInputSettings();
		} else if (v == userDictScreen.getView()) {
			openUserDict();
		} else if (v == aboutScreen.getView()) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (v == shuangpinCheckBox.getView()) {
			shuangpinCheckBox.setChecked(!shuangpinCheckBox.isChecked());
		} else if (v == personalityScreen.getView()) {
			startActivity(new Intent(this, PersonalitySettingsActivity.class));
		} else if (v == userCenterScreen.getView()) {
			loadingDialog.create(this).show();
			// The callback dismisses the dialog before branching: code 0 passes the returned user
			// data to the user center, 403 shows the login fragment, and any other code only
			// closes the dialog.
			new UserRepository().getUserInfo(response -> {
				loadingDialog.dismissDialog();
				if (response.getCode() == 0) {
					startActivity(UserCenterActivity.intentFor(this, response.getData()));
				} else if (response.getCode() == 403) {
					LoginFragment.create().show(getFragmentManager(), "");
				}
			});
		} else if (v == debugCheckBox.getView()) {
			debugCheckBox.setChecked(!debugCheckBox.isChecked());
			Logging.setDebugLogging(debugCheckBox.isChecked());
		}
	}

	/**
	 * 加载子视图
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.evnotec_input_settings);
		this.setTitle(R.string.setting_title);
		container = (LinearLayout) this.findViewById(R.id.id_input_parent);
		// 文字输入
		inputSettingsScreen = new XPreferenceScreen(this, R.string.settings_input_title);
		inputSettingsScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		inputSettingsScreen.setTitleColor(resolveColor(R.color.main_text_color));
        inputSettingsScreen.setOnClickListener(this);
        inputSettingsScreen.setDividerVisibility(View.VISIBLE);
		inputSettingsScreen.getView().requestFocus(View.FOCUS_DOWN);
		inputSettingsScreen.getView().setFocusable(true);
		container.addView(inputSettingsScreen.getView());
		// 个性化设置
		personalityScreen = new XPreferenceScreen(this, R.string.personality_settings);
		personalityScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		personalityScreen.setTitleColor(resolveColor(R.color.main_text_color));
        personalityScreen.setOnClickListener(this);
        personalityScreen.setSummaryVisibility(View.GONE);
        personalityScreen.setDividerVisibility(View.VISIBLE);
		personalityScreen.getView().requestFocus(View.FOCUS_DOWN);
		personalityScreen.getView().setFocusable(true);
        container.addView(personalityScreen.getView());
		// 用户中心
		userCenterScreen = new XPreferenceScreen(this, R.string.setting_user_center);
		userCenterScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		userCenterScreen.setTitleColor(resolveColor(R.color.main_text_color));
        userCenterScreen.setOnClickListener(this);
        userCenterScreen.setDividerVisibility(View.VISIBLE);
        userCenterScreen.setSummaryVisibility(View.GONE);
        userCenterScreen.getView().setFocusable(true);
 		container.addView(userCenterScreen.getView());
		// 用户词库
		userDictScreen = new XPreferenceScreen(this, R.string.setting_dict_title);
		userDictScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		userDictScreen.setTitleColor(resolveColor(R.color.main_text_color));
		userDictScreen.setOnClickListener(this);
		userDictScreen.setDividerVisibility(View.VISIBLE);
        userDictScreen.setSummaryVisibility(View.GONE);
        userDictScreen.getView().setFocusable(true);
		container.addView(userDictScreen.getView());
		// 双拼
		shuangpinCheckBox = new XPreferenceCheckBox(this, R.string.setting_shuangping_title);
		shuangpinCheckBox.setBackgroundResource(R.drawable.tab_xpreference_bg);
		shuangpinCheckBox.setTitleColor(resolveColor(R.color.main_text_color));
		shuangpinCheckBox.setOnClickListener(this);
		shuangpinCheckBox.setDividerVisibility(View.VISIBLE);
		shuangpinCheckBox.getView().setFocusable(true);
		container.addView(shuangpinCheckBox.getView());
		// 联想
		predictionCheckBox = new XPreferenceCheckBox(this, R.string.setting_associate_title);
		predictionCheckBox.setBackgroundResource(R.drawable.tab_xpreference_bg);
		predictionCheckBox.setTitleColor(resolveColor(R.color.main_text_color));
		predictionCheckBox.setOnClickListener(this);
		predictionCheckBox.setDividerVisibility(View.VISIBLE);
		predictionCheckBox.getView().setFocusable(true);
		container.addView(predictionCheckBox.getView());
		// Explicit D-pad down links: input settings to user dictionary to prediction to user
		// center. This differs from the order the rows were added (input, personality, user
		// center, user dictionary, shuangpin, prediction, about).
		inputSettingsScreen.getView().setNextFocusDownId(userDictScreen.getView().getId());
		userDictScreen.getView().setNextFocusDownId(predictionCheckBox.getView().getId());
		predictionCheckBox.getView().setNextFocusDownId(userCenterScreen.getView().getId());
		// 关于我们
		aboutScreen = new XPreferenceScreen(this, R.string.setting_about_us);
		aboutScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		aboutScreen.setTitleColor(resolveColor(R.color.main_text_color));
		aboutScreen.setOnClickListener(this);
		aboutScreen.setDividerVisibility(View.VISIBLE);
        aboutScreen.setSummaryVisibility(View.GONE);
        aboutScreen.getView().setFocusable(true);
		container.addView(aboutScreen.getView());
		// The handler holds the activity only through a weak reference, so a queued message cannot
		// keep a finished activity alive.
		uiHandler = new UIHandler(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shuangpin is stored as 2 when checked and 0 when not; onResume treats any non-zero value
		// as checked.
		Settings.setPredictionEnable(predictionCheckBox.isChecked());
		Settings.setShuangpinSetting(shuangpinCheckBox.isChecked() ? 2 : 0);
		loadingDialog.dismissDialog();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 is treated as the storage-write request the download needs. Only a first
		// result of PERMISSION_GRANTED resumes the download with the updateInfo field; an empty
		// result, as from a cancelled request, counts as denied.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startUpdateDownload(updateInfo);
			} else {
				Toast.makeText(this, "无法下载，请同意sd卡写入权限", Toast.LENGTH_LONG).show();
			}

		}
	}

	@Override
	public void onResult(int tag, OperationInfo information, long allereadyDone, int type) {
		// Only successful results of type 1 are handled, and they are then cast to UpdateInfo.
		// Example: a reported version code of 12 against an installed 11 shows the dialog, while
		// 11 or lower does nothing.
		if (type != 1 || information == null || !information.isSuccessful()) {
			return;
		}
		UpdateInfo updateInfo = (UpdateInfo) information;
		int versionCode = PackageUtils.getAppVersionCode(this.getPackageName(), this);
		if (updateInfo.getVersionCode() > versionCode) {
			showUpdateDialog(updateInfo);
			return;
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Values are reloaded on every resume, so a choice made in EvnotecInputSettingsActivity
        // shows up in the summary after returning.
        predictionCheckBox.setChecked(Settings.isPredictionEnable());
        // Summary follows EvnotecInputSettingsActivity's stored value: 0 = 9-key, otherwise 26-key.
        if (Settings.getInputSettingType() == 0) {
			inputSettingsScreen.setSummary(this.getResources().getString(R.string.settings_input_py_9));
		}else{
			inputSettingsScreen.setSummary(this.getResources().getString(R.string.settings_input_py_26));
		}
        if (Settings.getShuangpinSetting() == 0) {
        	shuangpinCheckBox.setChecked(false);
		}else {
			shuangpinCheckBox.setChecked(true);
		}
        
    }

	/**
	 * 打开“输入”界面
	 */
	private void openInputSettings() {
		Intent i = new Intent(this, EvnotecInputSettingsActivity.class);
		startActivity(i);
	}

	/**
	 * 显示更新升级对话框
	 *
	 */
	private void showUpdateDialog(final UpdateInfo updateInfo) {
		// The confirm button calls onUpdateConfirmed with the same UpdateInfo; the cancel button
		// only dismisses the dialog.
		DialogBuilder.createAlertDialog(this, getResources().getString(R.string.app_name),
				updateInfo.getDecription(), getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onUpdateConfirmed(updateInfo);
					}
				}, getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 更新升级
	 *
	 */
	private void onUpdateConfirmed(UpdateInfo updateInfo) {
	}

	private void startUpdateDownload(UpdateInfo updateInfo) {
		// The file name comes from the version name with dots replaced by underscores; for
		// example, version 2.1.0 is saved as 2_1_0.apk in the external storage directory.
		String fileName = SDCardHelper.getExternalStorageDirectory() + "/"
            + updateInfo.getVersionName().replace('.', '_') + ".apk";
		// 判断文件是否存在
		File file = new File(fileName);
		// An existing file is installed straight away only if it passes the signature check;
		// otherwise it is deleted and downloaded again.
		if (file.exists()) {
			if (isSignedLikeThisApp(fileName)) {
				installApk(fileName);
				return;
			}
			file.delete();
		}
		httpManager.downloadUpdate(updateInfo, fileName, new DownloadProgressListener() {
            @Override
            public void onFail() {
                Toast.makeText(EvnotecSettingsActivity.this, "下载失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int progress) {
                Logging.i("EvnotecSettingsActivity", " progress: " +progress );
                // Installation waits for progress 100. A finished file that fails the signature
                // check is deleted and reported the same way as a failed download.
                if (progress == 100) {
                    if (isSignedLikeThisApp(fileName)) {
                        installApk(fileName);
                    } else {
                        new File(fileName).delete();
                        Toast.makeText(EvnotecSettingsActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
	}

	private void installApk(String fileName) {
		PackageUtils.installApplication(this, fileName);
	}

	private boolean isSignedLikeThisApp(String fileName) {
		PackageManager pm = getPackageManager();
		// GET_SIGNATURES makes the archive info carry the APK's signing certificates without
		// installing it.
		PackageInfo archive = pm.getPackageArchiveInfo(fileName, PackageManager.GET_SIGNATURES);
		// Rejects archives that cannot be parsed, those with no signatures, and any APK whose
		// package name differs from this app's.
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so both
			// the certificates and their order must match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package info cannot be found, the archive is treated as not
			// matching.
			return false;
		}
	}

	private static class UIHandler extends Handler {
		private WeakReference<EvnotecSettingsActivity> activityRef;

		public UIHandler(EvnotecSettingsActivity activity) {
			this.activityRef = new WeakReference<EvnotecSettingsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been garbage-collected are ignored.
			EvnotecSettingsActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			int what = msg.what;
		}
	};
	
	/**
	 * 获取颜色值
	 * 
	 * @param colorResId 资源ID
	 */
	private int resolveColor(int colorResId) {
	    // Uses Resources.getColor(int), the form that takes no theme, so the raw resource color is
	    // returned.
	    return this.getResources().getColor(colorResId);        
	}
}
