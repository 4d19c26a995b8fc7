/*
 * Settings screen for the input method's user dictionary: it builds tappable preference rows, and
 * each tap leads to one action. The actions are importing contact names, adding a typed word,
 * downloading a dictionary, importing a Base64 word backup, or backing up and restoring
 * text-replacement entries. Words reach the decoding engine through a binder obtained by binding
 * SmartDecodeService in onCreate, so every path that calls addUserWordToEngine needs that
 * connection to have completed. Work done off the main thread reports back through UIHandler,
 * whose message codes select the toast or notification cleanup to run. Runtime permissions are
 * requested with request codes that onRequestPermissionsResult maps back to the asking action, and
 * download notifications are tracked by dictionary name in mNotification so they can be cancelled
 * when a finish message arrives.
 */
package com.evnotec.inputmethod;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.netease.httpmodule.http.impl.HttpRequestdicts;
import com.evnotec.contact.manager.ContactManager;
import com.evnotec.inputmethod.adapter.AdapterDcitsDownLoad;
import com.evnotec.inputmethod.process.ImeServiceManager;
import com.evnotec.inputmethod.process.SmartDecodeService;
import com.evnotec.util.CustomWord;
import com.evnotec.util.DBLitepalManager;
import com.evnotec.util.DialogBuilder;
import com.evnotec.util.DictUtils;
import com.evnotec.speechrecognizer.DisplayUtils;
import com.evnotec.util.LocalPreservationManager;
import com.evnotec.util.NetworkUtils;
import com.evnotec.util.PhoneInfoUtils;
import com.evnotec.util.RequestPermissionUtil;
import com.evnotec.util.TextReplaceBean;
import com.evnotec.util.ToastUtils;
import com.evnotec.util.thread.AsyncExecutor;
import com.evnotec.util.view.XPreferenceScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;
import org.litepal.tablemanager.callback.DatabaseListener;

/**
 * 字库设置
 */
public class UserDictSettingsActivity extends Activity implements View.OnClickListener {
    /**
     * Progress dialog for the contact import; it is built once on first use and reused, and it is
     * dismissed both when the result arrives and in onDestroy so it does not outlive the window.
     */
    private Dialog syncProgressDialog = null;
    private Dialog addWordDialog = null;

    private TextView cancelSelectTextView;
    private TextView contentSelectTextView;
    private TextView confirmSelectTextView;
    private ListView choiceDictsListView;
    private AdapterDcitsDownLoad downloadAdapter;

    private XPreferenceScreen dictSettingsScreen;
    private XPreferenceScreen syncAddressScreen;
    private XPreferenceScreen addSelfWordScreen;
    private XPreferenceScreen syncUserWordScreen;
    private XPreferenceScreen shortUserWordScreen;
    private XPreferenceScreen wareHouseUpdateScreen;
    private XPreferenceScreen textReplaceBackUpScreen;
    private XPreferenceScreen textReplaceRecoverScreen;

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected; callers
     * dereference it directly, so they rely on the bind having completed.
     */
    private SmartDecodeService.SmartDecodeServiceBinder smartDecodeBinder;
    private View popupView;
    private PopupWindow popupWindow;
    private TranslateAnimation slideAnimation;
    private LinearLayout rootLayout;
    private Toast toast;
    private ImeServiceManager imeServiceManager;
    private Dialog networkWarnDialog;
    private static Object lock = new Object();

    /**
     * Message codes for this screen; of these, 4 is handled by UIHandler, where it means a
     * download finished and msg.arg1 holds the number of new words.
     */
    public static final int MSG_ADD_USER_WORDS = 3;
    public static final int MSG_COMPLETE_WORDS_SHOW_NOTIFICATION = 4;
    public static final int MSG_SCHEDULE = 5;

    /**
     * Handler holding the activity only through a weak reference, so messages still queued after
     * the activity is gone neither keep it in memory nor touch it; a null lookup turns the message
     * into a no-op.
     */
    private static class UIHandler extends Handler {
        private WeakReference<UserDictSettingsActivity> activityRef;

