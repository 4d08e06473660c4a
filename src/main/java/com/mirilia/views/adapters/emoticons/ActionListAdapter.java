package com.mirilia.views.adapters.emoticons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of an action dialog (delete, cancel, ...): one line of text per action, in the order
 * given, so the dialog's "which" is the index into the array.
 */
public class ActionListAdapter extends BaseAdapter {

    private final String[] actions;
    private final LayoutInflater inflater;

    public ActionListAdapter(String[] actions, Context context) {
        this.actions = actions;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return actions.length;
    }

    @Override
    public Object getItem(int position) {
        return actions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(actions[position]);
        return row;
    }
}
