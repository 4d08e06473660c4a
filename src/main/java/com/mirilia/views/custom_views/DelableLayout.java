package com.mirilia.views.custom_views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mirilia.activity.R;

import java.util.Vector;

/**
 * The row wrapper of a DelableAdapter (layout remove_list_item): the row's own view in
 * delable_content and, in edit mode, a delete button that hands the row's item to the adapter's
 * callback. A tap on a row in edit mode marks it selected and clears the other rows.
 */
public class DelableLayout<T> extends LinearLayout {

    private T item;
    private View contentView;

    public DelableLayout(Context context) {
        super(context);
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View view) {
        if (view == contentView) {
            return;
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.delable_content);
        container.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        contentView = view;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public void enterEditMode(final DelableAdapter.ItemCallback<T> callback, boolean selected,
                              final Vector<DelableLayout<T>> layouts) {
        View delete = findViewById(R.id.delable_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.accept(item);
                }
            }
        });
        setSelected(selected);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (DelableLayout<T> layout : layouts) {
                    layout.setSelected(layout == DelableLayout.this);
                }
            }
        });
    }

    public void exitEditMode() {
        findViewById(R.id.delable_delete).setVisibility(View.GONE);
        setSelected(false);
        setOnClickListener(null);
        setClickable(false);
    }
}