        public UIHandler(UserDictSettingsActivity mActivity) {
            activityRef = new WeakReference<UserDictSettingsActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserDictSettingsActivity activity = activityRef.get();
            if (activity == null)
                return;
            // Codes: 1 carries the Boolean contact-import result, 2 and 4 carry a dictionary name
            // whose notification is cancelled, 101 and 102 report the text-replace outcome, and 8
            // reports user-word restore, sent by importUserWords. Any other code is ignored.
            switch (msg.what) {
                case 1:
                    // Unboxes msg.obj, so a code-1 message needs a non-null Boolean;
                    // syncContactWords always sends true or false.
                    boolean result = (boolean) msg.obj;
                    activity.showContactsImportResult(result);
                    break;
                case 2:
                    String dictName = (String) msg.obj;
                    // A null or empty name skips the cancel, the toast and the job; otherwise the
                    // finished dictionary's notification is removed and a background load job is
                    // scheduled.
                    if (!TextUtils.isEmpty(dictName)) {
                        activity.cancelDictNotification(dictName);
                        ToastUtils.showToast(activity.getApplicationContext(),
                                dictName + "词库已经下载完成将会在手机空闲状态下自动加载到词库");
                        // Pre-increment gives each scheduled job a fresh id from the counter also
                        // used for notification ids, so a later finish does not replace a pending
                        // job of the same id. Example: with the counter at 2 after one
                        // notification, the job id becomes 3.
                        activity.scheduleDictJob(++activity.notificationId);
                    }
                    break;
                case 4:
                    // arg1 is the count of new words added; for example arg1 = 120 shows a toast
                    // saying 120 new words were added this time.
                    ToastUtils.showToast(activity, "下载完成本次共添加新词" + msg.arg1 + "个");
                    activity.cancelDownloadNotification((String) msg.obj);
                    break;
                case 101:
                    ToastUtils.showToast(activity.getApplicationContext(), "文本替换-成功");
                    break;
                case 102:
                    ToastUtils.showToast(activity.getApplicationContext(), "文本替换-失败");
                    break;
                case 8:
                    ToastUtils.showToast(activity.getApplicationContext(), "用户词恢复成功");
                    break;
            }
        }
    }

    private UIHandler uiHandler;

