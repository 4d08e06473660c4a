/*
 * Shared base for the emoticon grid adapters, holding the click listener and declaring callbacks
 * for normal, big and delete cells.
 */
package com.mirilia.views.adapters.emoticons;

import android.widget.BaseAdapter;

public abstract class BaseEmoticonsAdapter extends BaseAdapter {
    protected OnEmoticonClickListener listener;


    public interface OnEmoticonClickListener {
        public void onEmoticonClick(int position, int index, int emoticonImageResourceRef);
        public void onBigEmoticonClick(int position, int index, int resid);
        public void onDeleteClick();
    }
}
