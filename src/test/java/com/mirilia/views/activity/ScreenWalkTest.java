/*
 * Goes in from launch by dispatching real touch events: the login chooser, the sign-up form, login
 * with the stored account, then each tab of the main screen. check runs on every screen. It
 * gathers each shown view that is clickable and has a click listener, and asserts that the view
 * has a size. It also asserts that the view lies within the window unless a scrolling ancestor
 * carries it that way. Finally it hit-tests the view's centre with target and accepts the view
 * only if what is reached is the view itself, inside it, or one of its ancestors. The fixed
 * qualifiers give every run the same window size in pixels.
 */
package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.mirilia.AppTestBase;
import com.mirilia.activity.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The way in from the start, by touch, on a phone of 360 by 740 dp: each control a screen shows has
 * a size, lies on the screen (or in what scrolls), and a finger at its centre reaches it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest extends AppTestBase {

    @Test
    public void fromTheLoginChooserThroughEachTabEveryControlIsThereForAFinger() throws Exception {
        // Two forwards from the launched screen reach the login chooser.
        Activity chooser = next(next(launch()));
        check(chooser);
        touch(chooser, "Sign up with email");
        Activity form = next(chooser);
        check(form);
        touch(form, "Log in");
        Activity login = next(chooser);
        check(login);
        type(login, R.id.usr, "alice@mail.example");
        type(login, R.id.pwd, passwordOf(10001));
        touch(login, "Log in");
        // The login request may take a while; the screen finishing is the sign that it succeeded,
        // with up to 20 s allowed.
        waitFor(login::isFinishing, 20000);
        // Once the login screen closes, the chooser is in front again, and the screen it forwards
        // to must be MainActivity.
        FragmentActivity main = (FragmentActivity) next(back(login, chooser));
        assertEquals(MainActivity.class, main.getClass());
        check(main);
        for (String tab : new String[]{"Food", "Cart", "Messages", "Orders", "Wealth", "Discover", "Me"}) {
            touch(main, tab);
            // Controls are checked only after the tab's fragment is shown and resumed, so its
            // views are laid out.
            waitFor(() -> StartTest.shownTab(main) != null && StartTest.shownTab(main).isResumed(), 5000);
            check(main);
        }
    }

    /** A finger down and up at the centre of the control that shows the text */
    private void touch(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        // A label is usually a TextView that does not take clicks, so the walk climbs to the first
        // clickable ancestor, or to the top view if none is clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        float[] at = centre(view);
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and the same point, and the up comes 50 ms later, so the
        // view sees a short tap and no move.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Runs whatever the tap posted to the main looper, including the click itself, before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each control the screen shows: its size, its place and what a finger at its centre reaches */
    private void check(Activity screen) {
        // Waits at least 1 s, then until no request is running, for at most 20 s, so late content
        // is laid out before it is measured.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until && !requestsRunning(), 20000);
        View root = screen.getWindow().getDecorView();
        List<View> controls = new ArrayList<>();
        collect(root, controls);
        for (View control : controls) {
            String name = screen.getClass().getSimpleName() + ": " + describe(control);
            assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            // The horizontal bound is skipped for a view carried sideways, e.g. the controls of a
            // pager page beside the shown one.
            if (!scrolls(control, true)) {
                assertTrue(name + " is off the screen", at[0] >= 0 && at[0] + control.getWidth() <= root.getWidth());
            }
            if (!scrolls(control, false)) {
                assertTrue(name + " is off the screen", at[1] >= 0 && at[1] + control.getHeight() <= root.getHeight());
            } else {
                // Asks the scrolling ancestors to bring a 2×2 px square at the view's centre on
                // screen at once, so the centre measured next is the scrolled one.
                control.requestRectangleOnScreen(new Rect(control.getWidth() / 2 - 1, control.getHeight() / 2 - 1,
                        control.getWidth() / 2 + 1, control.getHeight() / 2 + 1), true);
            }
            float[] centre = centre(control);
            if (centre[0] < 0 || centre[0] >= root.getWidth()) {
                continue; // a page beside the one shown
            }
            View reached = target(root, centre[0], centre[1]);
            // Either direction passes: the finger may reach a clickable child of the control, or a
            // clickable ancestor that the control lies in; a null reached fails as "nothing".
            if (!within(reached, control) && !within(control, reached)) {
                fail(name + " is covered: a finger at its centre reaches " + (reached == null ? "nothing" : describe(reached)));
            }
        }
    }

    private static void collect(View view, List<View> controls) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // A view needs both a click listener and clickable set, so views that react only through
        // touch listeners are left out.
        if (view.isClickable() && view.hasOnClickListeners()) {
            controls.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), controls);
            }
        }
    }

    /** The view lies in one that scrolls it across (or down) */
    private static boolean scrolls(View view, boolean across) {
        for (View p = view; p.getParent() instanceof View; ) {
            p = (View) p.getParent();
            // Across means a HorizontalScrollView, any parent that can still scroll left or right,
            // or a class whose name ends in ViewPager; down means a ScrollView, an AbsListView, or
            // a parent that can scroll up or down.
            if (across ? p instanceof HorizontalScrollView || p.canScrollHorizontally(1) || p.canScrollHorizontally(-1)
                    || p.getClass().getName().endsWith("ViewPager")
                    : p instanceof ScrollView || p instanceof AbsListView || p.canScrollVertically(1) || p.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // E.g. a view at (20,100) that is 101 by 40 px gives (70.5,120); the half pixel is kept as
        // a float.
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** The view a touch at this point goes to, as the views hand it on (the top one that takes taps) */
    private static View target(View view, float x, float y) {
        // INVISIBLE and GONE both end the search in this branch.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The bounds are half-open, so a point on the right or bottom edge belongs to the next
        // view.
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from the last index down, since later children are drawn over
            // earlier ones; the first hit wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = target(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        // A view that does not take clicks returns null, so its parent gets the point next, as it
        // does in a real dispatch.
        return view.isClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        // The walk includes view itself; a null view never enters the loop, so the result is
        // false.
        for (View p = view; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static String describe(View view) {
        String id = view.getClass().getSimpleName();
        // Ids of 0 or below have no resource name; a positive id made in code has none either, and
        // the catch then keeps the class name.
        if (view.getId() > 0) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException generated) {
                // an id the code made
            }
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Gives e.g. "usr [32,400 656x96]": the resource name, the position in the window and the
        // size in px.
        return id + " [" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + "]";
    }
}
