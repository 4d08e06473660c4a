/*
 * The constructor clamps the year range, inflates the layout and fills the year and month wheels
 * from fixed numeric ranges. It then sets all three wheels from the given Calendar. The day
 * wheel's adapter is not fixed: updateDays rebuilds it from the current year and month, once
 * before the day is set and again whenever the year or month wheel changes. That order matters,
 * because setting the day first would index an adapter without the right number of days. The
 * getters turn wheel indexes back into text, using minYear as the year offset and a one-based
 * month and day.
 */
package kankan.wheel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

import kankan.wheel.R;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Dialog with year, month and day wheels, docked at the bottom like SingleWheelDialog (without its slide
 * animation). Years run from minYear to maxYear; the getters turn the wheels' indexes into text.
 */
public class DateWheelDialog extends Dialog {
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public TextView confirmButton;
    public TextView cancelButton;

    /**
     * Replaced by a new adapter on every updateDays call.
     */
    private NumericWheelAdapter dayAdapter;
    private TextView textView;
    /**
     * Zero-pads months and days to two digits, both in the wheels and in getMonth and getDay.
     */
    String format = "%02d";
    /**
     * Also the offset of the year wheel: index 0 is minYear.
     */
    private final int minYear;
    private final int maxYear;

    public DateWheelDialog(Context context, int minYear, int maxYear, Calendar selected) {
        super(context, R.style.Theme_Translucent);
        this.minYear = minYear;
        // A maxYear below minYear is raised to it, so the year adapter holds at least one year.
        this.maxYear = Math.max(minYear, maxYear);
        initViews(selected);
    }

    private void initViews(Calendar selected) {
        // The layout must be set before the findViewById calls below can find the wheels and
        // buttons.
        setContentView(R.layout.date_layout);
        configureWindow();
        confirmButton = (TextView) findViewById(R.id.comfirmButton);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        yearWheel = (WheelView) findViewById(R.id.yearWheelView);
        monthWheel = (WheelView) findViewById(R.id.monthWheelView);
        dayWheel = (WheelView) findViewById(R.id.dayWheelView);

        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(getContext(), minYear, maxYear);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(R.id.wheel_text);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setPosition(WheelView.Position.LEFT);

        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(getContext(), 1, 12, format);
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(R.id.wheel_text);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setPosition(WheelView.Position.MIDDLE);
        dayWheel.setPosition(WheelView.Position.RIGHT);

        // A year outside the range opens on the nearest end of it.
        int year = Math.max(minYear, Math.min(maxYear, selected.get(Calendar.YEAR)));
        yearWheel.setCurrentItem(year - minYear);
        // Calendar.MONTH is zero-based like the wheel index, so it is used as it is: March is 2.
        monthWheel.setCurrentItem(selected.get(Calendar.MONTH));
        // Sizes the day adapter for the chosen month first, so that day 31 of January (index 30)
        // exists when it is set.
        updateDays();
        dayWheel.setCurrentItem(selected.get(Calendar.DAY_OF_MONTH) - 1);

        // Only the year and month wheels get this listener, since moving the day wheel does not
        // change the number of days.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        yearWheel.addChangingListener(listener);
        monthWheel.addChangingListener(listener);
    }

    private void configureWindow() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.translucent_background);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Starts from the first day so that choosing a shorter month does not roll over.
        calendar.set(Calendar.DATE, 1);
        // Maps the index back to a year: with minYear 2000, index 24 is 2024.
        calendar.set(Calendar.YEAR, minYear + yearWheel.getCurrentItem());
        calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
        // For example, February 2024 gives 29 and February 2023 gives 28.
        int maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keeps the day inside the new month: the 31st moved to April becomes the 30th.
        int curDay = Math.min(maxValue, dayWheel.getCurrentItem() + 1);
        dayAdapter = new NumericWheelAdapter(getContext(), 1, maxValue, format);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.wheel_text);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(curDay - 1);
    }

    public String getYear() {
        return String.valueOf(minYear + yearWheel.getCurrentItem());
    }

    public String getMonth() {
        // The index is zero-based, so index 2 shows as "03".
        return String.format(format, monthWheel.getCurrentItem() + 1);
    }

    public String getDay() {
        return String.format(format, dayWheel.getCurrentItem() + 1);
    }

    /** The text view the caller shows the chosen date in. */
    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }
}
