package com.evnotec.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnotec.contact.entities.ContactSet;
import com.evnotec.inputmethod.process.ContactInsertAdapter;

import java.util.ArrayList;

/**
 * 常用对话框
 */
public class DialogBuilder {

    /**
     * 选中联系人信息后的回调，text 为选中的内容（空格分隔）
     */
    public interface OnContactChooseListener {
        void onChoose(String text);
    }

    public static Dialog createAlertDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    public static Dialog createAlertDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener, String buttonText) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, listener).create();
    }

    public static Dialog createAlertDialog(Context context, String title, String message,
            String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).create();
    }

    public static Dialog createCustomDialog(Context context, View titleView, View contentView,
            String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context).setCustomTitle(titleView).setView(contentView)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).create();
    }

    /**
     * 转圈的进度框；cancelListener 为 null 时不可取消
     */
    public static Dialog createIndeterminateProgressDlg(Context context, String title, String message,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * 确定/取消的选择框，两个按钮都回调 listener（which 区分）
     */
    public static Dialog createDecisionDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).create();
    }

    public static Dialog createListDialog(Context context, String title, String[] items,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).create();
    }

    /**
     * 联系人信息的多选框：点选切换勾选，确定时把勾选的内容交给 listener
     */
    public static Dialog createContactCheckListDialog(Context context, String title,
            ArrayList<ContactSet> contactSets, final OnContactChooseListener listener) {
        final ContactInsertAdapter adapter = new ContactInsertAdapter(context, contactSets);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.changeCheck(position);
                adapter.notifyDataSetChanged();
            }
        });
        return new AlertDialog.Builder(context).setTitle(title).setView(listView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoose(adapter.getContactsDesc());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoose(null);
                    }
                }).create();
    }
}
