/*
 * Bottom dialog that shows a string array as a column of buttons above a cancel button. The
 * constructor inflates the layout, gives the cancel button the caller's listener and attaches a
 * MenuAdapter over the array. It then stretches the window to full width at the bottom of the
 * screen. Tapping an item calls the optional ChoiceDialogItemListener with the item's index and
 * then dismisses the dialog.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.mirilia.activity.R;

public class ChoiceDialog extends Dialog {

	private Button cancelButton;
	private ListView listView;
	/**
	 * Must be non-null, since getCount reads its length.
	 */
	private String[] items;
	private LayoutInflater inflater;
	private ChoiceDialogItemListener itemListener;
	
	
	public interface ChoiceDialogItemListener {
		public void onItemClick(int position);
	}

	/**
	 * ccArray gives the item labels. l is attached only to the cancel button, so that button
	 * closes the dialog only if l does so.
	 */
	public ChoiceDialog(String[] ccArray, Context context, View.OnClickListener l) {
		super(context, R.style.exit_dialog_style);
		setContentView(R.layout.super_menu_layout);

		cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(l);

		items = ccArray;
		inflater = getLayoutInflater();
		listView = (ListView) findViewById(R.id.item_listview);
		listView.setAdapter(new MenuAdapter());

		Window window = getWindow();
		// Set the content to be transparent
		window.setBackgroundDrawableResource(R.color.translucent);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		window.setGravity(Gravity.BOTTOM);
	}

	class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// position value equals to its id
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			convertView = inflater.inflate(R.layout.super_menu_layout_item, null);
			
			Button view = (Button) convertView.findViewById(R.id.item_btn);
			
			view.setText(items[position]);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// The listener is optional, and dismiss runs after it in either case.
					if (itemListener != null) {
						itemListener.onItemClick(position);
					}
					dismiss();
				}
			});
			
			// Picks a background by position so the first, middle and last rows differ. A list of
			// one item gets the single background. With three items, index 0 gets top, 1 gets the
			// plain middle background and 2 gets bottom.
			if(position==0&&1==getCount()){
				view.setBackgroundResource(R.drawable.sl_menu_single_bg);	
			}else if(position==0){
				view.setBackgroundResource(R.drawable.sl_menu_top_bg);
			}else if(getCount()-1==position){
				view.setBackgroundResource(R.drawable.sl_menu_bottom_bg);	
			}else if(position>0&&position<getCount()-1){
				view.setBackgroundResource(R.drawable.sl_menu_bg);
			}
			return convertView;
		}

	}

	public ChoiceDialogItemListener getItemListener() {
		return itemListener;
	}

	public void setItemListener(ChoiceDialogItemListener itemListener) {
		this.itemListener = itemListener;
	}

}
