/*
 * Drives a three-step place picker for word-bank downloads inside a list. The list starts with
 * DictUtils.Level1; each tap raises level, refills the items from the next table and extends a
 * download path, and the third tap reports the final choice and resets level to 0. Tapped texts
 * accumulate in contentBuilder, while locationUrl is static and so is shared by every instance.
 * The listener hears every tap, at whichever step.
 */
package com.evnotec.inputmethod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnotec.inputmethod.base.R;
import com.evnotec.util.DictUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 同步词库下载地区某级选择列表的适配器
 */
public final class AdapterDcitsDownLoad extends BaseAdapter {
    /**
     * Built up as "WordBank/" + first + "/" + second + "/" + third, so picking "A", then "B", then
     * "C" yields "WordBank/A/B/C".
     */
    private static String locationUrl;
    private static String lastSelected;
    int level;
    /**
     * 城市
     */
    private String cityLabel = "城市";
    List<String> items;
    private Context context;
    PopuoItemClick listener;
    private StringBuilder contentBuilder;

    /**
     * The list starts filled with Level1 items while level is still 0, so it can be shown before
     * initData runs.
     */
    public AdapterDcitsDownLoad(Context context, PopuoItemClick listener) {
        this.context = context;
        items = new ArrayList<String>();
        Collections.addAll(items, DictUtils.Level1);
        this.listener = listener;
        contentBuilder = new StringBuilder();
    }

    // 加载数据
    void loadItems(String content) {
        // Runs after items has been cleared, with level already raised by the tap: level 1 loads
        // Level2, level 2 loads the cities mapped to the tapped text, and any other level empties
        // contentBuilder and reloads Level1. If sCityMap has no entry for the text,
        // Collections.addAll receives a null array and throws NullPointerException.
        switch (level) {
            case 1:
                contentBuilder.append(content);
                Collections.addAll(items, DictUtils.Level2);
                break;
            case 2:

                if (!content.isEmpty()) {
                    contentBuilder.append(content);
                }
                Collections.addAll(items, DictUtils.sCityMap.get(content));
                break;
            default:
                contentBuilder.delete(0, contentBuilder.length());
                Collections.addAll(items, DictUtils.Level1);
                break;
        }

    }

    public void clearLocationUrl() {
        locationUrl = "";
    }

    public String getContent() {
        return contentBuilder.toString();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int location) {
        return location;
    }

    @Override
    public View getView(final int location, View view, ViewGroup viewGroup) {
        Holder holder = null;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.list_dicts_popup_window_item, null);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // The text view is looked up on every bind, even for a reused holder, and its click
        // handler is replaced each time so that it reads the text of the row it now shows.
        holder.textView = (TextView) view
                .findViewById(R.id.popupwindow_item_text_view);
        holder.textView.setText(items.get(location).trim());
        final Holder holderRef = holder;
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // level is raised before the branch, so 1 and 2 mean the step just tapped, and a
                // third tap makes it 3.
                level++;
                String selectItemContent = holderRef.textView.getText()
                        .toString().trim();
                if (level > 2) {
                    // 通知下载词库
                    if (listener != null) {
                        // At the final step the path gains the item with no trailing slash, and
                        // only when a listener is set.
                        locationUrl += selectItemContent;
                        lastSelected = selectItemContent;
                        listener.onClick(selectItemContent);
                    }
                    // 初始化
                    level = 0;
                } else {
                    // 更新数据，显示
                    notificationDataChange(selectItemContent);
                    if (level == 1) {
                        locationUrl = "WordBank" + "/" + selectItemContent
                                + "/";
                    } else if (level == 2) {
                        locationUrl += selectItemContent + "/";
                    }
                    if (listener != null) {
                        listener.onClick(selectItemContent);
                    }

                }

            }
        });

        return view;
    }

    /*
     * 初始化数据
     */
    public void initData() {
        // With level at 0, loadItems takes its default branch, which clears the accumulated
        // content and reloads Level1.
        level = 0;
        notificationDataChange("");
    }

    // 数据更新通知
    public void notificationDataChange(String content) {
        items.clear();
        loadItems(content);
    }

    /**
     * 标题选择的监听器
     */
    public interface PopuoItemClick {
        /**
         * 点击回调
         *
         **/
        void onClick(String content);
    }

    public int getTag() {
        return level;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    class Holder {
        TextView textView;
    }
}
