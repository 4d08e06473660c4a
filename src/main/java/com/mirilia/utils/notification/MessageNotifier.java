/*
 * Builds the chat-message notification, always posted under the single id NOTIFICATION_ID, so each
 * post replaces the previous one. showMessageNotifications chooses a layout from the number of
 * distinct senders in the given count map. One sender goes through an avatar load to
 * showMessageNotification, and several senders go to showSummaryNotification with the app logo.
 * Buffered messages and per-uid counts live in static fields. addPendingMessage appends to the
 * buffer, countMessagesByUid rebuilds the counts from it, and clearPendingMessages or
 * cancelMessageNotifications reset both. Message text is taken from the last list element, treated
 * as the newest, and inbox lines are shown newest first.
 */
package com.mirilia.utils.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.message.util.MessageTextUtil;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.message.PsMessage;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.views.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageNotifier {
	/**
	 * 显示信息行的最大下标
	 */
	private static final int MAX_INBOX_LINES = 7;
	/**
	 * 通知id
	 */
	public static int NOTIFICATION_ID = 100;

	/**
	 * 打开主界面的 action
	 */
	public static String MAIN_ACTIVITY_CLASS_NAME = "com.mirilia.activity.MainActivity";

	/**
	 * 缓存消息
	 */
	private static ArrayList<PsMessage> pendingMessages = new ArrayList<PsMessage>();

	/**
	 * 分别对uid数目进行计数
	 */
	private static Map<Integer, Integer> uidMessageCounts = new HashMap<Integer, Integer>();

	/**
	 * The number of map entries selects the branch: one entry means one sender, and more than one
	 * means the multi-sender summary. With a null or empty map nothing is posted. The last element
	 * of the message list supplies the title and ticker in every branch.
	 */
	public synchronized static void showMessageNotifications(Context context, List<PsMessage> notification,
			Map<Integer, Integer> userMessageCount) {

		String title;
		String tickerText;

		// 来自同一个人发来的消息
		if (userMessageCount != null && userMessageCount.size() == 1) {
			// 来自同一个人的同一条消息
			if (notification != null && notification.size() == 1) {

				// 只有一条信息
				PsMessage notificationInfo = notification.get(notification.size() - 1);
				// 类型 13 使用转账提示文字
				if (notificationInfo.getType() == 13) {
					title = notificationInfo.getName();
					// The notify text is built from the message type, then expressions are
					// converted. The same string serves as both content text and ticker.
					String recentInfo = MessageTextUtil.getNotifyContentText(notificationInfo.getType(), context,
							context.getString(R.string.msg_transfer_tag));

					tickerText = ExpressionUtil.getInstance().convertExpressions(recentInfo);
				} else {
					title = notificationInfo.getName();
					String recentInfo = MessageTextUtil.getNotifyContentText(notificationInfo.getType(), context,
							notificationInfo.getRecent());

					tickerText = ExpressionUtil.getInstance().convertExpressions(recentInfo);
				}
				// One message, so the notification count badge is 1 and the inbox has a single
				// line.
				int size = 1;
				List<String> stringList = new ArrayList<String>();
				stringList.add(tickerText);
				String bigTitle = notificationInfo.getName();
				// This branch uses the singular summary string, and the several-message branch
				// uses the plural one.
				String summaryText = context.getString(R.string.summary_newmessage);

				// The title doubles as the name extra on the tap intent. The uid and head picture
				// let the tap open this sender's conversation.
				loadAvatarAndNotify(context, title, tickerText, tickerText, R.drawable.ic_logo_commonui_small, size,
						stringList, bigTitle, summaryText, MainActivity.class, notificationInfo.getUid(),
						title, notificationInfo.getHeadPic());

			} else

			{
				// 来自同一个人的不同msg
				PsMessage notificationInfo = notification.get(notification.size() - 1);
				if (notificationInfo.getType() == 13) {
					String recentInfo = MessageTextUtil.getNotifyContentText(notificationInfo.getType(), context,
							context.getString(R.string.msg_transfer_tag));

					tickerText = ExpressionUtil.getInstance().convertExpressions(recentInfo);
					title = notificationInfo.getName();
				} else {
					title = notificationInfo.getName();
					String recentInfo = MessageTextUtil.getNotifyContentText(notificationInfo.getType(), context,
							notificationInfo.getRecent());

					tickerText = ExpressionUtil.getInstance().convertExpressions(recentInfo);
				}

				// The badge counts every message in the list, not distinct senders.
				int size = notification.size();
				List<String> stringList = new ArrayList<String>();
				String info;
				// Lines are collected oldest first in list order. showMessageNotification reverses
				// them when adding to the inbox.
				for (int i = 0; i < notification.size(); i++) {
					if (notification.get(i).getType() == 13) {
						String str = context.getString(R.string.msg_transfer_tag);
						info = MessageTextUtil.getNotifyContentText(notification.get(i).getType(), context, str);

						stringList.add(ExpressionUtil.getInstance().convertExpressions(info));
					} else {
						info = MessageTextUtil.getNotifyContentText(notification.get(i).getType(), context,
								notification.get(i).getRecent());

						stringList.add(ExpressionUtil.getInstance().convertExpressions(info));
					}

				}
				String bigTitle = notificationInfo.getName();
				String summaryText = context.getString(R.string.summary_newmessages);

				loadAvatarAndNotify(context, title, tickerText, tickerText, R.drawable.ic_logo_commonui_small, size,
						stringList, bigTitle, summaryText, MainActivity.class, notificationInfo.getUid(),
						notificationInfo.getName(), notificationInfo.getHeadPic());

			}

		} else if (userMessageCount != null && userMessageCount.size() != 0) {
			// 来自不同人的消息
			PsMessage notificationInfo = notification.get(notification.size() - 1);
			// With several senders, the title is the name on the newest message.
			if (notificationInfo.getType() == 13) {
				String recentInfo = MessageTextUtil.getNotifyContentText(notificationInfo.getType(), context,
						context.getString(R.string.msg_transfer_tag));

				tickerText = ExpressionUtil.getInstance().convertExpressions(recentInfo);
				title = notificationInfo.getName();
			} else {
				title = notificationInfo.getName();
				String recentInfo = MessageTextUtil.getNotifyContentText(notificationInfo.getType(), context,
						notificationInfo.getRecent());

				tickerText = ExpressionUtil.getInstance().convertExpressions(recentInfo);
			}

			int size = notification.size();
			List<String> stringList = new ArrayList<String>();
			String info;
			for (int i = 0; i < notification.size(); i++) {
				if (notification.get(i).getType() == 13) {
					String str = context.getString(R.string.msg_transfer_tag);
					// Each line is prefixed with its sender's name so senders can be told apart,
					// for example name "A" and text "hi" give "A:hi".
					info = notification.get(i).getName()
							+ ":"
							+ ExpressionUtil.getInstance().convertExpressions(
									MessageTextUtil.getNotifyContentText(notification.get(i).getType(), context,
											str));

					stringList.add(info);
				} else {
					info = notification.get(i).getName()
							+ ":"
							+ ExpressionUtil.getInstance().convertExpressions(
									MessageTextUtil.getNotifyContentText(notification.get(i).getType(), context,
											notification.get(i).getRecent()));

					stringList.add(info);
				}

			}
			// No single sender fits as the heading, so the app name is used.
			String bigTitle = context.getString(R.string.feed_app_name);
			// The format argument is the count of distinct senders, for example three uids in the
			// map give "3".
			String summaryText = String.format(context.getString(R.string.summary_new_message),
					String.valueOf(userMessageCount.size()));

			showSummaryNotification(context, title, tickerText, tickerText, R.drawable.ic_logo_commonui_small, size,
					stringList, bigTitle, summaryText, MainActivity.class);
		}
	}

	/**
	 * Loads the sender's avatar, then posts. A failed load passes a null bitmap, which triggers
	 * the logo fallback, and a cancelled load posts nothing.
	 */
	public static void loadAvatarAndNotify(final Context context, final String title, final String contentText,
			final String tickerText, final int smallIcon, final int number, final List<String> stringList,
			final String bigTitle, final String summaryText, final Class<?> targetClass, final int uid,
			final String name, final String headPic) {
		String url = Contact.getHeadPicUrlPath(headPic);

		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String uri, View view) {

			}

			@Override
			public void onLoadingFailed(String uri, View arg1, FailReason arg2) {
				showMessageNotification(context, title, contentText, tickerText, smallIcon, number, stringList,
						bigTitle, summaryText, targetClass, uid, name, headPic, null);
			}

			@Override
			public void onLoadingStarted(String uri, View arg1) {

			}

			@Override
			public void onLoadingComplete(String uri, View arg1, Bitmap arg2) {
				showMessageNotification(context, title, contentText, tickerText, smallIcon, number, stringList,
						bigTitle, summaryText, targetClass, uid, name, headPic, arg2);
			}
		});
	}

	/**
	 * The second string parameter is the content text.
	 */
	public static void showMessageNotification(Context context, String title, String title2, String tickerText,
			int smallIcon, int number, List<String> stringList, String bigTitle, String summaryText,
			Class<?> targetClass, int uid, String name, String headPic, Bitmap headPicBitmap) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// 标题
		mBuilder.setContentTitle(title);
		// 通知内容
		mBuilder.setContentText(title2);
		mBuilder.setTicker(tickerText);
		// 小图标
		mBuilder.setSmallIcon(smallIcon);
		// 带头像
		if (headPicBitmap != null) {
			
			mBuilder.setLargeIcon(headPicBitmap);
		} else {
			// Without an avatar bitmap, the app notification logo is used as the large icon.
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo_commonui_notification));
		}
		// 设置通知的条数
		mBuilder.setNumber(number);

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		if (stringList != null) {
			// 从最新的一条开始倒序添加
			int size = stringList.size() - 1;
			// Lines are added from the last index downward. For example, ten entries add indices 9
			// to 2, which is eight lines, and three entries add indices 2 to 0.
			for (int position = 0; size >= 0 && position <= MAX_INBOX_LINES; position++, size--) {
				inboxStyle.addLine(stringList.get(size));
			}
		}
		inboxStyle.setBigContentTitle(bigTitle);
		inboxStyle.setSummaryText(summaryText);
		mBuilder.setStyle(inboxStyle);

		AppUtils.setNotificationSoundCompat(mBuilder, context);
		Intent intent = new Intent(MAIN_ACTIVITY_CLASS_NAME);
		// The uid is passed as a String, and single=true marks a one-sender notification.
		intent.putExtra("uid", String.valueOf(uid));
		intent.putExtra("name", name);
		intent.putExtra("headpic", headPic);
		intent.putExtra("single", true);
		intent.putExtra("message_notification", true);
		// Both posting methods use request code 0 with the same action, and extras do not count
		// when matching a PendingIntent. FLAG_UPDATE_CURRENT therefore overwrites the existing
		// one's extras with the latest.
		PendingIntent pendingIntent = PendingIntent
				.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Builds the same inbox layout as showMessageNotification but always with the logo and no
	 * sender extras.
	 */
	public static void showSummaryNotification(Context context, String title, String title2, String tickerText,
			int smallIcon, int number, List<String> stringList, String bigTitle, String summaryText, Class<?> targetClass) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// 标题
		mBuilder.setContentTitle(title);
		// 通知内容
		mBuilder.setContentText(title2);
		mBuilder.setTicker(tickerText);
		// 小图标
		mBuilder.setSmallIcon(smallIcon);
		// 带头像
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo_commonui_notification));

		// 设置通知的条数
		mBuilder.setNumber(number);

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		if (stringList != null) {
			// 从最新的一条开始倒序添加
			int size = stringList.size() - 1;
			for (int position = 0; size >= 0 && position <= MAX_INBOX_LINES; position++, size--) {
				inboxStyle.addLine(stringList.get(size));
			}
		}
		inboxStyle.setBigContentTitle(bigTitle);
		inboxStyle.setSummaryText(summaryText);
		mBuilder.setStyle(inboxStyle);
		AppUtils.setNotificationSoundCompat(mBuilder, context);
		Intent intent = new Intent(MAIN_ACTIVITY_CLASS_NAME);
		// single=false marks the tap as coming from the multi-sender summary.
		intent.putExtra("single", false);
		intent.putExtra("message_notification", true);
		PendingIntent pendingIntent = PendingIntent
				.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * The buffered messages and counts are cleared before the notification is removed, so the next
	 * message starts a fresh count.
	 */
	public static void cancelMessageNotifications(Context context) {
		clearPendingMessages();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * The live static list is returned, not a copy, so callers see later additions and clears.
	 */
	public synchronized static List<PsMessage> addPendingMessage(PsMessage message) {
		pendingMessages.add(message);
		return pendingMessages;
	}

	/**
	 * 计算各个uid发送过来的消息个数
	 */
	public static Map<Integer, Integer> countMessagesByUid() {
		// The map is cleared first so that the counts reflect only the messages currently
		// buffered.
		if (uidMessageCounts != null) {
			uidMessageCounts.clear();
		}
		// The scan runs backward, which does not change the totals.
		for (int i = pendingMessages.size() - 1; i >= 0; i--) {
			PsMessage message = pendingMessages.get(i);

			if (uidMessageCounts != null) {
				// A null result means the uid's first occurrence. For example, uids [5, 5, 7] give
				// {5=2, 7=1}.
				Integer count = uidMessageCounts.get(message.getUid());
				if (count != null) {
					uidMessageCounts.put(message.getUid(), count + 1);
				} else {
					uidMessageCounts.put(message.getUid(), 1);
				}
			}
		}
		// The shared map is returned, so a later call or clear changes what earlier callers hold.
		return uidMessageCounts;
	}

	/**
	 * Empties the message buffer and the per-uid counts but leaves any posted notification in
	 * place.
	 */
	public static void clearPendingMessages() {
		if (pendingMessages != null) {
			pendingMessages.clear();
		}
		if (uidMessageCounts != null) {
			uidMessageCounts.clear();
		}
	}

}
