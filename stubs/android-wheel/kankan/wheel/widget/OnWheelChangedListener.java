/*
 * Stand-in for android-wheel (kankan.wheel.widget.OnWheelChangedListener), which no registry here serves:
 * told each time a WheelView's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
