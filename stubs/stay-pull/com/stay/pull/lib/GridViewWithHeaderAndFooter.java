/*
 * Stand-in for the pull-to-refresh library com.stay.pull.lib (GridViewWithHeaderAndFooter), which no
 * registry here serves: a GridView that shows header views above its items and footer views below them,
 * each across the grid's full width. Item clicks report the position in the app's adapter (header and
 * footer rows are not counted).
 */
package com.stay.pull.lib;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each header and footer as one whole grid row by wrapping the app's adapter in
 * HeaderFooterAdapter: a row's first cell is a FullWidthCell holding the view, and its other cells
 * are invisible FillerCells as tall as that view, while the app's items are padded up to a full
 * last row. getAdapter gives back the app's adapter, and adding or removing a header or footer
 * notifies the grid. With 3 columns, one header and 7 items, there are 3 header cells and 9 item
 * cells. A click at position 5 reports item 2, and positions 10 and 11 are padding with no item
 * and no click.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private HeaderFooterAdapter wrapper;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        changed();
    }

    public boolean removeHeaderView(View view) {
        boolean removed = headers.remove(view);
        changed();
        return removed;
    }

    public void addFooterView(View view) {
        footers.add(view);
        changed();
    }

    public boolean removeFooterView(View view) {
        boolean removed = footers.remove(view);
        changed();
        return removed;
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public int getFooterViewCount() {
        return footers.size();
    }

    private void changed() {
        if (wrapper != null) {
            wrapper.notifyChanged();
        }
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapper != null) {
            wrapper.release();
        }
        wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Override
    public ListAdapter getAdapter() {
        return wrapper == null ? null : wrapper.getWrappedAdapter();
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int item = position - headers.size() * columns();
                if (wrapper != null && item >= 0 && item < wrapper.items.getCount()) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    /** A cell as wide as the whole grid, holding a header or footer view. */
    private class FullWidthCell extends FrameLayout {

        FullWidthCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell filling the rest of a header or footer row, as tall as the row's view. */
    private static class FillerCell extends View {

        private View rowView;

        FillerCell(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowView == null ? 0 : rowView.getMeasuredHeight());
        }
    }

    /** Lays out the header rows, the app's items (the last row filled up) and the footer rows. */
    private class HeaderFooterAdapter implements WrapperListAdapter {

        final ListAdapter items;
        private final DataSetObservable observable = new DataSetObservable();
        private final DataSetObserver itemObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                observable.notifyChanged();
            }

            @Override
            public void onInvalidated() {
                observable.notifyInvalidated();
            }
        };

        HeaderFooterAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(itemObserver);
        }

        void release() {
            items.unregisterDataSetObserver(itemObserver);
        }

        void notifyChanged() {
            observable.notifyChanged();
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        private int itemCells() {
            int count = items.getCount();
            int rest = count % columns();
            return rest == 0 ? count : count + columns() - rest;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return items;
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + footers.size() * columns();
        }

        /** The header or footer view of the row holding position, or null for the app's items. */
        private View rowView(int position) {
            if (position < headerCells()) {
                return headers.get(position / columns());
            }
            int footerCell = position - headerCells() - itemCells();
            return footerCell >= 0 ? footers.get(footerCell / columns()) : null;
        }

        private int item(int position) {
            return position - headerCells();
        }

        @Override
        public Object getItem(int position) {
            int item = item(position);
            return item >= 0 && item < items.getCount() ? items.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = item(position);
            return item >= 0 && item < items.getCount() ? items.getItemId(item) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return items.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            int item = item(position);
            if (item >= 0 && item < items.getCount()) {
                return items.getItemViewType(item);
            }
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = item(position);
            if (item >= 0 && item < items.getCount()) {
                return items.getView(item, convertView, parent);
            }
            View row = rowView(position);
            if (row != null && position % columns() == 0) {
                FullWidthCell cell = new FullWidthCell(parent.getContext());
                if (row.getParent() instanceof ViewGroup) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                cell.addView(row);
                return cell;
            }
            FillerCell filler = new FillerCell(parent.getContext());
            filler.rowView = row;
            return filler;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = item(position);
            return item >= 0 && item < items.getCount() && items.isEnabled(item);
        }

        @Override
        public boolean isEmpty() {
            return items.isEmpty() && headers.isEmpty() && footers.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}
