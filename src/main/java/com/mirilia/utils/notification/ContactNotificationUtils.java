/*
 * Shows a system notification when another user sends a follow request, with buttons to accept or
 * ignore it. The sender's avatar is loaded asynchronously, and the notification is built only once
 * that load finishes or fails. The notification id is the sender's uid parsed as an int.
 * IgnoreReceive cancels by that same parsed uid, so only that sender's notification is removed.
 * Nothing is posted while an activity of this app is on top, and a cancelled avatar load posts
 * nothing either.
 */
package com.mirilia.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.Notice;
import com.mirilia.provider.DBNotice;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.app.AppStateUtils;
import com.mirilia.views.activity.contacts.FriendsRequisitionActivity;

public class ContactNotificationUtils {
	/**
	 * 忽略通知的广播 action
	 */
	public static final String ACTION_IGNORE_NOTIFICATION = "android.intent.action.notificationignore";

	public static void showFollowingNotification(final DBNotice notice, final Context context) {

		// The avatar URL is derived from the notice's head picture field, so one image load runs
		// per notice.
		String url = Contact.getHeadPicUrlPath(notice.getNotice().getHeadPic());

		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String uri, View view) {

			}

			@Override
			public void onLoadingFailed(String uri, View arg1, FailReason arg2) {
				// On a failed load, the bundled default head image is decoded and used as the
				// large icon, so the notification is still shown.
				postFollowingNotification(notice, context, BitmapFactory.decodeResource(
						context.getResources(), R.drawable.default_head));
			}

			@Override
			public void onLoadingStarted(String uri, View arg1) {

			}

			@Override
			public void onLoadingComplete(String uri, View arg1, Bitmap arg2) {
				// On success, the loaded bitmap becomes the large icon as is.
				postFollowingNotification(notice, context, arg2);
			}
		});
	}

	public static void postFollowingNotification(DBNotice notice, Context context, Bitmap headPic) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// 小图标
		mBuilder.setSmallIcon(R.drawable.ic_logo_commonui_small).setContentTitle(notice.getNotice().getName());

		mBuilder.setContentText(context.getResources().getString(R.string.follow));
		mBuilder.setLargeIcon(headPic).setAutoCancel(true)
				.setTicker(notice.getNotice().getName() + " " + context.getResources().getString(R.string.friendfollowing_notice));

		if (AppUtils.isSoundEnabled(context)) {
			mBuilder.setSound(Uri
					.parse("android.resource://" + context.getPackageName()
							+ "/" + R.raw.mirilia));
		}

		Intent resultIntent = new Intent(context, FriendsRequisitionActivity.class);
		// This tap intent carries only flags, not the Notice itself. The accept intent below is
		// the one that carries the Notice.
		resultIntent.putExtra("notice_type", 0);
		resultIntent.putExtra("following_notification", true);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Math.random() is below 1, so request codes fall in 0 to 9 here; accept and ignore take
		// their code from the sender's uid, so each sender keeps its own pending intents. Keeping
		// the codes apart stops the pending intents from matching each other, where
		// FLAG_UPDATE_CURRENT would give one the other's extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) (Math.random() * 10), 
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		Intent acceptIntent = new Intent(context, FriendsRequisitionActivity.class);
		acceptIntent.putExtra("notice_type", 0);
		acceptIntent.putExtra("add_friend", true);
		// The Notice is put in as a Serializable extra. IgnoreReceive reads it back the same way,
		// so Notice must stay serializable.
		acceptIntent.putExtra("notice", notice.getNotice());
		acceptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent acceptPendingIntent = PendingIntent.getActivity(context, notice.getNotice().getFromUid().hashCode(),
				acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// This broadcast uses only the custom action, with no target component. It reaches
		// IgnoreReceive only where that receiver is registered for ACTION_IGNORE_NOTIFICATION.
		Intent ignoreIntent = new Intent(ACTION_IGNORE_NOTIFICATION);
		ignoreIntent.putExtra("notice", notice.getNotice());
		PendingIntent ignorePendingIntent = PendingIntent.getBroadcast(context, notice.getNotice().getFromUid().hashCode(),
				ignoreIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Actions are shown in the order they are added, so Ignore comes before Accept.
		mBuilder.addAction(R.drawable.following_notification_ignore, context.getResources().getString(R.string.friend_request_ignore),
				ignorePendingIntent);
		mBuilder.addAction(R.drawable.following_notification_accept, context.getResources().getString(R.string.friend_request_accept),
				acceptPendingIntent);

		Notification notification = mBuilder.build();
		// While the app is in the foreground, the notification is built but not posted.
		// Integer.parseInt throws NumberFormatException for a uid that is not a decimal int.
		if (!AppStateUtils.isTopActivityOfApp(context)) {
			// 根据不同的id更新
			notificationManager.notify(Integer.parseInt(notice.getNotice().getFromUid()), notification);
		}

	}

	/**
	 * Handles the Ignore button by cancelling the notification whose id was set in
	 * postFollowingNotification.
	 */
	public static class IgnoreReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case, and a broadcast with any other action is
			// ignored.
			if (intent.getAction().equalsIgnoreCase(ACTION_IGNORE_NOTIFICATION)) {
				// The Notice must come from the ignore intent's "notice" extra. The cancel id is
				// parsed from its uid exactly as when posting, so the two ids match.
				Notice notice = (Notice) intent.getSerializableExtra("notice");
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 根据不同的id取消
				notificationManager.cancel(Integer.parseInt(notice.getFromUid()));
			}
		}
	}
}