    /**
     * Stores the binder on connect and clears it on disconnect; binding is asynchronous, so the
     * field is still null right after onCreate returns.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            smartDecodeBinder = (SmartDecodeService.SmartDecodeServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            smartDecodeBinder = null;
        }
    };

    /**
     * Builds each preference row with the same background, title colour, click listener, visible
     * divider and hidden summary. The rows attached to rootLayout here are, in order, sync
     * address, add word, update dictionary and user-word settings; onClick tells rows apart by
     * comparing the clicked view with each row's getView().
     */
    private void initViews() {
        this.rootLayout = (LinearLayout) findViewById(R.id.activity_user_dict_settings);
        // 字库设置
        dictSettingsScreen = new XPreferenceScreen(this, R.string.setting_dict_title);
        dictSettingsScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
        dictSettingsScreen.setTitleColor(resolveColor(R.color.main_text_color));
        dictSettingsScreen.setOnClickListener(this);
        dictSettingsScreen.setDividerVisibility(View.VISIBLE);
        dictSettingsScreen.setSummaryVisibility(View.GONE);

        // 同步地址
        syncAddressScreen = new XPreferenceScreen(this, R.string.settings_sync_address);
        syncAddressScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
        syncAddressScreen.setTitleColor(resolveColor(R.color.main_text_color));
        syncAddressScreen.setOnClickListener(this);
        syncAddressScreen.setDividerVisibility(View.VISIBLE);
        syncAddressScreen.setSummaryVisibility(View.GONE);
        rootLayout.addView(syncAddressScreen.getView());
        // 添加自定义词
        addSelfWordScreen = new XPreferenceScreen(this, R.string.settings_add_self_word);
        addSelfWordScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
        addSelfWordScreen.setTitleColor(resolveColor(R.color.main_text_color));
        addSelfWordScreen.setOnClickListener(this);
        addSelfWordScreen.setDividerVisibility(View.VISIBLE);
        addSelfWordScreen.setSummaryVisibility(View.GONE);
        rootLayout.addView(addSelfWordScreen.getView());
        // 更新词库
        wareHouseUpdateScreen = new XPreferenceScreen(this, R.string.word_ware_house_updata);
        wareHouseUpdateScreen.setTitleColor(resolveColor(R.color.main_text_color));
        wareHouseUpdateScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
        wareHouseUpdateScreen.setOnClickListener(this);
        wareHouseUpdateScreen.setDividerVisibility(View.VISIBLE);
        wareHouseUpdateScreen.setSummaryVisibility(View.GONE);
        rootLayout.addView(wareHouseUpdateScreen.getView());

        // Makes the rows reachable by key navigation, with down from the sync-address row moving
        // focus to the add-word row.
        syncAddressScreen.getView().setFocusable(true);
        addSelfWordScreen.getView().setFocusable(true);
        wareHouseUpdateScreen.getView().setFocusable(true);
        syncAddressScreen.getView().setNextFocusDownId(addSelfWordScreen.getView().getId());
        wareHouseUpdateScreen.getView().setNextFocusDownId(wareHouseUpdateScreen.getView().getId());

        // 同步用户词
        syncUserWordScreen = new XPreferenceScreen(this, R.string.settings_sync_user_word);
        syncUserWordScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
        syncUserWordScreen.setTitleColor(resolveColor(R.color.main_text_color));
        syncUserWordScreen.setOnClickListener(this);
        syncUserWordScreen.setDividerVisibility(View.VISIBLE);
        syncUserWordScreen.setSummaryVisibility(View.GONE);
        // 用户词设置
        shortUserWordScreen = new XPreferenceScreen(this, R.string.settings_short_user_word);
        shortUserWordScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
        shortUserWordScreen.setTitleColor(resolveColor(R.color.main_text_color));
        shortUserWordScreen.setOnClickListener(this);
        shortUserWordScreen.setDividerVisibility(View.VISIBLE);
        shortUserWordScreen.setSummaryVisibility(View.GONE);
        rootLayout.addView(shortUserWordScreen.getView());

        textReplaceBackUpScreen = new XPreferenceScreen(this, R.string.settings_text_replace_back_up_word);
        textReplaceBackUpScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
        textReplaceBackUpScreen.setTitleColor(resolveColor(R.color.main_text_color));
        textReplaceBackUpScreen.setOnClickListener(this);
        textReplaceBackUpScreen.setDividerVisibility(View.VISIBLE);
        textReplaceBackUpScreen.setSummaryVisibility(View.GONE);

        textReplaceRecoverScreen = new XPreferenceScreen(this, R.string.settings_text_replace_recover_word);
        textReplaceRecoverScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
        textReplaceRecoverScreen.setTitleColor(resolveColor(R.color.main_text_color));
        textReplaceRecoverScreen.setOnClickListener(this);
        textReplaceRecoverScreen.setDividerVisibility(View.VISIBLE);
        textReplaceRecoverScreen.setSummaryVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Identity comparison: the listener receives the row's own view, so each branch matches
        // exactly one row.
        if (v == dictSettingsScreen.getView()) {
            finish();
        } else if (v == syncAddressScreen.getView()) {
            // 同步地址
            checkContactsPermissionAndSync();
        } else if (v == addSelfWordScreen.getView()) {
            // 添加自定义词汇
            showAddWordDialog();
        } else if (v == wareHouseUpdateScreen.getView()) {
            //更新词库
            requestStoragePermission(2);
            // requestStoragePermission may open a system prompt and dismiss a showing popup first;
            // the city map is loaded and the popup shown here either way, and a grant under
            // request code 2 shows the popup again from onRequestPermissionsResult.
            loadDictCities();
            showPopupWindow();
        } else if (v == syncUserWordScreen.getView()) {
            // Same pattern with request code 3, whose grant reruns importUserWords.
            requestStoragePermission(3);
            importUserWords();
        } else if (v == shortUserWordScreen.getView()) {
            // Opens the separate user-word settings screen; nothing is returned to this activity.
            Intent evnotecUserIntent = new Intent(this, EvnotecUserWordSettingActivity.class);
            startActivity(evnotecUserIntent);
        } else if (v == textReplaceBackUpScreen.getView()) {
            // From Android M onward storage access is a runtime permission, so the export runs
            // here only when it is already granted, otherwise a request under code 4 is made;
            // before M the install-time grant is enough and the export runs directly.
            if (PhoneInfoUtils.isOrAboveM()) {
                if (!RequestPermissionUtil.checkPermission(this, WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE},
                            4);
                } else {
                    exportTextReplace();
                }
            } else {
                exportTextReplace();
            }
        } else if (v == textReplaceRecoverScreen.getView()) {
            // Same permission gate as the backup row, leading to the restore instead.
            if (PhoneInfoUtils.isOrAboveM()) {
                if (!RequestPermissionUtil.checkPermission(this, WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE},
                            4);
                } else {
                    restoreTextReplace();
                }
            } else {
                restoreTextReplace();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews needs the content view in place, since it looks up rootLayout by id.
        setContentView(R.layout.activity_user_dict_settings);
        setTitle(R.string.setting_dict_title);
        initViews();
        // Created on the main thread, so its messages are handled there; it must exist before any
        // background sync or download posts to it.
        uiHandler = new UIHandler(this);
        // Binding starts here but finishes later in onServiceConnected.
        bindSmartDecodeService();
        imeServiceManager = ImeServiceManager.getInstance();
    }

