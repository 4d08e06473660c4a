/*
 * A text view that counts up from zero to a target number given as text, showing each step.
 * setRollingText optionally skips a repeated text and then picks the decimal or the integer path
 * by rollType. rollDecimal or rollInteger parses the text, resets the counter and has the
 * single-thread executor post a first message that carries the step size. The handler shows the
 * current value, adds the step and posts itself again until the target is reached, then shows the
 * exact target. Every path goes through the handler field messageHandler, and each new roll first
 * clears that handler's queued frames.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.mirilia.activity.R;
import com.mirilia.views.common.util.NumberFormatUtil;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数字滚动TextView
 */
public class NumberRollingView extends AppCompatTextView {

    public NumberRollingView(Context context) {
        this(context, null);
    }

    public NumberRollingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Single worker thread that only computes the step size and posts the first message; every
     * later frame runs in the handler. onDetachedFromWindow replaces it with a new pool.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private double targetDecimal;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Running counters read and advanced by the handler; each roll resets the matching one to 0
     * before it starts.
     */
    private double currentDecimal = 0;

    private int targetInteger;

    private int currentInteger;

    /**
     * 滚动次数
     */
    private int duration;

    /**
     * 滚动的文本是否需要添加','分隔符
     */
    private boolean useSeparator;

    /**
     * 是否需要检查重复
     */
    private boolean checkDuplicate;

    /**
     * 当前文本
     */
    private String lastText;

    /**
     * 0 (MSG_DECIMAL_ROLL) selects the decimal roll; any other value selects the integer roll.
     */
    private int rollType;

    /**
     * 指定滚动类型(小数 , 整数)
     */
    private static final int MSG_DECIMAL_ROLL = 0;
    private static final int MSG_INTEGER_ROLL = 1;

