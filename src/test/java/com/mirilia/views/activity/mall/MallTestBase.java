package com.mirilia.views.activity.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.standin.HomeCommands;
import com.mirilia.views.fragments.home.TabTestBase;

import java.util.List;

/** What the mall's tests share: the home tab's helpers, lists and the stand-in's cart */
public abstract class MallTestBase extends TabTestBase {

    /** The home's third banner (summer picks) opens its product grid */
    protected Activity summerBanner(FragmentActivity main) throws Exception {
        tapBanner(main, 2);
        return shows(main);
    }

    /** The row of a list on the screen that shows the text */
    protected static View row(Activity screen, String text) {
        return row(screen.getWindow().getDecorView(), text);
    }

    /** The row of a list in the view (a dialog's) that shows the text, scrolled into sight */
    protected static View row(View root, String text) {
        View view = find(root, text);
        for (RecyclerView list : lists(root, new java.util.ArrayList<>())) {
            for (int i = 0; view == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                view = find(root, text);
            }
        }
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no row of " + text + " in " + texts(root));
        }
        return view;
    }

    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView && view.isShown()) {
            found.add((RecyclerView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lists(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** The stand-in's cart of user 10001 */
    protected static List<HomeCommands.Shopping.CartLine> cart() {
        return HomeCommands.shopping(server.state()).cart(10001);
    }
}
