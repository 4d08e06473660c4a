/*
 * Shows a full-width dialog anchored to the bottom of the screen, holding one wheel plus confirm
 * and cancel views taken from single_layout. Callers set the wheel's adapter and the buttons'
 * actions through the public fields. show slides the content up after the window opens. dismiss
 * slides it down and closes the window only when that animation ends.
 */
package kankan.wheel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.R;
import kankan.wheel.widget.WheelView;

public class SingleWheelDialog extends Dialog {
    public WheelView wheel;
    public WheelView secondWheel;
    /**
     * Looked up as TextView, so the layout may use any TextView subclass for these views.
     */
    public TextView confirmButton;
    public TextView cancelButton;

    private LinearLayout wrapper;
    private Button button;

    public SingleWheelDialog(Context context) {
        super(context, R.style.Theme_Translucent);
        initViews();
    }

    private void initViews() {
        // The views looked up below exist only after the content view is set.
        setContentView(R.layout.single_layout);
        configureWindow();
        wheel = (WheelView) findViewById(R.id.wheelView);
        confirmButton = (TextView) findViewById(R.id.comfirmButton);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        wrapper = (LinearLayout) findViewById(R.id.wrapperLayout);
    }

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
        // The window is shown before the layout animation starts on the wrapper. A zero delay
        // animates every child together.
        super.show();
        Animation localAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.move_bottom_up);
        localAnimation.setDuration(700L);
        localAnimation.setInterpolator(new DecelerateInterpolator(3.0F));
        LayoutAnimationController localLayoutAnimationController = new LayoutAnimationController(
                localAnimation, 0.0F);
        wrapper.setLayoutAnimation(localLayoutAnimationController);
        wrapper.startLayoutAnimation();
    }

    @Override
    public void dismiss() {
        // Starts a 500 ms slide-down instead of closing, and the window stays open until
        // DismissListener runs. fillAfter holds the content at the bottom so it does not reappear
        // before the window closes.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.move_bottom_down);
        animation.setFillAfter(true);
        animation.setAnimationListener(new DismissListener());
        animation.setDuration(500L);
        animation.setInterpolator(new AccelerateInterpolator(3.0F));
        LayoutAnimationController localLayoutAnimationController = new LayoutAnimationController(
                animation, 0.0F);
        wrapper.setLayoutAnimation(localLayoutAnimationController);
        wrapper.startLayoutAnimation();
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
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
            // Goes straight to Dialog.dismiss, bypassing the overridden dismiss, which would only
            // start the animation again.
            SingleWheelDialog.super.dismiss();
        }
    }
}