    public NumberRollingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberRollingView);

        // Attributes are read by their index in the styleable. The defaults are 30 steps, the
        // decimal roll, separators on and the duplicate check on.
        duration = typedArray.getInt(0, 30);
        rollType = typedArray.getInt(2, 0);
        useSeparator = typedArray.getBoolean(3, true);
        checkDuplicate = typedArray.getBoolean(1, true);
        typedArray.recycle();
    }

    /**
     * 设置滚动次数
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 设置滚动类型
     */
    public void setRollType(int rollType) {
        this.rollType = rollType;
    }

    /**
     * 设置是否添加分隔符
     */
    public void setUseSeparator(boolean useSeparator) {
        this.useSeparator = useSeparator;
    }

    /**
     * 设置非重复显示模式
     */
    public void setCheckDuplicate(boolean checkDuplicate) {
        this.checkDuplicate = checkDuplicate;
    }

    /**
     * 设置滚动文字
     */
    public void setRollingText(String str) {

        // With the check on, a text equal to the last one returns without rolling; the first call,
        // or a call after an empty lastText, always rolls.
        if (checkDuplicate) {

            if (TextUtils.isEmpty(lastText)) {
                lastText = str;
                startRolling(str);
            } else {
                if (lastText.equals(str)) {
                    return;
                }
                lastText = str;
                startRolling(str);
            }
        } else {
            // With the check off, lastText is left alone, so turning the check back on compares
            // against whatever was stored before.
            startRolling(str);
        }
    }

    /**
     * 开始滚动
     */
    private void startRolling(String text) {
        if (rollType == MSG_DECIMAL_ROLL) {
            rollDecimal(text);
        } else {
            rollInteger(text);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so setText
     * here runs on that thread even though the first message comes from the executor.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DECIMAL_ROLL:

                    // Each frame shows the value before the step is added, so the first frame
                    // always shows 0.00.
                    String str = decimalFormat.format(currentDecimal).toString();
                    if (useSeparator) {
                        String format = NumberFormatUtil.formatWithSeparator(str, true);
                        setText(format);
                    } else {
                        setText(str);
                    }

                    currentDecimal += ((Double) msg.obj).doubleValue();

                    if (currentDecimal < targetDecimal) {
                        Message message = messageHandler.obtainMessage();
                        message.what = MSG_DECIMAL_ROLL;
                        message.obj = msg.obj;

                        // The next frame is queued with no delay, so the pace of the roll is set
                        // by how fast the looper drains these messages.
                        messageHandler.sendMessage(message);

                    } else {
                        // The last frame shows targetDecimal itself rather than the counter, which
                        // may have overshot it by up to one step.
                        if (useSeparator) {
                            String endText = NumberFormatUtil.formatWithSeparator(decimalFormat.format(targetDecimal), true);
                            setText(endText);
                        } else {
                            setText(decimalFormat.format(targetDecimal));
                        }
                    }

                    break;

                case MSG_INTEGER_ROLL:

                    if (useSeparator) {
                        String str1 = NumberFormatUtil.formatWithSeparator(String.valueOf(currentInteger), false);
                        setText(str1);
                    } else {
                        setText(String.valueOf(currentInteger));
                    }

                    // Worked example: a target of 100 over 30 steps gives a step of 3. Frames show
                    // 0, 3, … 99; the counter then reaches 102, which is not below 100, so 100 is
                    // shown.
                    currentInteger += (int) msg.obj;
                    if (currentInteger < targetInteger) {
                        Message message = messageHandler.obtainMessage();
                        message.what = MSG_INTEGER_ROLL;
                        message.obj = msg.obj;

                        messageHandler.sendMessage(message);

                    } else {
                        if (useSeparator) {
                            String endText = NumberFormatUtil.formatWithSeparator(String.valueOf(targetInteger), false);
                            setText(endText);
                        } else {
                            setText(String.valueOf(targetInteger));
                        }
                    }
                    break;
            }
        }
    };

    public void rollDecimal(String text) {
        // Drops any frames still queued from an earlier roll, so the new roll does not interleave
        // with the old one.
        messageHandler.removeCallbacksAndMessages(null);

        // Commas are dropped before parsing, so "-1,234.50" ends on -1234.5. Text that still fails
        // to parse is shown unchanged.
        String targetString = text.replace(",", "");

        try {
            targetDecimal = Double.parseDouble(targetString);
            // A zero target shows the given text unchanged and starts no roll.
            if (targetDecimal == 0) {
                setText(text);
            } else {

                currentDecimal = 0;

                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        Message message = messageHandler.obtainMessage();

                        // Example: a target of 3.00 over 30 steps gives 0.1 per step. A negative
                        // target gives a value below 0.01, so the step becomes 0.01, and the first
                        // frame shows 0.00 before the target is shown.
                        double msgObj = targetDecimal / duration;

                        message.what = MSG_DECIMAL_ROLL;

                        // 每次递增至少0.01
                        double interval = !(msgObj < 0.01) ? msgObj : 0.01;
                        message.obj = interval;

                        messageHandler.sendMessage(message);
                    }
                });
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setText(text);
        }
    }

    public void rollInteger(String text) {
        messageHandler.removeCallbacksAndMessages(null);

        String targetString = text.replace(",", "");

        try {

            targetInteger = Integer.parseInt(targetString);

            // Targets below the step count, including zero and negatives, are shown as given
            // without rolling, which keeps the integer step below at 1 or more.
            if (targetInteger < duration) {
                setText(text);
            } else {

                currentInteger = 0;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        Message message = messageHandler.obtainMessage();

                        // Integer division drops the remainder; the final frame then shows the
                        // exact target.
                        int interval = targetInteger / duration;

                        message.what = MSG_INTEGER_ROLL;
                        message.obj = interval;

                        messageHandler.sendMessage(message);
                    }
                });
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setText(text);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The old pool's thread ends; the new pool starts a thread only when a roll needs one.
        executor.shutdown();
        executor = Executors.newFixedThreadPool(1);
    }
}
