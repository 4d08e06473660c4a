/*
 * Shows a list of strings in a dialog window that fills the screen width, with an optional title
 * and a cancel button. The constructors only store the activity, listeners, items and title.
 * onCreate inflates the layout and positions the window, then initViews wires the list and the
 * button, so items and title are read only when the dialog is first created. Tapping a row passes
 * its position to the item listener and dismisses the dialog. The cancel button calls the optional
 * cancel listener and dismisses. Row text colors use a default unless setColors supplied them.
 */
package com.mirilia.utils.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;

import java.util.List;

public class SelectDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private int topColor;
    private int bottomColor;

    /**
     * False until setColors runs; while false, getView writes the default color into topColor and
     * bottomColor on every row bind.
     */
    private boolean colorsSet = false;

    private Activity activity;
    private List<String> items;
    private OnItemSelectListener listener;
    private OnCancelClickListener cancelListener;
    private Button cancelButton;

    private String title;
    private TextView titleView;

    /**
     * Unlike the other three constructors, this one turns off dismissal by touching outside the
     * window; it takes no title argument, so the title view stays hidden.
     */
    public SelectDialog(Activity activity, int theme,
                        OnItemSelectListener listener, OnCancelClickListener cancelListener,
                        List<String> items) {
        super(activity, theme);
        this.activity = activity;
        this.listener = listener;
        this.cancelListener = cancelListener;
        this.items = items;
        setCanceledOnTouchOutside(false);
    }

    public SelectDialog(Activity activity, int theme,
                        OnItemSelectListener listener, OnCancelClickListener cancelListener,
                        List<String> items, String title) {
        super(activity, theme);
        this.activity = activity;
        this.listener = listener;
        this.cancelListener = cancelListener;
        this.items = items;
        this.title = title;
        setCanceledOnTouchOutside(true);
    }

    /**
     * No cancel listener is stored here, so the cancel button only dismisses the dialog.
     */
    public SelectDialog(Activity activity, int theme,
                        OnItemSelectListener listener, List<String> items) {
        super(activity, theme);
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        setCanceledOnTouchOutside(true);
    }

    public SelectDialog(Activity activity, int theme,
                        OnItemSelectListener listener, List<String> items, String title) {
        super(activity, theme);
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        this.title = title;
        setCanceledOnTouchOutside(true);
    }

    /**
     * The window's y offset is set to the display height, its width to fill-parent, and
     * onWindowAttributesChanged applies these attributes. initViews must run after setContentView
     * because its findViewById calls search the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view_content = getLayoutInflater().inflate(
                R.layout.view_dialog_select, null);
        setContentView(view_content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window w = getWindow();
        w.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(lp);
        initViews();
    }

    private void initViews() {
        // The adapter holds the same list object, and getCount calls items.size(), so items must
        // not be null by this point.
        DialogItemAdapter adapter = new DialogItemAdapter(items);
        ListView list = (ListView) findViewById(R.id.dialog_list);
        list.setOnItemClickListener(this);
        list.setAdapter(adapter);
        cancelButton = (Button) findViewById(R.id.mBtn_Cancel);

        titleView = (TextView) findViewById(R.id.mTv_Title);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener, if any, runs before the dialog is dismissed.
                if (cancelListener != null) {
                    cancelListener.onCancel(v);
                }
                dismiss();
            }
        });

        // A null or empty title hides the title view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Stored as the row view's tag so a recycled row reuses its label without another
     * findViewById.
     */
    public static class ItemHolder {
        public TextView label;
    }

    private class DialogItemAdapter extends BaseAdapter {

        private List<String> items;
        private LayoutInflater inflater;
        /**
         * Reassigned on every getView call, either from a new instance or from the recycled row's
         * tag, so it only refers to the row being bound.
         */
        private ItemHolder holder;

        public DialogItemAdapter(List<String> items) {
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.view_dialog_item, null);
                holder.label = (TextView) convertView
                        .findViewById(R.id.dialog_item_bt);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.label.setText(items.get(position));
            // Without setColors, both colors are reset to the same default on each bind, so the
            // first row and later rows share one text color.
            if (colorsSet == false) {
                topColor = Color.parseColor("#047cff");
                bottomColor = Color.parseColor("#047cff");
            }
            // The background depends on the row's place in the list. With one item, that row gets
            // the single-row drawable. Otherwise row 0 gets the top drawable, the last row the
            // bottom one, and the rest the center one. For three items, rows 0, 1 and 2 get top,
            // center and bottom.
            if (1 == items.size()) {
                holder.label.setTextColor(topColor);
                holder.label
                        .setBackgroundResource(R.drawable.dialog_item_bg_only);
            } else if (position == 0) {// top
                holder.label.setTextColor(topColor);
                holder.label
                        .setBackgroundResource(R.drawable.select_dialog_item_bg_top);
            } else if (position == items.size() - 1) {// buttom
                holder.label.setTextColor(bottomColor);
                holder.label
                        .setBackgroundResource(R.drawable.select_dialog_item_bg_buttom);
            } else {// center
                holder.label.setTextColor(bottomColor);
                holder.label
                        .setBackgroundResource(R.drawable.select_dialog_item_bg_center);
            }
            return convertView;
        }
    }

    public interface OnItemSelectListener {
        /**
         * 选中监听
         */
        void onItemSelected(AdapterView<?> parent, View view, int position,
                            long id);
    }

    public interface OnCancelClickListener {
        void onCancel(View view);
    }

    /**
     * The row's position and id are passed on unchanged, and the dialog is dismissed only after
     * the listener returns.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        listener.onItemSelected(parent, view, position, id);
        dismiss();
    }

    /**
     * topColor applies to the first or only row and bottomColor to all other rows. getView reads
     * them at bind time, so rows already drawn keep their old color until they are rebound.
     */
    public void setColors(int topColor, int buttomColor) {
        this.topColor = topColor;
        this.bottomColor = buttomColor;
        colorsSet = true;
    }
}
