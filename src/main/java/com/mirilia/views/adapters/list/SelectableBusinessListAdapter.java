/*
 * Adds a multi-select mode on top of BusinessListAdapter. In selection mode each row shows a
 * selector image and gets a shared click listener. A click toggles the row's business in
 * selectedBusinesses, swaps the image and notifies the SelectionListener. Leaving the mode empties
 * the selection and removes the click handling. Membership checks use List.contains, so they
 * depend on Business.equals.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectableBusinessListAdapter extends BusinessListAdapter {

    private List<Business> selectedBusinesses;
    private SelectionListener selectionListener;
    boolean selectionMode = false;

    public SelectableBusinessListAdapter(Activity activity, List<Business> businesses) {
        super(activity, businesses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inherited viewHolder is checked after inflateView for this row and used right away,
        // before any other row is bound.
        View retView = super.inflateView(convertView);
        if (viewHolder != null && retView != null) {
            Business business = businesses.get(position);
            if (business != null) {
                super.bindBusiness(business);
                if (selectionMode) {
                    viewHolder.selector.setVisibility(View.VISIBLE);
                    if (!ValidationUtils.isEmpty(selectedBusinesses)
                            && selectedBusinesses.contains(business)) {
                        viewHolder.selector.setImageResource(R.drawable.ic_edict_select);
                    } else {
                        viewHolder.selector.setImageResource(R.drawable.ic_edict_unselect);
                    }
                    // Storing the business and selector on the row lets the one shared listener
                    // know which item and image to toggle. Recycled rows have these tags rewritten
                    // on every bind.
                    retView.setTag(R.id.tag_business, business);
                    retView.setTag(R.id.tag_imageview, viewHolder.selector);
                    retView.setOnClickListener(itemClickListener);
                    retView.setClickable(true);
                } else {
                    viewHolder.selector.setVisibility(View.GONE);
                    retView.setOnClickListener(null);
                    retView.setClickable(false);
                }
            }
        }
        return retView;
    }

    @Override
    public void setBusinesses(List<Business> businesses) {
        this.businesses = businesses;
        notifyDataSetChanged();
    }

    /**
     * Leaving the mode empties the existing list in place, so a list obtained earlier from
     * getSelectedBusinesses also becomes empty.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            if (!ValidationUtils.isEmpty(selectedBusinesses)) {
                selectedBusinesses.clear();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list. It is null before the first selection and after clearSelection.
     */
    public List<Business> getSelectedBusinesses() {
        return selectedBusinesses;
    }

    /**
     * The field is nulled first, so setSelectionMode finds nothing to clear, and a previously
     * returned list keeps its items.
     */
    public void clearSelection() {
        selectedBusinesses = null;
        setSelectionMode(false);
    }

    /**
     * The list is created lazily on the first click. A business already in it is removed and shown
     * unselected; otherwise it is added and shown selected.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectionMode) {
                if (selectedBusinesses == null) {
                    selectedBusinesses = new ArrayList<Business>();
                }
                Business business = (Business) v.getTag(R.id.tag_business);
                ImageView imageView = (ImageView) v.getTag(R.id.tag_imageview);
                if (business != null && selectedBusinesses.contains(business)) {
                    selectedBusinesses.remove(business);
                    imageView.setImageResource(R.drawable.ic_edict_unselect);
                } else {
                    selectedBusinesses.add(business);
                    imageView.setImageResource(R.drawable.ic_edict_select);
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            }
        }
    };

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Called after every toggle so the owner can react to the new selection, for example by
     * updating a count.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }
}