    private void unbindSmartDecodeService() {
        unbindService(serviceConnection);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing progress dialog as the window goes avoids a leaked-window
        // error; the service is then unbound to match the bind made in onCreate.
        super.onDestroy();
        if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
            syncProgressDialog.dismiss();
        }
        unbindSmartDecodeService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Adds one word with the second argument 1 that every engine call in this class passes; needs
     * smartDecodeBinder to be connected.
     */
    public void addUserToEngine(String word) {
        smartDecodeBinder.getSmartDecode().addUserWordToEngine(word.toCharArray(), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Codes map back to the asking action: 1 is the contacts sync, 2 the dictionary popup, 3
        // the backup import. An empty grantResults array, which the platform returns when the
        // request is interrupted, is treated as a denial.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                syncContacts();
            } else {
                Toast.makeText(this, "获取联系人的权限申请失败", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPopupWindow();
            } else {
                Toast.makeText(this, "获取存储权限失败", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                importUserWords();
            } else {
                Toast.makeText(this, "获取存储权限失败", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Counter shared by notification ids and job ids; it starts at 1 and is incremented before
     * each use, so the first download notification gets id 2.
     */
    private int notificationId = 1;
    /**
     * 存放词库下载通知任务ID，当下载完毕需要去掉此通知
     */
    public HashMap<String, Integer> mNotification = new HashMap<>();

    /**
     * Posts a notification titled title + dictName, for example the downloading prefix passed by
     * MyAsyncTask followed by the name, and records its id under dictName. Called from
     * MyAsyncTask's background thread.
     */
    public void sendNotification2SDK(String dictName, String title) {
        notificationId++;
        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // From O a channel is required, so channel "100" is created before building; creating a
        // channel whose id already exists does not add a second one. Between N and O the compat
        // builder is used without a channel. Below N nothing is posted or recorded, so a later
        // cancel for that name falls back to id 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("100",
                    "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            //在桌面上显示角标
            channel.setShowBadge(true);
            //最后在notificationManager中创建该通知渠道
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "100");
            // setProgress(0, 0, true) shows an indeterminate bar; auto-cancel removes the
            // notification when the user taps it.
            Notification notification = builder
                    .setContentTitle(title + dictName)
                    .setProgress(0, 0, true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.dict_down)
                    .setAutoCancel(true)
                    .build();
            manager.notify(notificationId, notification);
            // Recorded by name so the finish handlers in UIHandler can find this id; a second
            // download with the same name overwrites the earlier entry.
            mNotification.put(dictName, notificationId);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationCompat.Builder build = new NotificationCompat.Builder(getApplicationContext());
                Notification notification = build.setSmallIcon(R.mipmap.dict_down)
                        .setContentTitle(title + dictName)
                        .setProgress(0, 0, true)
                        .setWhen(System.currentTimeMillis())
                        .build();
                manager.notify(notificationId, notification);
                mNotification.put(dictName, notificationId);
            }
        }
    }




    /**
     * BIND_AUTO_CREATE starts the service if it is not running, so the binder arrives even when
     * nothing else has started it.
     */
    private void bindSmartDecodeService() {
        Intent serviceIntent = new Intent(this, SmartDecodeService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 同步联系人到词库
     */
    private void syncContactWords() {
        // ContactManager is created lazily on the first sync and then reused for later syncs.
        if (contactManager == null) {
            contactManager = new ContactManager(this);
        }
        // 从contacts中读取用户词条信息
        String[] userWordsCache = contactManager.queryAllContactsName(false);
        // A null and an empty result both count as failure; the outcome goes back as message 1 so
        // the dialog is dismissed and the tip shown on the main thread.
        if (userWordsCache != null && userWordsCache.length != 0) {
            for (String word : userWordsCache) {
                smartDecodeBinder.getSmartDecode().addUserWordToEngine(word.toCharArray(), 1);
            }
            uiHandler.obtainMessage(1, true).sendToTarget();
        } else {
            uiHandler.obtainMessage(1, false).sendToTarget();
        }
    }

    private void syncContacts() {
        // Built once and shown again on later syncs; showContactsImportResult dismisses it when
        // message 1 arrives.
        if (syncProgressDialog == null) {
            syncProgressDialog = DialogBuilder.createIndeterminateProgressDlg(this,
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.syncing_address), null);
        }
        syncProgressDialog.show();
        // 启动线程来更新用户词条
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                syncContactWords();
            }
        });
    }

