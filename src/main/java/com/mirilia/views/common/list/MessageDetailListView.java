package com.mirilia.views.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a chat's messages. Rows are told apart by view ids derived from the message ids;
 * the screen keeps it scrolled to the newest message (transcript mode).
 */
public class MessageDetailListView extends ListView {

    public MessageDetailListView(Context context) {
        super(context);
    }

    public MessageDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageDetailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
