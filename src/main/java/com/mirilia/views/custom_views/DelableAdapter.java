/*
 * Base adapter whose rows are each wrapped in a DelableLayout, with subclasses supplying only the
 * inner content through createItemView. The adapter holds the edit flag, the selected positions
 * and the item callback, and getView hands them to the row's layout on every bind. enterEditMode
 * and exitEditMode flip the flag and refresh the list so that every visible row rebinds.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.mirilia.activity.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public abstract class DelableAdapter<T> extends ArrayAdapter<T> {
    public interface ItemCallback<T> {
        void accept(T element);
    }

    /**
     * Read on each getView; setEditMode changes it without notifyDataSetChanged, so rows only
     * update when they are next rebound.
     */
    boolean editing = false;
    /**
     * Holds adapter positions, not items, so entries are not adjusted when the data changes.
     */
    Set<Integer> selectedPositions = new HashSet<Integer>();
    /**
     * Every wrapper getView has ever created; the whole set goes to each row that enters edit
     * mode.
     */
    Vector<DelableLayout<T>> layouts = new Vector<DelableLayout<T>>();
    ItemCallback<T> callback;

    public DelableAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public DelableAdapter(Context context, int textViewResourceId,
                          List<T> objects) {
        super(context, textViewResourceId, objects);
    }

    public DelableAdapter(Context context, int textViewResourceId,
                          T[] objects) {
        super(context, textViewResourceId, objects);
    }

    public boolean isEditMode(){
        return editing;
    }

    public void setEditMode(boolean editMode){
        editing = editMode;
    }

    /**
     * Receives the wrapper's current content view, so a subclass can reuse it, and must return the
     * view to place inside the wrapper.
     */
    public abstract View createItemView(int position, View itemView, ViewGroup parent);

    @SuppressWarnings("unchecked")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        DelableLayout<T> layout;
        // A wrapper is built only when nothing is recycled; remove_list_item is inflated into it
        // and attached to it at once.
        if (convertView == null) {
            layout = new DelableLayout<>(getContext());
            layouts.add(layout);
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.remove_list_item, layout, true);
        } else {
            // The cast holds because recycled views for this adapter are the wrappers it returned
            // earlier.
            layout = (DelableLayout<T>) convertView;
        }
        View view = createItemView(position, layout.getContentView(), parent);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setContentView(view);
        layout.setItem(item);

        if (editing) {
            // Each row gets its own checked state from whether its position is in
            // selectedPositions.
            layout.enterEditMode(callback, selectedPositions.contains(position), layouts);
        } else {
            layout.exitEditMode();
        }
        return layout;
    }

    public void select(int position) {
        selectedPositions.add(position);
    }

    /**
     * A null argument clears the selection; a non-null one is added to the existing positions
     * rather than replacing them.
     */
    public void setSelection(Collection<Integer> items){
        if (items == null)
            selectedPositions.clear();
        else
            selectedPositions.addAll(items);
    }

    public void enterEditMode(ItemCallback<T> callback) {
        editing = true;
        this.callback = callback;
        notifyDataSetChanged();
    }

    public void exitEditMode() {
        editing = false;
        callback = null;
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }
}