    private void restoreTextReplace() {
        // The manager receives uiHandler; the new Handler posts to the queue of the thread running
        // this click, the main thread, so the file read and the database writes run there after
        // onClick returns.
        LocalPreservationManager dbut = new LocalPreservationManager(uiHandler);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Existing entries are deleted only once the backup has been read, so a
                    // missing or unreadable backup leaves them in place.
                    List<TextReplaceBean> list = dbut.readToFile(LitePalApplication.getContext());
                    if (list == null){
                        ToastUtils.showToast(LitePalApplication.getContext(),"当前无备份数据");
                        return;
                    }
                    LitePal.deleteAll(TextReplaceBean.class);
                    // Every row is deleted first and the list is saved back one bean at a time, so
                    // a restore replaces the table rather than merging; a backup of 3 entries over
                    // a table of 5 leaves 3 rows.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).save();
                    }
                    LitePal.registerDatabaseListener(new DatabaseListener() {
                        @Override
                        public void onCreate() {
                        }

                        @Override
                        public void onUpgrade(int oldVersion, int newVersion) {
                        }
                    });

                } catch (IOException e) {
                    // Only readToFile raises IOException in this block, so a read failure is
                    // logged before any entry is deleted and no toast is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Below Android M the contacts permission is granted at install, so the sync starts directly;
     * from M it starts only once granted, either here or after request code 1 succeeds.
     */
    private void checkContactsPermissionAndSync() {
        if (PhoneInfoUtils.isOrAboveM()) {
            if (!RequestPermissionUtil.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        1);
            } else {
                syncContacts();
            }
        } else {
            syncContacts();
        }
    }

    private ContactManager contactManager;

    private void exportTextReplace() {
        // An empty list stops here with a toast, so nothing is written when there is no
        // text-replace data.
        List<TextReplaceBean> list = DBLitepalManager.getInstance().getAllTextReplace();
        if (list.size() == 0) {
            ToastUtils.showToast(getApplicationContext(), "当前无文本替换数据");
            return;
        }

        LocalPreservationManager inputTask = new LocalPreservationManager(uiHandler);
        // The list is serialised to JSON and the resulting text is handed to fileToWrite.
        String content = inputTask.convertToJson(list);
        inputTask.fileToWrite(content, false);
    }

    /**
     * Builds a dialog with a title and a text field; confirming saves the typed word and adds it
     * to the engine at once.
     */
    private void showAddWordDialog() {
        TextView titleTextView = new TextView(this);
        titleTextView.setTextColor(resolveColor(android.R.color.black));
        titleTextView.setText(getResources().getString(R.string.app_name) + "\n"
                + getResources().getString(R.string.please_input_self_word));
        final EditText editText = new EditText(this);
        addWordDialog = DialogBuilder.createCustomDialog(this, titleTextView, editText,
                getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String addword = editText.getText().toString();
                        // Trim is used only for the emptiness test: "   " is rejected with a tip,
                        // while " hi " is saved and loaded untrimmed.
                        if (TextUtils.isEmpty(addword.trim())) {
                            showTip(UserDictSettingsActivity.this.getResources()
                                    .getString(R.string.please_input_self_word));
                            return;
                        }
                        // Saved to the database first and then loaded into the engine; the engine
                        // call needs smartDecodeBinder connected.
                        saveCustomWord(addword);
                        /*
                         * 把保存的自定义词传给smartdecode，并实时加载到引擎
                         */
                        smartDecodeBinder.getSmartDecode().addUserWordToEngine(addword.toCharArray(),
                                1);
                    }
                }, getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        addWordDialog.show();
    }

    private void importUserWords() {
        // The backup lives at a fixed name under HttpRequestdicts.ROOTPATH; a missing or
        // zero-length file stops with a toast before any read.
        File userfile = new File(HttpRequestdicts.ROOTPATH + "user.tatan");
        if (!userfile.exists() || userfile.length() == 0) {
            ToastUtils.showToast(getApplicationContext(), "备份文件不存在！");
            return;
        }

        String data = "";
        StringBuffer buffer = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(userfile));
            // Lines are joined without separators, so Base64 text wrapped across lines decodes as
            // one block.
            while ((data = reader.readLine()) != null) {
                buffer.append(data);
            }
            // Decoded with NO_PADDING and turned into text with the platform default charset, then
            // split on commas; each piece is trimmed before it goes to the engine. For example,
            // decoded text "cat, dog" yields the two words "cat" and "dog".
            byte[] decode = Base64.decode(buffer.toString(), Base64.NO_PADDING);
            String s = new String(decode);
            String regEx = ",";
            String[] array = s.split(regEx);
            int length = array.length;
            //这里取到的是word
            for (String word : array) {
                smartDecodeBinder.getSmartDecode().addUserWordToEngine(word.trim().toCharArray(), 1);
            }
            // Above 1024 words the success toast is held back 5000 ms, otherwise it is posted at
            // once; both reach UIHandler case 8. Example: 2000 words wait five seconds, 10 words
            // do not.
            if (length > 1024) {
                uiHandler.sendEmptyMessageDelayed(8, 5000);
            } else {
                uiHandler.sendEmptyMessage(8);
            }
        } catch (FileNotFoundException e) {
            // Only the read can throw here, so a failure is logged before any word is added and no
            // message is sent.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * saveOrUpdate with the condition word = ? updates a row holding the same word if one exists
     * and inserts otherwise, so adding a word twice keeps one row.
     */
    private void saveCustomWord(String addword) {
        CustomWord word = new CustomWord();
        word.setWord(addword);
        word.saveOrUpdate("word = ?", addword);
    }


    /**
     * Looks the colour up through the activity's resources with the one-argument getColor, so no
     * theme is applied.
     */
    private int resolveColor(int color) {
        return this.getResources().getColor(color);
    }

    private void showTip(String msg) {
        DisplayUtils.showToastTip(this, toast, msg);
    }

    /**
     * The city map is parsed only while empty, so repeated taps on the update row reuse the first
     * parse.
     */
    void loadDictCities() {
        if (DictUtils.sCityMap.isEmpty()) {
            DictUtils.getParseIni(this.getApplicationContext());
        }
    }

    /**
     * Runs on the main thread via message 1; dismisses the progress dialog and picks the success
     * string or the nothing-imported string from result.
     */
    private void showContactsImportResult(boolean result) {
        if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
            syncProgressDialog.dismiss();
        }
        showTip(result ? getResources().getString(R.string.message_import_contacts_successful_all)
                : getResources().getString(R.string.message_import_contacts_null));
    }

    /**
     * Schedules JobDictsService to run only with a network, while the device is idle and charging;
     * setPersisted keeps the job across reboots, which needs the boot-completed permission.
     * JobScheduler exists from API 21, hence the early return.
     */
    private void scheduleDictJob(int jobId) {
        // 判断如果系统是 21 以下跳过
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder=new JobInfo.Builder(jobId,new ComponentName(getPackageName(),JobDictsService.class.getName()));
        // 需要有网络
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);
        builder.setRequiresDeviceIdle(true);
        builder.setRequiresCharging(true);
        jobScheduler.schedule(builder.build());
    }


    /**
     * Asks for storage only from Android M and only when not yet granted, dismissing a showing
     * popup first; when already granted or below M it does nothing, and the caller carries on.
     */
    void requestStoragePermission(int id) {
        if (PhoneInfoUtils.isOrAboveM()) {
            if (!RequestPermissionUtil.checkPermission(this, WRITE_EXTERNAL_STORAGE)) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, id);
            }
        }
    }

    /**
     * Builds the popup on the first call and afterwards only reshows it: later calls clear the
     * content text, show it again at the bottom, replay the slide and reload the adapter's data.
     */
    private void showPopupWindow() {
        if (popupWindow == null) {
            // 创建视图
            popupView = View.inflate(this, R.layout.dicts_popup_window_view, null);
            cancelSelectTextView = (TextView) popupView.findViewById(R.id.cancel_select_text_view);
            confirmSelectTextView = (TextView) popupView.findViewById(R.id.confirm_select_text_view);
            contentSelectTextView = (TextView) popupView.findViewById(R.id.content_select_text_view);
            choiceDictsListView = (ListView) popupView.findViewById(R.id.choice_dicts_list_view);
            // 设置适配器，和处理点击事件
            downloadAdapter = new AdapterDcitsDownLoad(getApplicationContext(),popupItemClick);
            choiceDictsListView.setAdapter(downloadAdapter);
            // Both buttons only dismiss; downloads are started by item taps through
            // popupItemClick.
            cancelSelectTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            confirmSelectTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // Full-screen and focusable, so it takes key input, with outside touches enabled.
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // Slides from one parent height below (Y from 1.0 to 0.0) into place over 200 ms,
            // speeding up as it goes.
            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f);
            slideAnimation.setInterpolator(new AccelerateInterpolator());
            slideAnimation.setDuration(200);

            popupWindow.showAtLocation(this.<View>findViewById(R.id.activity_user_dict_settings),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popupView.startAnimation(slideAnimation);
        } else {
            contentSelectTextView.setText("");
            popupWindow.showAtLocation(this.<View>findViewById(R.id.activity_user_dict_settings),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popupView.startAnimation(slideAnimation);
            if (null != downloadAdapter) {
                downloadAdapter.initData();
            }
        }

    }

    /**
     * Runs when a list item is tapped. Only when the adapter's getTag() value is above 2 does the
     * tap start a download and close the popup; in every case the list is refreshed and the
     * content text is set from getContent().
     */
    private AdapterDcitsDownLoad.PopuoItemClick popupItemClick = new AdapterDcitsDownLoad.PopuoItemClick() {
        @Override
        public void onClick(String dictName) {
            if (null != downloadAdapter) {
                if (downloadAdapter.getTag()>2){
                    // Off Wi-Fi the user confirms first; on Wi-Fi the download starts directly.
                    // The popup is dismissed in both cases, before any answer to the confirmation.
                    if (!NetworkUtils.isWifiNetworkType(getApplicationContext())){
                        confirmDownloadOnMobileData(downloadAdapter.getLocationUrl(),dictName);
                    }else{
                        startDownload(downloadAdapter.getLocationUrl(),dictName);
                    }
                    popupWindow.dismiss();
                }
                downloadAdapter.notifyDataSetChanged();
                contentSelectTextView.setText(downloadAdapter.getContent());
            }
        }
    };

    /**
     * Runs one dictionary download: on a worker thread it posts the progress notification and then
     * constructs HttpRequestdicts with the app context, URL, name and uiHandler.
     */
    class MyAsyncTask extends AsyncTask<Integer, Integer, Void> {
        String dictName = "";
        String dictUrl = "";
        public MyAsyncTask(String dictName,String dictUrl) {
            this.dictName = dictName;
            this.dictUrl = dictUrl;
        }
        @Override
        protected Void doInBackground(Integer... params) {
            // The notification is posted and its id recorded under dictName before the request
            // object is built.
            sendNotification2SDK(dictName, "正在下载词库-");
            new HttpRequestdicts(
                    UserDictSettingsActivity.this.getApplicationContext(), dictUrl,dictName,uiHandler);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    //开始下载
    private void startDownload(String url,String name){
        // A fresh task per call, because an AsyncTask instance can be executed only once;
        // execute() runs tasks one after another on a shared worker.
        new MyAsyncTask(name,url).execute();
    }

    /**
     * Looks up the id recorded for dictName; an unknown name falls back to id 0 and cancels that
     * id instead. The map entry stays in place.
     */
    private void cancelDictNotification(String dictName) {
        if (mNotification == null) {
            return;
        }
        Integer notificationId = mNotification.get(dictName);
        if (notificationId == null) {
            notificationId = 0;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * 下载完成刷新通知栏信息
     * @param dictName
     */
    private void cancelDownloadNotification(String dictName) {
        // Same lookup and cancel as cancelDictNotification, reached from message 4 instead of
        // message 2.
        if (mNotification == null) {
            return;
        }
        Integer notificationId = mNotification.get(dictName);
        if (notificationId == null) {
            notificationId = 0;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * Asks before downloading over a non-Wi-Fi network: confirm starts the download with the
     * captured URL and name, cancel dismisses and shows a cancelled toast.
     */
    private void confirmDownloadOnMobileData(final String url, final String name){
        TextView titleTextView=new TextView(this);
        titleTextView.setTextColor(resolveColor(android.R.color.black));
        titleTextView.setText(getResources().getString(R.string.network_warn));
        final TextView textView = new TextView(this);
        textView.setTextColor(resolveColor(android.R.color.black));
        textView.setText("当前网络不在wifi下是否继续下载");
        networkWarnDialog = DialogBuilder.createCustomDialog(this, titleTextView, textView,
                getResources().getString(R.string.network_warn_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(url,name);
                    }
                }, getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtils.showToast(getApplicationContext(),"已取消下载。。。。。");
                    }
                });
        networkWarnDialog.show();
    }
}
