/*
 * Shows a bottom-anchored dialog of five wheels for picking a year, month, day, hour and minute,
 * and returns the choice as zero-padded strings. The constructors fix the year span around the
 * current year and then build every wheel in initViews. Wheels hold zero-based indexes, so the
 * year index is an offset from minYear, and the month and day indexes sit one below their calendar
 * values. Turning the year or month wheel rebuilds the day wheel through updateDays so its length
 * matches that month. show and dismiss slide the content in and out, and the real dismissal waits
 * for the exit animation to end.
 */
package kankan.wheel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.R;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateTimeWheelDialog extends Dialog {
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public WheelView hourWheel;
    public WheelView minuteWheel;
    public Button confirmButton;
    public Button cancelButton;

    private RelativeLayout dateWrapper;
    private NumericAdapter yearAdapter;
    private StringArrayAdapter monthAdapter;
    private NumericAdapter dayAdapter;
    private TextView textView;
    String format = "%02d";
    /**
     * Field initializers run in textual order, so calendar is set before the current year, month,
     * day, hour and minute below are read from it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Half-width of the year span. With the default of 10 the year wheel has 21 entries, from ten
     * years back to ten years ahead.
     */
    int yearRange = 10;
    int currentYear = calendar.get(Calendar.YEAR);
    int currentMonth = calendar.get(Calendar.MONTH);
    int maxYear = currentYear + 10;
    int minYear = currentYear - 10;
    /**
     * An index into the year wheel rather than a year. Because the wheel starts at minYear, index
     * yearRange is currentYear.
     */
    int selectedYear = yearRange;
    int selectedMonth = currentMonth;
    /**
     * Zero-based, so the 1st of the month is index 0.
     */
    int selectedDay = (calendar.get(Calendar.DAY_OF_MONTH) - 1);
    int selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
    int selectedMinute = calendar.get(Calendar.MINUTE);
    private Context context;

    public DateTimeWheelDialog(Context context) {
        super(context, R.style.Theme_Translucent);
        this.context = context;
        initViews();
    }

    /**
     * A yearRange of zero or less keeps the default span of ten years each way. With 5, the wheel
     * runs from currentYear - 5 to currentYear + 5 and starts on index 5, the current year.
     */
    public DateTimeWheelDialog(Context context, int yearRange) {
        super(context, R.style.Theme_Translucent);
        this.context = context;
        if (yearRange > 0) {
            this.maxYear = currentYear + yearRange;
            this.minYear = currentYear - yearRange;
            this.yearRange = yearRange;
            selectedYear=this.yearRange;
        }
        initViews();
    }

    /**
     * A null date selects the current moment. The wheels must exist, so this works only after
     * initViews, which both constructors run. A year outside minYear..maxYear gives an index
     * outside the year wheel.
     */
    public void setDate(Date date) {
        Calendar tmpCalendar = Calendar.getInstance();
        if (date != null) {
            tmpCalendar.setTimeInMillis(date.getTime());
        }
        selectedYear = tmpCalendar.get(Calendar.YEAR) - minYear;
        selectedMonth = tmpCalendar.get(Calendar.MONTH);
        selectedDay = (tmpCalendar.get(Calendar.DAY_OF_MONTH) - 1);
        selectedHour = tmpCalendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = tmpCalendar.get(Calendar.MINUTE);
        // Year and month are positioned before the day, so the day index is applied last.
        yearWheel.setCurrentItem(selectedYear);
        monthWheel.setCurrentItem(selectedMonth);
        dayWheel.setCurrentItem(selectedDay);
        hourWheel.setCurrentItem(selectedHour);
        minuteWheel.setCurrentItem(selectedMinute);
    }

    /**
     * Order matters here. The year and month wheels get their adapters and current items before
     * updateDays reads them in the call below. The day wheel is positioned only after updateDays
     * has given it an adapter.
     */
    private void initViews() {
        configureWindow();
        setContentView(R.layout.time_layout);
        confirmButton = (Button) findViewById(R.id.dt_comfirmButton);
        cancelButton = (Button) findViewById(R.id.dt_cancelButton);
        dateWrapper = (RelativeLayout) findViewById(R.id.dateWrapperLayout);
        monthWheel = (WheelView) findViewById(R.id.monthWheelView);
        yearWheel = (WheelView) findViewById(R.id.yearWheelView);
        dayWheel = (WheelView) findViewById(R.id.dayWheelView);

        // Shared by the year and month wheels only, since the hour and minute wheels do not affect
        // the day count.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(final WheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheel, monthWheel, dayWheel);
            }

        };
        String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
                "Aug", "Sep", "Oct", "Nov", "Dec" };
        // The highlighted entry is currentMonth, not selectedMonth, so the highlight stays on this
        // month even after setDate.
        monthAdapter = new StringArrayAdapter(getContext(), months,
                currentMonth);
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(R.id.wheel_text);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(selectedMonth);
        monthWheel.addChangingListener(listener);
        monthWheel.setPosition(WheelView.Position.MIDDLE);

        yearAdapter = new NumericAdapter(getContext(), minYear, maxYear,
                selectedYear);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(R.id.wheel_text);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(selectedYear);
        yearWheel.addChangingListener(listener);
        yearWheel.setPosition(WheelView.Position.LEFT);
        // Builds the day wheel for the initial year and month; the day wheel has no adapter before
        // this call.
        updateDays(yearWheel, monthWheel, dayWheel);
        dayWheel.setCurrentItem(selectedDay);
        dayWheel.setPosition(WheelView.Position.MIDDLE);

        hourWheel = (WheelView) findViewById(R.id.hourWheelView);
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 0, 23,
                format);
        adapter.setItemResource(R.layout.wheel_text_item);
        adapter.setItemTextResource(R.id.wheel_text);
        hourWheel.setViewAdapter(adapter);
        hourWheel.setPosition(WheelView.Position.MIDDLE);
        hourWheel.setCurrentItem(selectedHour);
        minuteWheel = (WheelView) findViewById(R.id.minWheelView);
        NumericWheelAdapter adapter2 = new NumericWheelAdapter(context, 0, 59,
                format);
        adapter2.setItemResource(R.layout.wheel_text_item);
        adapter2.setItemTextResource(R.id.wheel_text);
        minuteWheel.setViewAdapter(adapter2);
        // Only the minute wheel wraps around; the hour wheel stops at 0 and 23.
        minuteWheel.setCyclic(true);
        minuteWheel.setPosition(WheelView.Position.RIGHT);
        minuteWheel.setCurrentItem(selectedMinute);
    }

    /**
     * Adapter that marks one fixed index with a different text color and a sans-serif face.
     * selectedIndex is set at construction and does not follow the wheel.
     */
    private class StringArrayAdapter extends ArrayWheelAdapter<String> {
        int selectedIndex;
        int position;

        public StringArrayAdapter(Context context, String[] months,
                int currentItem) {
            super(context, months);
            selectedIndex = currentItem;
            int txtSize = 16;
            setTextSize(txtSize);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // highlight the item given at construction
            if (position == selectedIndex) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // configureTextView compares this stored index, so it is recorded before delegating to
            // the base adapter.
            position = index;
            return super.getItem(index, cachedView, parent);

        }
    }

    /**
     * Numeric counterpart of StringArrayAdapter, used for the year and day wheels. selectedIndex
     * is an index from minValue, not a value, so for days 1..n an index of k highlights day k + 1.
     */
    private class NumericAdapter extends NumericWheelAdapter {
        int selectedIndex;
        int position;

        public NumericAdapter(Context context, int minValue, int maxValue,
                int currentItem) {
            super(context, minValue, maxValue);
            selectedIndex = currentItem;
            int txtSize = 16;
            setTextSize(txtSize);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // highlight the item given at construction
            if (position == selectedIndex) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            position = index;
            return super.getItem(index, cachedView, parent);

        }
    }

    /**
     * Pins the window to the bottom edge at full width over a translucent background.
     */
    private void configureWindow() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.translucent_background);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = LayoutParams.FILL_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void show() {
        // The dialog is shown first so the wrapper is on screen when the animation starts. A zero
        // delay in the LayoutAnimationController starts every child at once.
        super.show();
        Animation localAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.move_bottom_up);
        localAnimation.setDuration(700L);
        localAnimation.setInterpolator(new DecelerateInterpolator(3.0F));
        LayoutAnimationController localLayoutAnimationController = new LayoutAnimationController(
                localAnimation, 0.0F);
        dateWrapper.setLayoutAnimation(localLayoutAnimationController);
        dateWrapper.startLayoutAnimation();
    }

    /**
     * Does not close the dialog itself. It starts the slide-down, and DismissListener closes the
     * window when the animation ends.
     */
    @Override
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.move_bottom_down);
        // Keeps the content at the end position so it does not jump back before the window closes.
        animation.setFillAfter(true);
        animation.setAnimationListener(new DismissListener());
        animation.setDuration(500L);
        animation.setInterpolator(new AccelerateInterpolator(3.0F));
        LayoutAnimationController localLayoutAnimationController = new LayoutAnimationController(
                animation, 0.0F);
        dateWrapper.setLayoutAnimation(localLayoutAnimationController);
        dateWrapper.startLayoutAnimation();
    }

    class DismissListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation paramAnimation) {
        }

        @Override
        public void onAnimationRepeat(Animation paramAnimation) {
        }

        @Override
        public void onAnimationEnd(Animation paramAnimation) {
            // Calls Dialog.dismiss directly. Calling the overridden dismiss here would start
            // another exit animation instead of closing the window.
            DateTimeWheelDialog.super.dismiss();
        }
    }

    /**
     * Rebuilds the day adapter from the selected year and month, so leap years count. For example,
     * a leap year with month index 1 gives maxValue 29. The current day is clamped: index 30 (the
     * 31st) in a 30-day month becomes min(30, 31) = 30, which is index 29. The highlight marks
     * today's day number whatever month is shown.
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // Read before the calendar is moved, so this is today's day of month.
        int today = calendar.get(Calendar.DATE);
        // start from the first day so that choosing a shorter month does not roll over
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, minYear + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayAdapter = new NumericAdapter(getContext(), 1, maxValue,
                today - 1);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.wheel_text);
        day.setViewAdapter(dayAdapter);

        int curDay = Math.min(maxValue, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * Returns the year as the adapter's text for the current index. The other getters format the
     * indexes themselves.
     */
    public String getYear() {
        return (String) yearAdapter.getItemText(yearWheel.getCurrentItem());
    }

    /**
     * Month index 0 becomes "01", and getDay works the same way.
     */
    public String getMonth() {
        return String.format(format, monthWheel.getCurrentItem() + 1);
    }

    public String getDay() {
        return String.format(format, dayWheel.getCurrentItem() + 1);
    }

    /**
     * The hour and minute wheels start at 0, so the index is the value itself, padded to two
     * digits.
     */
    public String getHour() {
        return String.format(format, hourWheel.getCurrentItem());
    }

    public String getMinute() {
        return String.format(format, minuteWheel.getCurrentItem());
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

}
