/*
 * Account screen for a signed-in user. It shows the nickname, QQ number and a partly masked phone
 * number, and provides backup, restore and logout buttons. Backup gathers the custom words and
 * text-replacement entries from the local database into one JSON string and uploads it through
 * UserRepository. Restore downloads that content, writes it back into the database and, when the
 * bound SmartDecodeService is connected, feeds the words to its engine. Both run on an RxJava io
 * thread, and their results are shown as toasts on the main thread. The CompositeDisposable and
 * the service binding are released in onDestroy.
 */
package com.evnotec.inputmethod;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.httpmodule.http.TokenManager;
import com.netease.httpmodule.http.entity.RecoverData;
import com.netease.httpmodule.http.entity.ServerResponse;
import com.netease.httpmodule.http.entity.UserInfo;
import com.netease.httpmodule.http.repository.UserRepository;
import com.evnotec.inputmethod.process.SmartDecodeService;
import com.evnotec.util.CustomWord;
import com.evnotec.util.DBLitepalManager;
import com.evnotec.util.JsonParse;
import com.evnotec.util.PhoneInfoUtils;
import com.evnotec.util.RequestPermissionUtil;
import com.evnotec.util.TextReplaceBean;
import com.evnotec.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CheckResult")
public class UserCenterActivity extends Activity {
    private UserRepository userRepository;
    /**
     * Set when the bind in bindDecodeService connects and cleared on disconnect; restore uses it
     * only when it is non-null.
     */
    private SmartDecodeService.SmartDecodeServiceBinder decodeServiceBinder;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Records that bindService was called so that onDestroy unbinds only then.
     */
    private boolean isServiceBound;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            decodeServiceBinder = (SmartDecodeService.SmartDecodeServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            decodeServiceBinder = null;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_activity_user_center);
        UserInfo userInfo = getIntent().getParcelableExtra("user");
        // Without the "user" extra that intentFor puts, the layout stays empty. No repository,
        // binding or listeners are set up, and isServiceBound stays false.
        if (userInfo == null) {
            return;
        }
        userRepository = new UserRepository();
        bindDecodeService();
        showUserInfo(userInfo);
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending backup or restore subscriptions, so a result arriving after the screen
        // closes shows no toast.
        disposables.clear();
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
    }

    /**
     * Packs the user under the same "user" key that onCreate reads.
     */
    public static Intent intentFor(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("user", userInfo);
        return intent;
    }

    private void showUserInfo(UserInfo userInfo) {
        TextView nicknameView = (TextView) findViewById(R.id.nickname);
        nicknameView.setText("昵称：" + userInfo.getNickname());

        TextView qqView = (TextView) findViewById(R.id.qq);
        qqView.setText("QQ：" + userInfo.getQq());

        TextView phoneView = (TextView) findViewById(R.id.phone);
        phoneView.setText("手机号：" + maskPhone(userInfo.getPhone()));
    }

    /**
     * Replaces the four characters at indexes 3 through 6 with asterisks. For example,
     * "13812345678" becomes "138****5678". Empty values and values shorter than ten characters are
     * returned unchanged.
     */
    private String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 10) {
            return phone;
        }
        char[] chars = phone.toCharArray();
        for (int i = 3; i < 7; i++) {
            chars[i] = '*';
        }
        return new String(chars);
    }

    private void setupListeners() {
        findViewById(R.id.button_backup).setOnClickListener(v -> {
            // When the permission is missing, it is requested and this tap does nothing more; the
            // backup runs on a later tap once it is granted.
            if (!checkStoragePermission()) {
                return;
            }
            // subscribeOn(io) moves the upload off the main thread. Errors are printed and then
            // swallowed by the empty error consumer, so a failure shows no toast.
            disposables.add(Observable.create((ObservableOnSubscribe<String>) emitter -> {
                String result = backupUserData();
                emitter.onNext(result);
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(Throwable::printStackTrace)
                    .subscribe(result -> runOnUiThread(() -> ToastUtils.showToast(getApplicationContext(), result)),
                            error -> { }));
        });
        findViewById(R.id.button_recover).setOnClickListener(v -> {
            if (!checkStoragePermission()) {
                return;
            }
            disposables.add(Observable.create((ObservableOnSubscribe<String>) emitter -> {
                String result = recoverUserData();
                emitter.onNext(result);
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(Throwable::printStackTrace)
                    .subscribe(result -> runOnUiThread(() -> ToastUtils.showToast(getApplicationContext(), result)),
                            error -> { }));
        });
        findViewById(R.id.button_logout).setOnClickListener(v -> {
            userRepository.logout();
            // Overwrites the stored token after the repository logout and before the screen
            // closes.
            TokenManager.getInstance().save("");
            finish();
        });
        // Shows the time of the last backup. A server time like "2020-01-02T03:04:05.678+0800" is
        // reformatted as "yyyy-MM-dd HH:mm:ss". If parsing fails, the raw server string is shown
        // unchanged.
        userRepository.lastRecoverTime(response -> {
            TextView lastRecoverView = (TextView) findViewById(R.id.last_recover_time);
            if (response.getCode() == 0) {
                String timeString = response.getData().get("time");
                try {
                    SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    Date date = inFormat.parse(timeString);
                    SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    timeString = outFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                lastRecoverView.setText(String.format("上次备份时间：%s", timeString));
            } else {
                lastRecoverView.setText("上次备份时间：");
            }
        });
    }

    @SuppressLint("NewApi")
    private boolean checkStoragePermission() {
        // Runtime permissions only exist from Android M on, so older versions always pass.
        if (!PhoneInfoUtils.isOrAboveM()) {
            return true;
        }
        if (!RequestPermissionUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            return false;
        }
        return true;
    }

    private String backupUserData() {
        // Words are joined with a trailing comma, e.g. "ab,cd,". The restore side splits on
        // commas, and String.split drops trailing empty entries.
        String dicrJsonContent = exportCustomWords();
        List<TextReplaceBean> replaceBeans = DBLitepalManager.getInstance().getAllTextReplace();
        JSONObject json = new JSONObject();
        try {
            json.put("dicrJsonContent", dicrJsonContent);
            JSONArray array = new JSONArray(JsonParse.toJsonArray(replaceBeans));
            json.put("textReplaceContent", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On code 0, the server's data string becomes the toast text; otherwise its message does.
        ServerResponse<String> response = userRepository.backup(json.toString());
        if (response.getCode() == 0) {
            return response.getData();
        } else {
            return response.getMsg();
        }
    }

    private String recoverUserData() {
        ServerResponse<Map<String, String>> response = userRepository.recover();
        if (response.getCode() != 0) {
            return response.getMsg();
        }
        Map<String, String> map = response.getData();
        if (map == null) {
            return "数据获取失败";
        }
        // The uploaded JSON is read back from the "content" entry of the response map.
        RecoverData recoverData = JsonParse.parseJson(map.get("content"), RecoverData.class);
        boolean isCustomWordImport = importCustomWords(recoverData.getDicrJsonContent());
        // Words reach the live engine only if the service is connected and the database import
        // accepted non-empty content.
        if ((decodeServiceBinder != null) && isCustomWordImport) {
            String[] customWords = recoverData.getDicrJsonContent().split(",");
            for (String customWord : customWords) {
                // Each word is trimmed before being added to the engine with a value of 1. The
                // database import stores words untrimmed.
                decodeServiceBinder.getSmartDecode().addUserWordToEngine(customWord.trim().toCharArray(), 1);
            }
        }
        if (recoverData.getTextReplaceContent() != null && !recoverData.getTextReplaceContent().isEmpty()) {
            for (TextReplaceBean textReplaceBean : recoverData.getTextReplaceContent()) {
                // Matches on key, so a restored entry updates an existing row with the same key
                // instead of adding a duplicate.
                textReplaceBean.saveOrUpdate("key = ?", textReplaceBean.getKey());
            }
        }
        return "恢复成功";
    }

    private void bindDecodeService() {
        Intent intent = new Intent(this, SmartDecodeService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        // Set as soon as bindService is called, before the connection callback arrives.
        isServiceBound = true;
    }

    private String exportCustomWords() {
        List<CustomWord> allCustomWord = DBLitepalManager.getInstance().getAllCustomWord();
        StringBuilder customWord = new StringBuilder();
        for (CustomWord word : allCustomWord) {
            customWord.append(word.getWord()).append(",");
        }
        return customWord.toString();
    }

    /**
     * Returns false for empty content. Otherwise it saves each non-empty comma-separated word,
     * matching on the word itself so repeats update rather than duplicate. For example, "ab,,cd,"
     * stores "ab" and "cd".
     */
    private boolean importCustomWords(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        String regex = ",";
        String[] allWords = content.split(regex);
        if (allWords == null || allWords.length == 0) {
            return false;
        }
        CustomWord word;
        for (String s : allWords) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            word = new CustomWord();
            word.setWord(s);
            word.saveOrUpdate("word = ?", s);
        }
        return true;
    }
}
