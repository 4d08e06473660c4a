/*
 * Shows a red circular badge with a centred white label that can be dragged away. Touch events are
 * forwarded to the ChatOpener singleton in order: startDrag on down, updateDrag on move, and
 * finishDrag on up or cancel, all with raw screen coordinates. While a drag runs, the nearest
 * ListView or ScrollView ancestor is told not to intercept, so scrolling does not take over the
 * gesture. When ChatOpener reports needMove as false just before finishDrag, the badge is made
 * visible again and its label restored 50 ms later through the handler.
 */
package com.mirilia.views.custom_views.drop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.log.LogHelper;

public class WaterDrop extends RelativeLayout {

	/**
	 * Handed to ChatOpener.startDrag on every touch-down.
	 */
	private ChatOpener.DragListener dragListener;			// passed on when a drag starts

	private Paint paint = new Paint();
	private Context context;
	private TextView label;

	/**
	 * Starts true, so touches drive the drag. While false, touches are consumed but start no drag.
	 */
	private boolean dragArmed = true;			// whether touch events drive the drag

	private float downRawX = 0;
	private float downRawY = 0;
	private OnTextDroppedListener textDropListener;


	public WaterDrop(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public WaterDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setTextSize(int textSize) {
		label.setTextSize(textSize);
	}

	public void setBoldTextSize(int textSize) {
		label.setTextSize(textSize);
		label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}
	
	/**
	 * Forwards to the ChatOpener singleton rather than storing anything on this view.
	 */
	public void setOffsetY(int y) {
		ChatOpener.getInstance().setOffsetY(y);
	}

	private void initViews() {
		// disable hardware acceleration
		paint.setAntiAlias(true);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		label = new TextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		label.setTextSize(10.0f);
		label.setTextColor(0xffffffff);
		label.setLayoutParams(params);
		addView(label);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// draw ball
		paint.setColor(context.getResources().getColor(R.color.c_e44445));
		// The circle's diameter equals the view width and it is drawn before super.dispatchDraw,
		// so the label paints on top of it.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Looked up again on every touch event.
		ViewGroup parent = findScrollableParent();

		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();


				LogHelper.logInfo("WaterDrop","ACTION_DOWN mHolderEventFlag ="+dragArmed);
				if (this.dragArmed) {

					if(parent!=null)
					{
						// Keeps the scrolling ancestor from taking the gesture while the badge is
						// dragged.
						parent.requestDisallowInterceptTouchEvent(true);
					}

					ChatOpener.getInstance().startDrag(this, event.getRawX(), event.getRawY(), dragListener);
					LogHelper.logInfo("WaterDrop","ACTION_DOWN start");
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				LogHelper.logInfo("WaterDrop","ACTION_MOVE mHolderEventFlag ="+dragArmed);
				if (this.dragArmed) {

					ChatOpener.getInstance().updateDrag(event.getRawX(), event.getRawY());

					LogHelper.logInfo("WaterDrop","ACTION_MOVE update");
				}

				break;
			}
			// The drag is finished here on ACTION_UP, which falls through, and on ACTION_CANCEL.
			case MotionEvent.ACTION_UP:

				LogHelper.logInfo("WaterDrop","ACTION_UP mHolderEventFlag ="+dragArmed);
			case MotionEvent.ACTION_CANCEL:

				LogHelper.logInfo("WaterDrop","ACTION_CANCEL mHolderEventFlag ="+dragArmed);
				if (this.dragArmed) {

					if(parent!=null)
					{
						parent.requestDisallowInterceptTouchEvent(false);
					}

					// The label text and needMove are read before finishDrag runs, so they reflect
					// the state at release.
					final String text = label.getText().toString();
					boolean needMove = ChatOpener.getInstance().needMove();
					ChatOpener.getInstance().finishDrag(this, event.getRawX(), event.getRawY());

					LogHelper.logInfo("WaterDrop","ACTION_CANCEL finishDrag");
					if (!needMove) {
						LogHelper.logInfo("WaterDrop","ACTION_CANCEL text = "+text);
						// restore the label shortly after the drag has finished
						postDelayed(new Runnable() {

							@Override
							public void run() {
								// The captured text travels in msg.obj to the handler, which sets
								// it back on the label.
								Message msg = new Message();
								msg.obj = text;
								handler.sendMessage(msg);
							}
						},50);
					}
				}
				break;
		}
		// Always consuming the event makes this view receive the rest of the gesture.
		return true;
	}

	/**
	 * Created with no Looper argument, so it runs handleMessage on the thread that constructed
	 * this view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setVisibility(View.VISIBLE);
			setText((String) msg.obj);
		}
	};

	/**
	 * Walks up the parent chain and returns the first ListView or ScrollView, or null if there is
	 * none. The top view's parent is not a View, so the cast there throws, and catching it ends
	 * the search.
	 */
	private ViewGroup findScrollableParent()
	{
		ViewGroup vlistView = null;
		View vscrollView = this;

		while(true)
		{
			try
			{
				vscrollView = (View)vscrollView.getParent();
				if(vscrollView == null)
				{
					break;
				}

				if(vscrollView instanceof ListView)
				{
					vlistView = (ListView)vscrollView;
					break;
				}
				if(vscrollView instanceof ScrollView)
				{
					vlistView = (ScrollView)vscrollView;
					break;
				}
			}catch(Exception e)
			{
				break;
			}
		}

		return  vlistView;
	}

	public interface OnTextDroppedListener {
		public void onTextDropped(String text);
	}

	public void setOnTextDroppedListener(OnTextDroppedListener listener) {
		textDropListener = listener;
	}

	public void setDragListener(ChatOpener.DragListener listener) {
		dragListener = listener;
	}

}
