/*
 * Supplies rows for a single-choice list from a string array, marking the row at checkedPosition
 * as checked and all others unchecked.
 */
package com.evnotec.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

public class SingleChoiceAdapter extends BaseAdapter {

    private String[] items;
    private LayoutInflater inflater;
    /**
     * Fixed at construction; nothing here changes it.
     */
    private int checkedPosition;

    public SingleChoiceAdapter(Context context, String[] items, int checkedPosition) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.checkedPosition = checkedPosition;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Recycled views are reused, so the checked state is set on every call to keep a
            // reused row from carrying a check from another position.
            view = inflater.inflate(android.R.layout.select_dialog_singlechoice,null);
        }

        // The platform single-choice layout's root is a CheckedTextView, which also satisfies the
        // TextView cast below.
        if (view instanceof CheckedTextView) {
            if (position == checkedPosition){
                ((CheckedTextView) view).setChecked(true);
            }else {
                ((CheckedTextView) view).setChecked(false);
            }
        }

        ((TextView) view).setText(items[position]);
        return view;
    }

}
