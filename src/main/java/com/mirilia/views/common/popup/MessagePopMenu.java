/*
 * Wraps a drop-down PopupWindow with three entries (image, position and take-photo), and all three
 * send their clicks to the single listener given to the constructor. show() anchors the menu below
 * a view and then makes it focusable, closable by an outside touch, and free of the soft keyboard.
 */
package com.mirilia.views.common.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mirilia.activity.R;

public class MessagePopMenu {
    
    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout positionLayout, imageLayout, takePhotoLayout;
    
    public MessagePopMenu(Context context, View.OnClickListener listener) {
        this.context = context;
        
        View view = LayoutInflater.from(context).inflate(R.layout.message_pop_menu, null);
        
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        imageLayout = (LinearLayout)view.findViewById(R.id.image_layout);
        positionLayout = (LinearLayout)view.findViewById(R.id.position_layout);
        takePhotoLayout = (LinearLayout)view.findViewById(R.id.takephoto_layout);
        imageLayout.setOnClickListener(listener);
        positionLayout.setOnClickListener(listener);
        takePhotoLayout.setOnClickListener(listener);
        
        // A background drawable is set because on older Android releases a PopupWindow closes on
        // an outside touch only when it has a background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
    
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
    }
    
    public void show(View button) {

        popupWindow.showAsDropDown(button);
        // These settings are applied after the window is already showing, so update() is needed to
        // push them to the live window.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }
    
    public void dismiss() {

        popupWindow.dismiss();
    }
}
