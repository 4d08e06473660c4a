/*
 * Stand-in for android-wheel (kankan.wheel.widget.adapters.WheelViewAdapter), which no registry here
 * serves: what a WheelView shows.
 */
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of item index; cachedView, when not null, is a view this adapter made before. */
    View getItem(int index, View cachedView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
