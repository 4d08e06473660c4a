/*
 * Lets the user delete entries from a list of Like items received under "infoLikes". The remaining
 * list is returned under the same key with RESULT_OK when the user leaves through the back label
 * or the back key. Selection lives in selectedMap, keyed by list position. The adapter's checkbox
 * listeners add and remove keys, and the delete layout removes the selected items. Both post
 * message 0 to the handler, which restyles the delete control and writes the selected count into
 * the back label. Because the keys are positions, the map is cleared after every delete.
 */
package com.mirilia.views.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InterestsActivity extends MangerActivity {
    private ListView interestListView;
    private TextView backTextView;
    private TextView deleteTextView;
    private LinearLayout deleteLayout;

    private InterestsAdapter adapter;
    /**
     * Only checked positions are stored, always with the value true. Unchecking removes the key
     * instead of storing false, so size() is the selected count.
     */
    private Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
    /**
     * Raw list of FacebookInfo.Like items. It is replaced by the intent's list when one is
     * present, edited in place by deletes, and handed back as the result.
     */
    private ArrayList likes = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interests);

        interestListView = (ListView) findViewById(R.id.interest_listview);
        backTextView = (TextView) findViewById(R.id.back_textview);
        deleteTextView = (TextView) findViewById(R.id.deleteitem_textview);
        deleteLayout = (LinearLayout) findViewById(R.id.deleteitem_lay);
        backTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The result holds whatever remains after the deletes, so the caller gets the
                // edited list back.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("infoLikes", likes));
                finish();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // Items are collected first and removed afterwards, because removing by position
                // inside the loop would shift later positions. Example: with positions 1 and 3
                // selected, removing index 1 first would move the old item 3 to index 2.
                ArrayList selected = new ArrayList();
                Iterator iterator = selectedMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Object key = entry.getKey();
                    Object val = entry.getValue();
                    FacebookInfo.Like entity = likes.get((Integer) key) == null ? null : (FacebookInfo.Like) likes.get((Integer) key);
                    if (entity != null) {
                        selected.add(entity);
                    }
                    Log.d("selectedHashMap", "   key " + key + "     " + val);
                }
                // removeAll removes every element that equals one of the collected entities.
                likes.removeAll(selected);
                // After removal the old positions no longer point at the same items, so the whole
                // selection is dropped.
                selectedMap.clear();
                selected.clear();
                // selectedMap was just cleared, so the label shows a count of 0.
                backTextView.setText(String.format(getResources().getString(R.string.selected_item), selectedMap.size()));
                adapter.notifyDataSetChanged();
                handler.sendEmptyMessage(0);

            }
        });
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // Assigning only when the extra exists keeps the empty default list, so
                    // getCount returns 0 instead of failing on null.
                    if (bundle.getParcelableArrayList("infoLikes") != null) {
                        likes = bundle.getParcelableArrayList("infoLikes");
                    }
                }

            }
        }
        // Nothing is selected when the screen opens.
        backTextView.setText(String.format(getResources().getString(R.string.selected_item), 0));
        adapter = new InterestsAdapter();
        interestListView.setAdapter(adapter);

    }

    class InterestsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return likes.size();
        }

        @Override
        public Object getItem(int paramInt) {
            return likes.get(paramInt);
        }

        @Override
        public long getItemId(int paramInt) {
            // The row id is simply its position. This matches the position keys used in
            // selectedMap.
            return paramInt;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            InterestsViewHolder holder;
            // A holder is made once for each inflated row and kept in the view's tag. Recycled
            // rows reuse it and skip findViewById.
            if (convertView == null) {
                holder = new InterestsViewHolder();
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.interest_item, null);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.name_textview);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (InterestsViewHolder) convertView.getTag();
            }
            holder.nameTextView.setText(((FacebookInfo.Like) likes.get(position)).getName());
            // A recycled checkbox keeps the state of its previous row, so the state is set for
            // every bind. A missing key means unchecked.
            if (selectedMap.get(position) != null) {
                holder.checkBox.setChecked(selectedMap.get(position));
            } else {
                holder.checkBox.setChecked(false);
            }
            // The position is stored as a string tag so the listener can tell which row was
            // tapped. The listener is attached again on each bind.
            holder.checkBox.setTag(String.valueOf(position));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int key = Integer.parseInt(view.getTag().toString());
                    CheckBox checkBox = (CheckBox) view;
                    if (checkBox.isChecked()) {
                        // At least one interest has to stay unselected
                        if (selectedMap == null || likes.size() - selectedMap.size() != 1) {
                            selectedMap.put(key, true);
                        } else {
                            ToastUtils.showToast(InterestsActivity.this, getResources().getString(R.string.interest_hint));
                            selectedMap.remove(key);
                            checkBox.setChecked(false);
                            // Returning skips the handler message, because the selection count did
                            // not change.
                            return;
                        }
                    } else {
                        selectedMap.remove(key);
                    }
                    Iterator iterator = selectedMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        Object key1 = entry.getKey();
                        Object val = entry.getValue();
                        Log.d("selectedHashMap", "   key " + key1 + "     " + val);
                    }
                    handler.sendEmptyMessage(0);
                }
            });

            return convertView;
        }

    }

    class InterestsViewHolder {
        public TextView nameTextView;
        public CheckBox checkBox;
    }


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any selection makes the delete control look active, and an empty selection restores
            // the normal look.
            if (selectedMap.size() != 0) {
                deleteTextView.setTextColor(getResources().getColor(kankan.wheel.R.color.white));
                deleteLayout.setBackgroundResource(R.drawable.sl_facebook_interests_selsect_bg_done);
            } else {
                deleteTextView.setTextColor(getResources().getColor(R.color.feed_text_color));
                deleteLayout.setBackgroundResource(R.drawable.sl_facebook_interests_selsect_bg_normal);
            }
            backTextView.setText(String.format(getResources().getString(R.string.selected_item), selectedMap.size()));
        }
    };

    @Override
    public void onBackPressed() {
        // The result is set before finishing, so the caller receives the list on this path as well
        // as from the back label.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("infoLikes", likes));
        finish();
        super.onBackPressed();
    }
}
