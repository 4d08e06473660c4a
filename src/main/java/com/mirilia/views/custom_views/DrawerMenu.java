/*
 * Bottom-anchored dialog that shows a list of text entries and a separate cancel button. items and
 * listeners are parallel vectors, and the adapter holds Integer indexes into them rather than the
 * items themselves. An entry whose upper-cased text equals the cancel string becomes the cancel
 * button instead of a row. show attaches the click handler and slides the menu up; dismiss
 * detaches it and slides the menu down, and the window closes only when that animation ends.
 */
package com.mirilia.views.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.common.list.CornerListView;

import java.util.Collection;
import java.util.Vector;

public class DrawerMenu extends Dialog {
    /**
     * Accepted by setBackgroundStyle and by the two-argument constructor.
     */
    public static final int STYLE_GRAY = 0;
    public static final int STYLE_RED = 1;

    CornerListView menuList;
    LinearLayout cancelBgLayout;
    TextView cancelButton = null;
    LinearLayout wrapperLayout;
    private LinearLayout bgLayout;

    /**
     * Each entry is the index of a row in items, not the row itself.
     */
    protected ArrayAdapter adapter = null;
    /**
     * When true, the row whose index is 0 is drawn in white.
     */
    boolean highlightDefault = false;
    /**
     * listeners.elementAt(i) belongs to items.elementAt(i); every add appends to both so their
     * indexes stay aligned.
     */
    Vector<MenuItem2> items = new Vector<MenuItem2>();
    Vector<MenuItemListener> listeners = new Vector<MenuItemListener>();
    private TextView menuOptionText;
    ItemClickListener itemClickListener = new ItemClickListener();
    private int colorStyle = STYLE_GRAY;
    private DismissListener dismissListener;
    private Context context;

    public void setDismissListener(DismissListener listener){
        dismissListener = listener;
    }

    /**
     * initViews must run first, because menuList only exists after the layout is inflated.
     */
    public DrawerMenu(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        initViews();
        adapter = new MenuAdapter(getContext(), 0);
        menuList.setAdapter(adapter);
    }

    /**
     * This constructor sets the adapter and applies colorStyle as the background style.
     */
    public DrawerMenu(Context context, int colorStyle) {
        super(context, R.style.dialog);
        this.context = context;
        initViews();
        this.colorStyle = colorStyle;
        setBackgroundStyle(colorStyle);
        adapter = new MenuAdapter(getContext(), 0);
        menuList.setAdapter(adapter);
    }

    /**
     * setTitle calls initViews itself, so menuList is set before the adapter is attached here.
     */
    public DrawerMenu(Context context, String title) {
        super(context, R.style.dialog);
        this.context = context;
        setTitle(title);
        adapter = new MenuAdapter(getContext(), 0);
        menuList.setAdapter(adapter);
    }

    /**
     * Inflates the layout, sizes the window, then looks up the views. This must happen before any
     * field below is used.
     */
    private void initViews() {
        setContentView(R.layout.drawer_menu_layout);
        setupWindow();
        menuList = (CornerListView) findViewById(R.id.menuLst);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        cancelBgLayout = (LinearLayout) findViewById(R.id.cancel_bg_layout);
        wrapperLayout = (LinearLayout) findViewById(R.id.wrapperLayout);
        bgLayout = (LinearLayout) findViewById(R.id.bgLayout);
    }

    /**
     * Because the argument is a String, the constructor's call resolves to this private overload
     * rather than to Dialog.setTitle(CharSequence).
     */
    private void setTitle(String title){
        initViews();
        menuOptionText = (TextView) findViewById(R.id.menuOptionTV);
        menuOptionText.setText(title);
        menuOptionText.setVisibility(View.VISIBLE);
    }

    public void setBackgroundStyle(int style){
        // An unknown style leaves the background unchanged.
        switch (style){
            case STYLE_GRAY:
                bgLayout.setBackgroundResource(R.drawable.bg_interface_silver_gray_background_normal);
                break;
            case STYLE_RED:
                bgLayout.setBackgroundResource(R.drawable.bg_interface_silver_red_background_normal);
                break;
            default: break;
        }
    }

    /**
     * Only the text is upper-cased, so an entry counts as cancel only if its upper-case form
     * equals the resource string exactly; its listener is then dropped and the button just
     * dismisses. Otherwise the new row's index is pushed, for example 2 for the third row.
     */
    public void addItem(String text, MenuItemListener listener) {
        if (text.toUpperCase().equals(getContext().getResources().getString(R.string.str_common_cancel))) {
            cancelBgLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            items.add(new MenuItem2(text));
            listeners.add(listener);
            adapter.add(items.size() - 1);
        }
    }

    /**
     * Like the two-argument form, but the stored value is passed to the listener on selection.
     */
    public void addItem(String text, int value ,MenuItemListener listener) {
        if (text.toUpperCase().equals(getContext().getResources().getString(R.string.str_common_cancel))) {
            cancelBgLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            items.add(new MenuItem2(text,value));
            listeners.add(listener);
            adapter.add(items.size() - 1);
        }
    }

    /**
     * The cancel button gets the caller's click listener instead of dismissing on its own.
     */
    public void addItem(String text, int value ,MenuItemListener listener,View.OnClickListener clickListener) {
        if (text.toUpperCase().equals(getContext().getResources().getString(R.string.str_common_cancel))) {
            cancelBgLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(clickListener);
        } else {
            items.add(new MenuItem2(text,value));
            listeners.add(listener);
            adapter.add(items.size() - 1);
        }
    }

    /**
     * Same as the four-argument form, but the row's value stays 0.
     */
    public void addItem(String text, MenuItemListener listener,View.OnClickListener clickListener) {
        if (text.toUpperCase().equals(getContext().getResources().getString(R.string.str_common_cancel))) {
            cancelBgLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(clickListener);
        } else {
            items.add(new MenuItem2(text));
            listeners.add(listener);
            adapter.add(items.size() - 1);
        }
    }

