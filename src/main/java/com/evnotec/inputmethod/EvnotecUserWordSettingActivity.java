/*
 * Lists the user's text-replacement entries, each a key of at least four characters mapped to a
 * text, and lets the user add, edit and delete them through dialogs. onCreate builds the
 * RecyclerView on an empty list, then loads every entry from the LitePal database on a background
 * executor. loadData posts message 1 to UIHandler, which runs on the main thread and passes the
 * loaded list to the adapter. The keys list mirrors the stored keys in memory and backs the
 * duplicate checks in the add and edit dialogs, with keyToNameMap kept in step. Each dialog
 * changes the adapter at once and writes to the database asynchronously.
 */
package com.evnotec.inputmethod;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.inputmethod.adapter.RecyclerviewAdapter;
import com.evnotec.util.DBLitepalManager;
import com.evnotec.util.DialogBuilder;
import com.evnotec.util.TextReplaceBean;
import com.evnotec.util.ToastUtils;
import com.evnotec.util.thread.AsyncExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * This activity displays user private data and 
 * allow user to edit, modify and delete it.
 * <b> Note: Never create a <b>NONE STATIC</b> class and
 * hold instances of any types of context(including Activity, Fragment and View etc.)
 * as its member.</b>
 */
public class EvnotecUserWordSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate with the no-argument Handler constructor, so messages are handled on the
     * main thread's looper. The weak reference lets a finished activity be collected while a
     * message is still queued.
     */
    private static class UIHandler extends Handler {

        private WeakReference<EvnotecUserWordSettingActivity> activityRef;

        public UIHandler(EvnotecUserWordSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EvnotecUserWordSettingActivity activity = activityRef.get();
            // The activity was already collected, so the refresh is dropped instead of touching
            // dead views.
            if (activity == null) {
                return;
            }
            // Message 1 is only sent by loadData, after the background load has replaced
            // replaceBeans.
            if (msg.what == 1) {
                activity.refreshList();
                activity.onDataRefreshed();
            }
        }
    }

    private TextView addTextView;
    private RecyclerviewAdapter adapter;
    private Dialog dialog;
    private UIHandler handler;
    /**
     * Keys currently in use, checked by the add and edit dialogs to reject duplicates. loadData
     * rebuilds it, add appends to it, edit swaps old for new, and delete prunes it.
     */
    private List<String> keys;
    /**
     * Key-to-text pairs kept in step with keys. loadData seeds it from getDataMap and then
     * overwrites each key with its bean's name.
     */
    private Map<String, String> keyToNameMap;
    /**
     * Routes adapter gestures. A single click opens the edit dialog and a long click opens the
     * delete confirmation. A double click does nothing, and the extra button goes to an empty
     * handler.
     */
    private final RecyclerviewAdapter.ItemClickListener itemClickListener = new RecyclerviewAdapter.ItemClickListener() {

        @Override
        public void onButtonClick() {
            onExtraButtonClick();
        }

        @Override
        public void onClick(TextReplaceBean bean, int position) {
            showEditDialog(bean, position);
        }

        @Override
        public void onDoubleClick() {
        }

        @Override
        public void onLongClick(int position, TextReplaceBean bean) {
            showDeleteDialog(position, bean);
        }
    };
    private RecyclerView recyclerView;
    private TextView returnTextView;
    /**
     * List handed to the adapter in setupRecyclerView. loadData later replaces this reference with
     * the list read from the database.
     */
    private List<TextReplaceBean> replaceBeans;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_text_view:
                showAddDialog();
                break;
            case R.id.return_text_view:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evnotec_user_word_setting);
        // Makes LitePal open the database, creating it if needed, before any query runs.
        LitePal.getDatabase();
        recyclerView = (RecyclerView) findViewById(R.id.user_word_recycler_view);
        addTextView = (TextView) findViewById(R.id.add_text_view);
        returnTextView = (TextView) findViewById(R.id.return_text_view);
        returnTextView.setOnClickListener(this);
        addTextView.setOnClickListener(this);
        // The list must exist before setupRecyclerView, because the adapter is constructed with
        // it.
        replaceBeans = new ArrayList<>();
        // The handler must exist before loadDataAsync, because the background load posts to it
        // when done.
        handler = new UIHandler(this);
        setupRecyclerView();
        loadDataAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadDataAsync() {
        // Runs the database read off the main thread. Its result comes back through the handler
        // rather than by touching views here.
        AsyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        });
    }

    private void setupRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // The adapter receives the application context rather than this activity.
        adapter = new RecyclerviewAdapter(getApplicationContext(), replaceBeans, itemClickListener);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        if (replaceBeans != null) {
            // Empties the list the adapter currently holds before the reference is pointed at the
            // fresh database result.
            replaceBeans.clear();
        }
        replaceBeans = DBLitepalManager.getInstance().getAllTextReplace();
        keys = new ArrayList<>();
        // Starts from the map built from the beans, then the loop writes every key-to-name pair.
        // If two beans share a key, the later one wins in the map, while keys holds the key twice.
        keyToNameMap = DBLitepalManager.getInstance().getDataMap(replaceBeans);
        for (int i = 0; i < replaceBeans.size(); i++) {
            String key = replaceBeans.get(i).getKey();
            String name = replaceBeans.get(i).getName();
            keys.add(key);
            keyToNameMap.put(key, name);
        }
        // This runs on the executor thread, so the UI refresh is handed to the main thread.
        handler.sendEmptyMessage(1);
    }

    @SuppressWarnings("deprecation")
    private void showAddDialog() {
        TextView title = new TextView(this);
        title.setTextColor(Color.parseColor("#ff0000"));
        title.setText(getResources().getString(R.string.app_name));
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_text_replace, null);
        final EditText keyEdit = (EditText) view.findViewById(R.id.replace_key);
        final EditText textEdit = (EditText) view.findViewById(R.id.replace_text);
        dialog = DialogBuilder.createCustomDialog(this, title, view, getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String key = keyEdit.getText().toString().trim();
                // Rejects keys shorter than four characters after trimming. For example, " abc "
                // trims to "abc", and 3 - 4 = -1 is below zero, so it is refused; "abcd" gives 0
                // and passes.
                if (key.length() - 4 < 0) {
                    ToastUtils.showToast(getApplicationContext(), "文本长度过短，请输入4位字母");
                    return;
                }
                // Compares against the in-memory keys, which already contain any key added earlier
                // in this session even if its save has not finished.
                if (keys.contains(key)) {
                    ToastUtils.showToast(getApplicationContext(), "文本已存在请使用新的字母替代");
                    return;
                }
                String name = textEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(getApplicationContext(), "文本内容不能为空");
                    return;
                }
                final TextReplaceBean bean = new TextReplaceBean();
                bean.setKey(key);
                bean.setName(name);
                // The save runs in the background and its result is ignored. The lines below
                // update memory and the list without waiting for it.
                bean.saveAsync().listen(new SaveCallback() {

                    @Override
                    public void onFinish(boolean success) {
                    }
                });
                // Recorded at once so a second add with the same key is refused straight away.
                keys.add(key);
                keyToNameMap.put(key, name);
                adapter.addItem(bean);
            }
        }, getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The adapter first receives the list loaded by loadData, then redraws all rows.
     */
    private void refreshList() {
        adapter.notifyData(replaceBeans);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    private void showDeleteDialog(final int position, final TextReplaceBean bean) {
        TextView title = new TextView(this);
        title.setTextColor(Color.parseColor("#ff0000"));
        title.setText(getResources().getString(R.string.app_name));
        TextView view = new TextView(this);
        view.setTextColor(Color.parseColor("#ff0000"));
        view.setText("是否删除");
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        dialog = DialogBuilder.createCustomDialog(this, title, view, getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The row disappears immediately. The in-memory key and map entry are removed only
                // once the database delete reports back.
                adapter.deleteItem(position, bean);
                bean.deleteAsync().listen(new UpdateOrDeleteCallback() {

                    @Override
                    public void onFinish(int rowsAffected) {
                        // Runs whatever rowsAffected is, including zero.
                        keys.remove(bean.getKey());
                        replaceBeans.remove(bean);
                        keyToNameMap.remove(bean.getKey());
                    }
                });
            }
        }, getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void showEditDialog(final TextReplaceBean oldBean, final int position) {
        TextView title = new TextView(this);
        title.setTextColor(Color.parseColor("#ff0000"));
        title.setText(getResources().getString(R.string.app_name));
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_text_replace, null);
        final EditText keyEdit = (EditText) view.findViewById(R.id.replace_key);
        keyEdit.setText(oldBean.getKey());
        final EditText textEdit = (EditText) view.findViewById(R.id.replace_text);
        textEdit.setText(oldBean.getName());
        dialog = DialogBuilder.createCustomDialog(this, title, view, getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final String key = keyEdit.getText().toString().trim();
                // An empty key is caught here with its own message, before the length check would
                // also reject it.
                if (TextUtils.isEmpty(key)) {
                    ToastUtils.showToast(getApplicationContext(), "文本内容不能为空，请输入4位字母");
                    return;
                }
                if (key.length() - 4 < 0) {
                    ToastUtils.showToast(getApplicationContext(), "文本长度过短，请输入4位字母");
                    return;
                }
                // The duplicate check is skipped when the key is unchanged, so only the text can
                // be edited under the same key.
                if (!TextUtils.equals(oldBean.getKey(), key)) {
                    if (keys.contains(key)) {
                        ToastUtils.showToast(getApplicationContext(), "文本已存在");
                        return;
                    }
                }
                final String name = textEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(getApplicationContext(), "文本内容不能为空");
                    return;
                }
                // Read before setKey, because newBean is the same object as oldBean and its key is
                // overwritten two lines later.
                final String oldKey = oldBean.getKey();
                TextReplaceBean newBean = oldBean;
                newBean.setKey(key);
                newBean.setName(name);
                // The row shows the new values before the database write completes.
                adapter.updata(newBean, position);
                // The stored row is matched by the bean's id, so the change of key still updates
                // the same record.
                newBean.updateAsync(oldBean.getId()).listen(new UpdateOrDeleteCallback() {

                    @Override
                    public void onFinish(int rowsAffected) {
                        // Swaps the old key for the new one in memory only after the update
                        // callback fires.
                        keys.remove(oldKey);
                        keyToNameMap.remove(oldKey);
                        keyToNameMap.put(key, name);
                        keys.add(key);
                    }
                });
            }
        }, getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    private void onExtraButtonClick() {
    }

    private void onDataRefreshed() {
    }
}
