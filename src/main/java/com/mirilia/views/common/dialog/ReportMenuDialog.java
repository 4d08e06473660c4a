/*
 * Bottom sheet that lists report reasons from a string array resource, one button per entry, plus
 * a cancel button wired to the caller's click listener. Tapping a reason passes its array index to
 * the ReportListener, if one is set, and then dismisses the sheet. Each button reads the listener
 * field at click time, so the listener can be set at any point before a tap.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.mirilia.activity.R;

/**
 * 举报弹出框
 */
public class ReportMenuDialog extends Dialog {

    private ListView listView;
    private String[] reportTypes;
    private LayoutInflater inflater;
    private ReportListener listener;
    private Button cancelButton;

    public ReportMenuDialog(Context context, android.view.View.OnClickListener listener) {
        super(context, R.style.exit_dialog_style);
        setContentView(R.layout.report_menu_layout);

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        // The cancel button only invokes the supplied listener, so closing the sheet is left to
        // that listener.
        cancelButton.setOnClickListener(listener);

        reportTypes = context.getResources().getStringArray(R.array.report_type);
        inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.report_listview);
        listView.setAdapter(new ReportAdapter());

        // 设定宽度
        Window window = getWindow();
        // 使背景透明
        window.setBackgroundDrawableResource(R.color.translucent);
        LayoutParams params = window.getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

    public ReportListener getListener() {
        return listener;
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    class ReportAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // The count comes from the array loaded in the constructor; an empty array shows no
            // rows.
            return reportTypes.length;
        }

        @Override
        public Object getItem(int position) {
            return reportTypes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row rather than reusing convertView.
            View view = inflater.inflate(R.layout.report_menu_layout_item, null);
            Button button = (Button) view.findViewById(R.id.item_btn);
            button.setText(reportTypes[position]);
            button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The reported value is the index, not the text, so it matches the position in
                    // the report_type array.
                    if(listener!=null){
                        listener.onReportSelected(position);
                    }
                    dismiss();

                }
            });

            // Backgrounds depend on position: a lone row gets the single style; otherwise the
            // first row gets the top style, the last row the bottom style, and every row between
            // them the plain style. With three rows, positions 0, 1 and 2 get top, middle and
            // bottom.
            if (position == 0 && 1 == getCount()) {
                button.setBackgroundResource(R.drawable.sl_menu_single_bg);
            } else if (position == 0) {
                button.setBackgroundResource(R.drawable.sl_menu_top_bg);
            } else if ((getCount() - 1) == position) {
                button.setBackgroundResource(R.drawable.sl_menu_bottom_bg);
            } else if(position > 0 && position < (getCount() -1)){
                button.setBackgroundResource(R.drawable.sl_menu_bg);
            }

            return view;
        }


    }

    public interface ReportListener {
        public void onReportSelected(int reportType);
    }
}