    /**
     * Replaces items and gives every entry the same listener. Adapter entries are rebuilt to
     * hold the new indexes.
     */
    public void setItems(Collection<MenuItem2> items, MenuItemListener listener) {
        clearItems();
        // The vector copies the collection's element references, so later adds to the passed
        // collection do not reach the menu.
        this.items = new Vector<MenuItem2>(items);
        for (int i = 0; i < this.items.size(); ++i) {
            listeners.add(listener);
            adapter.add(i);
        }
    }

    /**
     * Clears the backing vectors and the adapter entries.
     */
    public void clearItems() {
        items.clear();
        listeners.clear();
        adapter.clear();
    }

    public void setHighlightDefault(boolean isHighlight) {
        highlightDefault = isHighlight;
    }

    /**
     * Full-width window pinned to the bottom of the screen over a translucent background.
     */
    private void setupWindow() {
        Window window = this.getWindow();

        window.setBackgroundDrawableResource(R.color.translucent_background);

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @Override
    public void show() {
        super.show();
        // The click handler is attached only while shown, and dismiss removes it, so taps during
        // the closing animation are not delivered.
        menuList.setOnItemClickListener(itemClickListener);
        // 从下方开始向上弹出的动画
        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.move_bottom_up);
        // The move_bottom_up animation is forced to 700 ms with strong deceleration; the delay of
        // 0 starts every child at once.
        animation.setDuration(700);
        animation.setInterpolator(new DecelerateInterpolator(3));
        wrapperLayout.setLayoutAnimation(new LayoutAnimationController(animation,0));
        wrapperLayout.startLayoutAnimation();
    }

    @Override
    public void dismiss() {
        // Window closing is deferred: DismissAnimationListener calls Dialog.dismiss when the
        // slide-down ends.
        menuList.setOnItemClickListener(null);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.move_bottom_down);
        // fillAfter keeps the menu at its off-screen end position until the window actually
        // closes.
        animation.setFillAfter(true);
        animation.setAnimationListener(new DismissAnimationListener());
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator(3));
        wrapperLayout.setLayoutAnimation(new LayoutAnimationController(animation,0));
        wrapperLayout.startLayoutAnimation();
        // dismissListener fires as the animation starts, before the window is gone.
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    public void forceDismiss(){
        // Closes the window at once; the overridden dismiss still runs after it, detaching the
        // click handler and notifying dismissListener.
        super.dismiss();
        this.dismiss();
    }

    /**
     * Entries are indexes into items; the resource id 0 is never used because getView inflates
     * drawer_menu_item itself.
     */
    private class MenuAdapter extends ArrayAdapter<Integer> {

        public MenuAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = (TextView) mInflater.inflate(R.layout.drawer_menu_item, parent,false);
            } else {
                view = (TextView) convertView;
            }

            TextView tv = (TextView) view.findViewById(R.id.menu_name);

            // The corner shape depends on position against items.size(): a single row gets all
            // corners, the first gets top corners, the last gets bottom corners and any other gets
            // none. With three rows, that is top, plain, bottom.
            if(position == 0){
                if(position == items.size()-1){
                    view.setBackgroundResource(R.drawable.sl_menu_bg_even_corner);
                } else{
                    view.setBackgroundResource(R.drawable.sl_menu_bg_even_topcorner);
                }
            } else if(position == items.size()-1){
                view.setBackgroundResource(R.drawable.sl_menu_bg_even_bottomcorner);
            } else{
                view.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            }

            Integer i = getItem(position);
            // The row's original colors are saved in the tag on first use, so a recycled row that
            // was highlighted can be restored.
            if (tv.getTag() == null) {
                tv.setTag(tv.getTextColors());
            }
            // i is unboxed from the Integer entry and compared as an index into items.
            if (highlightDefault && i == 0) {
                tv.setTextColor(DrawerMenu.this.getContext().getResources().getColor(kankan.wheel.R.color.white));
            } else {
                tv.setTextColor((ColorStateList) tv.getTag());
            }

            tv.setText(items.elementAt(i).getText());

            return view;
        }

    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position at or beyond items.size() is logged and ignored. Passes the item's
            // MenuItem2.getValue() as value (0 for an item added without one).
            if (position < items.size()) {
                // Using position as an index relies on the adapter entry at position p holding p,
                // which each add and setItems keep.
                MenuItemListener listener = listeners.elementAt(position);
                if (listener != null)
                    listener.onSelected(items.elementAt(position).getText(),items.elementAt(position).getValue());
            } else {
                LogHelper.logError("DrawerMenu", "Unexptect position:\t" + position + "\t" + items.size() + "\t" + listeners.size());
            }
            // The menu closes after every click, including ignored positions and rows with a null
            // listener.
            dismiss();
        }

    }

    /**
     * Finishes a close by calling Dialog.dismiss directly, skipping the override so the animation
     * does not start again.
     */
    class DismissAnimationListener implements Animation.AnimationListener{

        @Override
        public void onAnimationEnd(Animation animation) {
            DrawerMenu.super.dismiss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    public interface MenuItemListener {
        /**
         * Receives the row's text and its value, which is 0 for rows added without one.
         */
        void onSelected(String item,int value);
    }

    public interface DismissListener{
        void onDismiss();
    }

    /**
     * An inner class, so creating one needs a DrawerMenu instance; only the outer class can use
     * the text-only constructor.
     */
    public class MenuItem2{
        private String text;

        private int value;

        private MenuItem2(String text){
            this.text = text;
        }

        public MenuItem2(String text,int value){
            this.text = text;
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
