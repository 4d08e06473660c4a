/*
 * Shows a comment author's avatar in an ImageView and turns a tap on it into opening that author's
 * contact page. loadCommentAvatar first puts up the default head image, then, when the comment has
 * a head picture, passes the resolved URL to the shared ImageLoader. The tap handler reads the
 * binder's listener, checkSameUser, currentUserId and activity at click time. It calls the
 * optional ExpressionListener, then either shows a same-person toast or opens the contact page.
 */
package com.mirilia.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.FeedInteraction;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;

public class CommentAvatarBinder {
	private final static String TAG = "ShowExpressionAndCommentObj";
	private AddressBookDoc task = null;
	private boolean checkSameUser ;
	public ExpressionListener listener;
	private Activity activity;
	/**
	 * Stays -1 with the three-argument constructor, so the same-user check then matches only an
	 * author id of -1.
	 */
	private int currentUserId = -1;

	public CommentAvatarBinder(AddressBookDoc task, Activity context,
			boolean checkSameUser) {
		super();
		this.task = task;
		this.activity = context;
		this.checkSameUser = checkSameUser;
	}

	public CommentAvatarBinder(AddressBookDoc task, Activity context,
			boolean checkSameUser, int currentUserId) {
		this(task, context, checkSameUser);
		this.currentUserId = currentUserId;
	}

	public ExpressionListener getListener() {
		return listener;
	}

	public void setListener(ExpressionListener listener) {
		this.listener = listener;
	}

	private void loadCommentAvatar(ImageView headPicView, final Comment comment) {
		// The placeholder is shown before any load starts, so the view never sits empty while
		// ImageLoader fetches; the else branch sets it again.
		headPicView.setImageResource(R.drawable.default_head);
		final String url;
		if (!StringUtils.isEmpty(comment.getHeadPic())) {
			url = ImageDisplayUtils.getOriginalUrl(comment.getHeadPic());
			String fileExt = FileNameUtils.getFileExtension(url);
			String finalUrl = url;
			// A video avatar is requested as a still image next to it, e.g. "x/clip.mp4" is loaded
			// as "x/clip.mp4.jpg".
			if ("mp4".equals(fileExt)) {
				finalUrl = url + ".jpg";
			}
			LogHelper.logDebug("setCommentAvatar", "avatarUrl is " + finalUrl);
			ImageLoader.getInstance().displayImage(finalUrl, headPicView,
					ImageDisplayUtils.defaultHeadOptions);
		} else {
			headPicView.setImageResource(R.drawable.default_head);
		}
		// The click handler is attached even without a head picture, and it gets the raw head
		// picture value, not the resolved URL.
		headPicView.setOnClickListener(new AvatarClickListener(comment.getAuthorId(), comment.getUserId(),comment.getHeadPic()));
	}

	public void onExpressionClick(View view, FeedInteraction interaction) {

	}

	private class AvatarClickListener implements View.OnClickListener {
		private int friendUid;
		private String userId;
		private String avatarUrl;

		public AvatarClickListener(int friendUid, String userId, String avatarUrl) {
			this.friendUid = friendUid;
			this.userId = userId;
			this.avatarUrl = avatarUrl;
		}

		@Override
		public void onClick(View view) {
			LogHelper.logDebug(TAG, "AvatarOnClickListener onclick friendUid "
					+ friendUid + " userId " + userId + "avatarUrl " + avatarUrl);
			// Both listener methods run before the id checks, so they fire even when the tap then
			// does nothing; the boolean from canDismiss is not used.
			if (listener != null) {
				listener.onDismiss();
				listener.canDismiss();
			}
			// An author id of 0 ends the tap here without a toast or navigation.
			if(friendUid != 0){
                if(checkSameUser && currentUserId==friendUid){
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.the_same_person));
                }else {
                    // userId is only logged; the page is opened with the numeric author id, an
                    // empty string and the raw avatar value.
                    ContactOpener opener = new ContactOpener(activity, friendUid, "", avatarUrl);
                    opener.openContactPage();
                }
            }
		}
	}

	public interface ExpressionListener {
		public void onDismiss();

		public boolean canDismiss();
	}
}
