/*
 * Binds food categories as selectable labels in a RecyclerView and keeps one selected position.
 * Each bind compares the row's position with selectedIndex to choose the marker's visibility, the
 * text color and the background. The row above the selection gets a top-shaped drawable and the
 * row below it a bottom-shaped one. A tap reports the position to the listener, then makes it the
 * selection and redraws every row; setSelectedIndex redraws the same way from code.
 */
package com.mirilia.views.food.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.food.FoodCategoryBean;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<FoodCategoryBean> categories;
    /**
     * Starts at 0, so the first category is shown as selected before any tap.
     */
    private int selectedIndex = 0;

    private CategoryAdapterListener listener;

    public CategoryAdapterListener getListener() {
        return listener;
    }

    public void setListener(CategoryAdapterListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Not range-checked: a value outside 0..size-1 leaves no row showing the selection marker.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    public CategoryAdapter(Context context, List<FoodCategoryBean> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_label_item_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.label.setText(categories
                .get(position).getName());
        if (position == selectedIndex) {
            categoryViewHolder.selectView.setVisibility(View.VISIBLE);
            categoryViewHolder.label.setTextColor(Color.parseColor("#E44446"));
        } else {
            categoryViewHolder.selectView.setVisibility(View.GONE);
            categoryViewHolder.label.setTextColor(Color.parseColor("#222222"));
        }

        // Rows touching the selected one get shaped backgrounds. Selection 0 has only a lower
        // neighbour, so row 1 gets the bottom drawable. The last selection has only an upper
        // neighbour, so row size-2 gets the top drawable. With five rows and selection 2, row 1
        // gets the top drawable, row 3 the bottom one, and rows 0 and 4 the plain color. With a
        // single category, this first branch wins because selectedIndex == 0 is checked first.
        if (selectedIndex == 0) {
            if (position == 1) {
                categoryViewHolder.container.setBackground(
                        context.getResources()
                                .getDrawable(R.drawable.food_laber_bottom_bgc));
            } else {
                categoryViewHolder.container.setBackgroundColor(
                        Color.parseColor("#f2f2f2"));
            }
        } else if (selectedIndex == categories.size() - 1) {
            if (position == (categories.size() - 2)) {
                categoryViewHolder.container.setBackground(
                        context.getResources()
                                .getDrawable(R.drawable.food_laber_top_bgc));
            } else {
                categoryViewHolder.container.setBackgroundColor(
                        Color.parseColor("#f2f2f2"));
            }
        } else {
            if (position == (selectedIndex - 1)) {
                categoryViewHolder.container.setBackground(
                        context.getResources()
                                .getDrawable(R.drawable.food_laber_top_bgc));
            } else if (position == (selectedIndex + 1)) {
                categoryViewHolder.container.setBackground(
                        context.getResources()
                                .getDrawable(R.drawable.food_laber_bottom_bgc));
            } else {
                categoryViewHolder.container.setBackgroundColor(
                        Color.parseColor("#f2f2f2"));
            }
        }

        // Runs after the neighbour logic, so the selected row always ends with this color
        // whichever branch ran above.
        if (selectedIndex == position) {
            categoryViewHolder.container.setBackgroundColor(
                    Color.parseColor("#ffffff"));
        }

        // position is captured at bind time. The selection moves only when a listener is set, and
        // inside the callback getSelectedIndex() still returns the old value, because the listener
        // is called before selectedIndex changes.
        categoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CategoryAdapter.this.listener != null) {
                    CategoryAdapter.this.listener.onCategorySelected(position);
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so onBindViewHolder is never reached with it.
        return (categories != null && categories.size() > 0) ?
                categories.size() : 0;
    }

    public interface CategoryAdapterListener{
        void onCategorySelected(int pos);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private View selectView;
        private RelativeLayout container;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label_tv);
            selectView = itemView.findViewById(R.id.select_view);
            container = (RelativeLayout) itemView.findViewById(R.id.label_layout);
        }
    }
}
