/*
 * Abstract RecyclerView adapter base holding protected fields for subclasses: a context, a tag
 * string, an item count and a default view type.
 */
package com.mirilia.views.adapters.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

abstract public class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int TYPE_DEFAULT = 0;
    protected Context context;
    protected String tag = "BaseAdapter";
    protected int itemCount = 0;
}
