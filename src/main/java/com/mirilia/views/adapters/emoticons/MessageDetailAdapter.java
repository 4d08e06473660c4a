/*
 * Backs a chat conversation ListView. It keeps its own copy of the message list and maps each
 * message, by direction and type, to one of seven row layouts. Text, pictures, map snapshots,
 * voice clips, emoticons, friend prompts and money transfers are bound into recycled holder views.
 * All voice rows share one MediaPlayer: VoiceClickListener either plays a cached file or starts a
 * download thread that reports to voiceHandler, audioHandler swaps row icons between animated and
 * static, and the former* fields, downloadCodes and pendingPlayCodes record the last tapped clip
 * and which finished downloads may start playback. Rows are found again after scrolling through
 * tags and view ids built from the voice file-name hash and the message id, while deletion, resend
 * and background taps go to listeners the owner sets.
 */
package com.mirilia.views.adapters.emoticons;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.message.MsgTransferItem;
import com.mirilia.model.message.PsMessage;
import com.mirilia.provider.MessageDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.PermissionUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.device.StorageUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.LocationActivity;
import com.mirilia.views.activity.feed.ADActivity;
import com.mirilia.views.activity.message.ShowMsgImageActivity;
import com.mirilia.views.activity.wallet.MsgTransferDetailActivity;
import com.mirilia.views.common.listeners.ResendClickListener;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.UploadFileThread;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息详细页中，用来显示语音、图片等信息,长按复制信息等。
 */
public class MessageDetailAdapter extends BaseAdapter {

	/**
	 * Request code passed to MsgTransferDetailActivity.start when a transfer bubble is tapped, so
	 * the owning activity can match the result to that screen.
	 */
	public static final int REQUEST_CODE_TRANSFER = 210;
	public static final int STATE_IDLE = 0;
	public static final int STATE_NONE = -1;

	// 图片文件
	static final String FILE_URI_PREFIX = "file://";

	/**
	 * Values that getItemViewType returns; each must stay below getViewTypeCount, which is 9.
	 */
	private static final int VIEW_TYPE_LEFT_TEXT = 0; // 左文本
	private static final int VIEW_TYPE_RIGHT_TEXT = 1; // 右文本
	private static final int VIEW_TYPE_LEFT_EMOTICON = 4; // 左表情
	private static final int VIEW_TYPE_RIGHT_EMOTICON = 5; // 右表情
	private static final int VIEW_TYPE_ADD_FRIEND = 6; // 提醒添加朋友消息
	private static final int VIEW_TYPE_LEFT_TRANSFER = 7; //转账收款
	private static final int VIEW_TYPE_RIGHT_TRANSFER = 8; //转账发起

	/**
	 * ORIENTATION_LEFT picks the *_l drawables in the icon helpers and any other value picks the
	 * *_r ones; the gender values are compared with PsMessage.getGener, and only 0 and 1 change an
	 * icon.
	 */
	private static final int ORIENTATION_LEFT = 0;
	private static final int ORIENTATION_RIGHT = 1;
	private static final int GENDER_MALE = 0;
	private static final int GENDER_FEMALE = 1;

	/**
	 * Suffixes appended to a message id in bindSendStatus, giving the fail icon, progress bar and
	 * status text tags such as id + "fail" that findViewWithTag can match.
	 */
	public static String SEND_FAIL_TAG = "fail";
	public static String SEND_PROGRESS_TAG = "send_pro_bar";
	public static String STATUS_TEXT_TAG = "msg_status";

	private Activity activity;
	private LayoutInflater inflater; // 界面布局装载器
	private ImageLoader imageLoader = ImageLoader.getInstance(); // 图片下载配置
	private ListView listView;
	private int friendUid; // 好友UID

	private com.mirilia.webservice.task.AddressBookDoc addressBookDoc = null; // 通讯录操作

	protected RelativeLayout.LayoutParams squareParams; // 正方形图片布局
	protected RelativeLayout.LayoutParams landscapeParams; // 横向图片布局
	protected RelativeLayout.LayoutParams portraitParams; // 竖向图片布局
	protected RelativeLayout.LayoutParams centeredParams;

	/**
	 * Gender and side of the last clip tapped through VoiceClickListener, with -1 meaning none
	 * yet; on each tap the old values move into locals so the previous row's icon can be reset,
	 * and stopVoicePlayback reuses them.
	 */
	private int formerGender = -1;
	private int formerOrientation = -1;
	/**
	 * The adapter's own list; the constructor and setMessages copy the caller's elements into it,
	 * so adding or removing items in the caller's list has no effect until setMessages is called
	 * again.
	 */
	private List<PsMessage> messages = new ArrayList<>();
	/**
	 * File-name hash of the last tapped voice clip, where 0 means no clip tapped yet; the icon of
	 * that clip carries the same Integer as its view tag.
	 */
	private int formerCode;
	/**
	 * Hashes of running downloads whose completion should only reset the icon to static instead of
	 * starting playback; filled when the user taps another clip or stopVoicePlayback runs, and
	 * cleared for a hash when its download is started again.
	 */
	private ArrayList<Integer> pendingPlayCodes = new ArrayList<>();
	/**
	 * Hashes of voice files being fetched; added before the download thread starts and removed by
	 * voiceHandler on success or failure.
	 */
	private ArrayList<Integer> downloadCodes = new ArrayList<>();
	/**
	 * True from the start of a download until voiceHandler hears back; during that time a tap on a
	 * different uncached clip only shows the busy toast.
	 */
	private boolean downloading;

	/**
	 * One player for every voice row, so starting a clip stops whatever played before;
	 * setMediaPlayer can replace it.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Handles download results on the thread that created the adapter. Each message carries the
	 * file-name hash, side, gender and, on success, the local path in a Bundle; the hash is used
	 * to find the row's icon, progress bar and unread dot by tag, because the row may have been
	 * recycled while the file downloaded.
	 */
	private Handler voiceHandler = new Handler() { // 消息列表为语音时，所有的点击事件通知的处理
		public void handleMessage(Message msg2) {
			super.handleMessage(msg2);
			switch (msg2.what) {
				// Download finished: the player is stopped first so the fetched clip does not
				// overlap one already playing.
				case 6: // 加载完成
					downloading = false;
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					// The Bundle values are unboxed with int casts, so the sender must put Integer
					// values under exactly these keys, including the spelling "orientaion".
					int hashCode = (int) msg2.getData().get("hashCode");
					int orientaion = (int) msg2.getData().get("orientaion");
					String localFilePath = (String) msg2.getData().get("localFilePath");
					int gender = (int) msg2.getData().get("gender");
					// Linear search for this hash's position so it can be removed by index; with
					// downloadCodes [17, 42] and hash 42, key becomes 1 and remove(1) drops it.
					int key = -1;
					for (int c = 0; c < downloadCodes.size(); c++) {
						int item = downloadCodes.get(c);
						if (hashCode == item) {
							key = c;
							break;
						}
					}
					if (-1 != key) {
						downloadCodes.remove(key);
					}
					LogHelper.logDebug("MessageDetailAdapter","PRO_FINISH hashCode " + hashCode + " orientaion " + orientaion + " localFilePath " + localFilePath);
					// The bar was tagged "download_pro" + hash when the download began; the lookup
					// returns null when that row is not on screen.
					ProgressBar probar = (ProgressBar) listView.findViewWithTag("download_pro" + hashCode);
					if (probar != null) {
						probar.setVisibility(View.GONE);
					}
					ImageView audioAnim = (ImageView) listView.findViewWithTag(hashCode); // 为了防止下载的时候，listView是滚动的
					// A pending hash means the user moved on while the file downloaded, so the
					// icon only turns static and nothing plays; otherwise the animated list icon
					// is shown and the file plays at once.
					if (pendingPlayCodes.contains(hashCode)) { // 表示这个为点击最新一个语音，更换为static icon
						if (audioAnim != null) {
							setAudioGenderStatus(gender, audioAnim, orientaion); // 设置为静态
						}
					} else { // 表示自动播放下一个列表的动画效果
						if (audioAnim != null) { // 因为listView的快速滚动
							setAudioListIcon(gender, audioAnim, orientaion);
							// The list drawables set just above are frame animations, and start()
							// runs them while the clip plays.
							AnimationDrawable animationDrawable = (AnimationDrawable) audioAnim.getDrawable(); // 连音
							animationDrawable.start();
						}
						LogHelper.logDebug("MessageDetailAdapter","animationDrawable.start() 2");
						// msg.obj must be this clip's PsMessage, because the completion listener
						// looks up its position in messages to decide on auto-play.
						PsMessage message = (PsMessage) msg2.obj;
						VoiceCompletionListener completionListener = new VoiceCompletionListener(message, mediaPlayer, orientaion, hashCode, gender);
						// reset returns the player to idle so setDataSource is allowed after an
						// earlier clip; the completion listener is attached only after start
						// succeeded, and each caught exception just prints its stack trace.
						mediaPlayer.reset();
						try {
							mediaPlayer.setDataSource(localFilePath);
							mediaPlayer.prepare();
							mediaPlayer.start();
							mediaPlayer.setOnCompletionListener(completionListener);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} // 播放语音
					}
					break;
				// Download failed: the hash leaves downloadCodes, the icon returns to static, the
				// unread dot tagged "tag" + hash is shown again and a toast reports the failure.
				case 3: // 加载失败
					downloading = false;
					int hashCode2 = (int) msg2.getData().get("hashCode");
					int orientaion2 = (int) msg2.getData().get("orientaion");
					int gender2 = (int) msg2.getData().get("gender");
					int key2 = -1;
					for (int c = 0; c < downloadCodes.size(); c++) {
						int item = downloadCodes.get(c);
						if (hashCode2 == item) {
							key2 = c;
							break;
						}
					}
					if (-1 != key2) {
						downloadCodes.remove(key2);
					}
					ImageView audioAnim2 = (ImageView) listView.findViewWithTag(hashCode2);
					if (audioAnim2 != null) {
						setAudioGenderStatus(gender2, audioAnim2, orientaion2);
					}

					ImageView unreadIcon = (ImageView) listView.findViewWithTag("tag" + hashCode2);
					if (unreadIcon != null) {
						unreadIcon.setVisibility(View.VISIBLE);
					}
					ProgressBar probar2 = (ProgressBar) listView.findViewWithTag("download_pro" + hashCode2);
					if (probar2 != null) {
						probar2.setVisibility(View.GONE);
					}
					ToastUtils.showToast(activity, activity.getString(R.string.download_failed));
					break;
				// Sent when no external storage is available; only a toast is shown.
				case 1:// 无sd卡
					ToastUtils.showToast(activity, activity.getString(R.string.no_sdcard));
					break;
			}
		}
	};// 加载语音监听

	// 点击转账消息，打开转账详情
	View.OnClickListener transferDetailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Reads back the item, display name and direction that getView stored under the
			// transfer_* tag ids; the direction is unboxed from Boolean, so the tags must be set
			// before this listener is attached, as getView does.
			MsgTransferItem item = (MsgTransferItem) view.getTag(R.id.transfer_msg_item);
			String name = (String) view.getTag(R.id.transfer_user_name);
			boolean toMe = (Boolean) view.getTag(R.id.transfer_to_me);
			MsgTransferDetailActivity.start(activity, name, item, toMe, REQUEST_CODE_TRANSFER);
		}
	};

	private SimpleDateFormat messageDateFormat;// 消息详细页时间显示格式
	private SimpleDateFormat ymdHmsFormat;
	private SimpleDateFormat hmFormat;
	private MessageDbService messageDao;

	/**
	 * ListView keeps one recycling pool per type and requires getItemViewType to return values
	 * from 0 to count - 1; the largest type used here is 8.
	 */
	public int getViewTypeCount() {
		return 9;
	}

	/**
	 * Picks the row layout from direction and message type; isTo false puts the message on the
	 * right, where the signed-in user's picture is shown. Types 11 and 13 give emoticon and
	 * transfer rows on either side, type 12 gives the friend prompt only when incoming, and every
	 * other type, pictures, voice, map and text included, uses that side's text layout. Example:
	 * an outgoing type 12 becomes VIEW_TYPE_RIGHT_TEXT.
	 */
	public int getItemViewType(int position) {
		PsMessage message = messages.get(position);
		int type;
		if (!message.isTo()) { // 右侧

			switch (message.getType()) {
				case 11:
					type = VIEW_TYPE_RIGHT_EMOTICON;
					break;
				case 13:
					type = VIEW_TYPE_RIGHT_TRANSFER;
					break;
				default:
					type = VIEW_TYPE_RIGHT_TEXT;
					break;
			}
		} else { // 左侧
			switch (message.getType()) {
				case 11:
					type = VIEW_TYPE_LEFT_EMOTICON;
					break;
				case 12: // 提醒添加好友
					type = VIEW_TYPE_ADD_FRIEND;
					break;
				case 13:
					type = VIEW_TYPE_LEFT_TRANSFER;
					break;
				default:
					type = VIEW_TYPE_LEFT_TEXT;
					break;
			}
		}
		return type;
	}

	/**
	 * Copies the messages and prepares the picture LayoutParams, date formats, database service,
	 * audio mode and end-of-clip tone. AppApplication must already hold an AddressBookDoc, because
	 * the current uid is read here and the voice cache directory and current contact are read from
	 * it later.
	 */
	public MessageDetailAdapter(Activity activity, List<PsMessage> messages, ListView listView) {
		this.activity = activity;
		this.messages.clear();
		this.messages.addAll(messages);
		if (this.messages != null && this.messages.size() > 0) {
			for (int i = 0; i < this.messages.size(); i++) {
				// Pre-builds each message's emoticon text: buildEmoticonText receives the raw text
				// and a pattern matching tags </1> through </188>, and right-side text rows later
				// show this cached result instead of building it again.
				this.messages.get(i).setEmojiRecent(ExpressionUtil.getInstance().buildEmoticonText(this.activity, this.messages.get(i).getRecent(),
						"</([1-9]|([1-9][0-9])|(1[0-8][0-9])|(18[0-8]))>"));
			}
		}
		this.inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.listView = listView;
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();

		// getDimension returns pixels as a float that the int cast truncates; each LayoutParams
		// object is made once and shared by every picture row of that shape.
		int sqrH = (int) (activity.getResources().getDimension(R.dimen.msg_squre_h));
		squareParams = new RelativeLayout.LayoutParams(sqrH, sqrH);
		squareParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		int lanW = (int) (activity.getResources().getDimension(R.dimen.msg_landscape_w));
		int lanH = (int) (activity.getResources().getDimension(R.dimen.msg_landscape_h));
		landscapeParams = new RelativeLayout.LayoutParams(lanW, lanH);
		landscapeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		int porW = (int) (activity.getResources().getDimension(R.dimen.msg_portrait_w));
		int porH = (int) (activity.getResources().getDimension(R.dimen.msg_portrait_h));
		portraitParams = new RelativeLayout.LayoutParams(porW, porH);
		portraitParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		centeredParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centeredParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Base pixel width of the voice-length bar; distanceToWidth adds at most 120 to it.
		voiceBaseWidth = (int) (activity.getResources().getDimension(R.dimen.init_voice_len));

		messageDateFormat = new SimpleDateFormat(activity.getResources().getString(R.string.message_detail_date_format));
		ymdHmsFormat = new SimpleDateFormat(activity.getResources().getString(R.string.date_ymd_hms));
		hmFormat = new SimpleDateFormat(activity.getResources().getString(R.string.date_hm));

		// Database service bound to the signed-in user's uid; VoiceClickListener and
		// MarkReadThread use it to mark clips played and messages read.
		messageDao = MessageDbService.getInstance(addressBookDoc.getCurrentUid(), activity);

		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The saved audio mode (prefs "mirilia", key "audio_mode", default 0) is applied only
		// when RECORD_AUDIO is granted.
		if (PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
			// 有权限录音
			int audioMode = activity.getSharedPreferences("mirilia", Context.MODE_PRIVATE).getInt("audio_mode", 0);
			audioManager.setMode(audioMode);
			LogHelper.logDebug("MessageDetailAdapter", "audioMode "+ audioMode);
		}

		//语音播放结束提示音
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// The pool allows up to 10 simultaneous streams on the system stream; the tone loaded here
		// is played at volume 0.2 after a clip ends when AppUtils.isSoundEnabled allows it.
		soundPool.load(activity, R.raw.message_voice_end, 1);
	}

	/**
	 * Partner uid handed to the picture viewer; set it before rows are bound, because
	 * PictureClickListener copies the value when a row is bound.
	 */
	public void setFriendUid(int friendUid) {
		this.friendUid = friendUid;
	}

	private String userName;

	/**
	 * Partner display name used in outgoing transfer text and passed to the transfer detail
	 * screen.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Receives delete choices from the long-press dialogs, which call it directly, so it must be
	 * set before a row can be long-pressed.
	 */
	public void setDeleteListener(DeleteListener listener) {
		deleteListener = listener;
	}

	private DeleteListener deleteListener;

	/**
	 * Optional; each row's background click is forwarded here, and a null listener makes those
	 * clicks do nothing.
	 */
	public void setBottomListener(BottomListener listener) {
		bottomListener = listener;
	}

	private BottomListener bottomListener;

	/**
	 * 生成地图的url
	 * @param lat "纬度,经度"
	 */
	public static String buildStaticMapUrl(String lat ) {
		// Builds a static map image URL from "latitude,longitude". Example: "31.2,121.5" gives
		// center=31.2,121.5 with zoom 13, a 240x180 image, one blue mid-size marker labelled A and
		// English labels. The input needs at least two comma-separated parts, otherwise reading
		// locs[1] throws; parts after the second are ignored.
		String center;
		String[] locs = lat.split(",");
		center = locs[0] + "," + locs[1];
		StringBuffer sb = new StringBuffer("http://ditu.google.cn/maps/api/staticmap?");
		sb.append("center=").append(center).append("&");
		sb.append("zoom=13&size=240x180&markers=size:mid|color:blue|label:A|").append(center).append("&key=YOUR_GOOGLE_MAPS_API_KEY");
		sb.append("&language=").append("en");
		return sb.toString();
	}

	/**
	 * Looks the child views up once and stores the holder as the row tag, so getView can take it
	 * back with getTag when ListView recycles the row.
	 */
	public void initAddFriendHolder(View convertView, AddFriendHolder holder) {
		holder.timeText = (TextView) convertView.findViewById(R.id.time_textview);
		holder.messageText = (TextView) convertView.findViewById(R.id.message_textview);
		convertView.setTag(holder);
	}

	/**
	 * Fills the fields shared by left and right text rows without setting the tag; the subclass
	 * initializers call this first and tag the view themselves.
	 */
	public void initTextBaseHolder(View convertView, TextBaseHolder holder) {
		holder.timeText = (TextView) convertView.findViewById(R.id.timeTextView);
		holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
		holder.contentText = (TextView) convertView.findViewById(R.id.contentTextView);
		holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_imageview);
		holder.commonImage = (ImageView) convertView.findViewById(R.id.common_img);
		holder.locationText = (TextView) convertView.findViewById(R.id.location_text);
		holder.voiceImage = (ImageView) convertView.findViewById(R.id.voice_img);
		holder.voiceText = (TextView) convertView.findViewById(R.id.voice_textview);
	}

	/**
	 * Shared lookup for emoticon rows; tagging is left to the left and right variants.
	 */
	public void initEmoticonBaseHolder(View convertView, EmoticonBaseHolder holder) {
		holder.timeText = (TextView) convertView.findViewById(R.id.timeTextView);
		holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
		holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_imageview);
		holder.emoticonImage = (ImageView) convertView.findViewById(R.id.emoticons_imageview);
	}

	/**
	 * Adds the status text, progress and fail icon that bindSendStatus drives for outgoing
	 * emoticons.
	 */
	public void initEmoticonRightHolder(View convertView, EmoticonRightHolder holder) {
		initEmoticonBaseHolder(convertView, holder);
		holder.statusText = (TextView) convertView.findViewById(R.id.message_status_textview);
		holder.progressText = (TextView) convertView.findViewById(R.id.pro_textview);
		holder.sendProgress = (ProgressBar) convertView.findViewById(R.id.send_probar);
		holder.sendFailImage = (ImageView) convertView.findViewById(R.id.send_fail_imgview);
		convertView.setTag(holder);
	}

	public void initEmoticonLeftHolder(View convertView, EmoticonLeftHolder holder) {
		initEmoticonBaseHolder(convertView, holder);
		convertView.setTag(holder);
	}

	/**
	 * Left text rows also carry the unread dot and download progress bar used by incoming voice
	 * clips.
	 */
	public void initVoiceLeftHolder(View convertView, VoiceLeftHolder holder) {
		initTextBaseHolder(convertView, holder);
		holder.othersTextLayout = (LinearLayout) convertView.findViewById(R.id.othersTextLayout);
		holder.mineMsgLayout = (LinearLayout) convertView.findViewById(R.id.mine_msg_layout);
		holder.unreadAudioImage = (ImageView) convertView.findViewById(R.id.unread_audio_imageview);
		holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.download_progress);
		convertView.setTag(holder);
	}

	/**
	 * Adds the send-status views that bindRightTextState clears and bindSendStatus fills.
	 */
	public void initTextRightHolder(View convertView, TextRightHolder holder) {
		initTextBaseHolder(convertView, holder);
		holder.sendContentLayout = (LinearLayout) convertView.findViewById(R.id.sendContentLayout);
		holder.sendLayout = (RelativeLayout) convertView.findViewById(R.id.send_layout);
		holder.sendFailImage = (ImageView) convertView.findViewById(R.id.send_fail_imgview);
		holder.statusText = (TextView) convertView.findViewById(R.id.message_status_textview);
		holder.progressText = (TextView) convertView.findViewById(R.id.pro_textview);
		holder.sendProgress = (ProgressBar) convertView.findViewById(R.id.send_probar);
		convertView.setTag(holder);
	}

	/**
	 * The tag is set before initTransferRightHolder adds its fields; it is the same holder object,
	 * so fields filled afterwards are still reached through getTag.
	 */
	public void initTransferHolder(View convertView, TransferHolder holder) {
		holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_imageview);
		holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
		holder.bodyLayout = (LinearLayout) convertView.findViewById(R.id.ll_msg_body);
		holder.statusImage = (ImageView) convertView.findViewById(R.id.img_status);
		holder.timeText = (TextView) convertView.findViewById(R.id.timeTextView);
		holder.statusInfoText = (TextView) convertView.findViewById(R.id.tv_status_info);
		holder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);
		convertView.setTag(holder);
	}

	/**
	 * Adds the send-status views shown on outgoing transfer bubbles.
	 */
	private void initTransferRightHolder(View convertView, TransferRightHolder holder) {
		initTransferHolder(convertView, holder);
		holder.sendProgress = (ProgressBar) convertView.findViewById(R.id.send_probar);
		holder.sendFailImage = (ImageView) convertView.findViewById(R.id.send_fail_imgview);
		holder.statusText = (TextView) convertView.findViewById(R.id.message_status_textview);
	}

	/**
	 * Looks up the four text views, the play icon and the shared picture views; it sets no tag,
	 * leaving that to the caller.
	 */
	public void initMessageHolder(View convertView, MessageHolder holder) {
		holder.timeText = (TextView) convertView.findViewById(R.id.timeTextView);
		holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
		holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_imageview);
		holder.commonImage = (ImageView) convertView.findViewById(R.id.common_img);
		holder.text0 = (TextView) convertView.findViewById(R.id.new_text0);
		holder.text1 = (TextView) convertView.findViewById(R.id.new_text1);
		holder.text2 = (TextView) convertView.findViewById(R.id.new_text2);
		holder.text3 = (TextView) convertView.findViewById(R.id.new_text3);
		holder.playImage = (ImageView) convertView.findViewById(R.id.play_imageview);
	}

	static class AddFriendHolder {

		TextView timeText;
		TextView messageText;
	}

	/**
	 * View cache for incoming transfer bubbles; TransferRightHolder adds the send-status views for
	 * outgoing ones.
	 */
	static class TransferHolder {

		TextView timeText;
		LinearLayout bodyLayout;
		LinearLayout timeLayout;
		ImageView profileImage;
		ImageView statusImage;
		TextView statusInfoText;
		TextView moneyText;
	}

	static class TransferRightHolder extends TransferHolder {

		ImageView sendFailImage;
		TextView statusText;
		ProgressBar sendProgress;
	}

	static class ImageBubbleHolder extends MessageHolder {

		LinearLayout bubbleLayout;
		LinearLayout othersLayout;
		ImageView unreadImage;
		ProgressBar downloadProgress;
	}

	static class SendBubbleHolder extends MessageHolder {

		LinearLayout bubbleLayout;
		RelativeLayout sendLayout;
		ImageView sendFailImage;
		LinearLayout sendContentLayout;
		TextView statusText;
		ProgressBar sendProgress;
	}

	/**
	 * Common fields for ImageBubbleHolder and SendBubbleHolder.
	 */
	static class MessageHolder {

		TextView timeText;
		LinearLayout timeLayout;
		LinearLayout bodyLayout = null;
		ImageView profileImage;
		ImageView commonImage;
		TextView text0;
		TextView text1;
		TextView text2;
		TextView text3;
		ImageView playImage;
		LinearLayout extraLayout;
		TextView extraText;
	}

	/**
	 * Views shared by both text-row holders; which of them is visible depends on the message type
	 * bound in getView.
	 */
	static class TextBaseHolder {

		TextView timeText;
		LinearLayout timeLayout;
		ImageView profileImage;
		TextView contentText;
		ImageView commonImage;
		TextView locationText;
		ImageView voiceImage;
		TextView voiceText;
	}

	static class TextRightHolder extends TextBaseHolder {

		LinearLayout sendContentLayout = null;
		RelativeLayout sendLayout;
		ImageView sendFailImage;
		LinearLayout spareLayout;
		TextView statusText;
		TextView progressText;
		ProgressBar sendProgress;
	}

	/**
	 * Holder for left text rows, which also show incoming pictures, voice clips and map snapshots.
	 */
	static class VoiceLeftHolder extends TextBaseHolder {

		LinearLayout othersTextLayout = null;
		LinearLayout mineMsgLayout;
		LinearLayout spareLayout;
		ImageView unreadAudioImage;
		ProgressBar downloadProgress;
	}

	/**
	 * Views shared by both emoticon-row holders.
	 */
	static class EmoticonBaseHolder {

		TextView timeText;
		LinearLayout timeLayout;
		ImageView profileImage;
		ImageView emoticonImage;
		LinearLayout contentLayout;
	}

	static class EmoticonLeftHolder extends EmoticonBaseHolder {

	}

	static class EmoticonRightHolder extends EmoticonBaseHolder {

		ImageView sendFailImage;
		TextView statusText;
		TextView progressText;
		ProgressBar sendProgress;
	}

	/**
	 * 重置右侧消息条目的状态
	 */
	private void bindRightTextState(TextRightHolder holder, PsMessage message) {
		// Returns a recycled right text row to a blank state so a row last used for a picture does
		// not keep its image when reused for voice or text. The fail icon is tagged with the boxed
		// id here, and bindSendStatus replaces that tag with the id-plus-suffix string for every
		// type except 16.
		holder.sendFailImage.setTag(Long.valueOf(message.getId()));
		holder.sendLayout.setVisibility(View.VISIBLE);
		holder.commonImage.setVisibility(View.GONE);
		holder.commonImage.setImageBitmap(null);
		holder.locationText.setVisibility(View.GONE);
		holder.voiceImage.setVisibility(View.GONE);
		holder.voiceImage.setImageBitmap(null);
		holder.contentText.setText("");
		holder.contentText.setBackgroundDrawable(null);
		holder.contentText.setOnClickListener(null);
		holder.progressText.setTag(null);
		holder.progressText.setText("");
		holder.progressText.setVisibility(View.VISIBLE);
		holder.sendContentLayout.setOnClickListener(null);
		holder.voiceText.setVisibility(View.GONE);
		holder.statusText.setText("");
		holder.statusText.setBackgroundDrawable(null);
		holder.sendFailImage.setImageDrawable(null);
		holder.sendProgress.setVisibility(View.GONE);
	}

	/**
	 * Same blanking for left text rows; the background and long-click listener are set again by
	 * getView on every bind.
	 */
	private void resetVoiceLeftHolder(VoiceLeftHolder holder) {
		// 重置语音
		holder.commonImage.setVisibility(View.GONE);
		holder.commonImage.setImageBitmap(null);
		holder.locationText.setVisibility(View.GONE);
		holder.voiceImage.setVisibility(View.GONE);
		holder.voiceImage.setImageBitmap(null);
		holder.contentText.setText("");
		holder.contentText.setBackgroundDrawable(null);
		holder.contentText.setOnClickListener(null);
		holder.othersTextLayout.setOnClickListener(null);
		holder.voiceText.setVisibility(View.GONE);
		holder.unreadAudioImage.setVisibility(View.GONE);
		holder.downloadProgress.setVisibility(View.GONE);
	}

	/**
	 * ListView passes a convertView only from the pool of the same view type, so the holder cast
	 * on getTag matches the row type. After taking or creating the holder, the message is bound
	 * for that row type, send status is drawn for outgoing text and transfer rows, and every row
	 * forwards plain clicks to the bottom listener.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		int rowType = getItemViewType(position);

		TextRightHolder textRightHolder = null;
		EmoticonRightHolder emoticonRightHolder = null;
		TransferRightHolder transferRightHolder = null;

		VoiceLeftHolder voiceLeftHolder = null;
		EmoticonLeftHolder emoticonLeftHolder = null;
		TransferHolder transferHolder = null;

		AddFriendHolder addFriendHolder = null;

		if (convertView == null) { // 如果convertView为空，则表示第一次显示该条目，需要创建一个view
			// 根据当前类型初始化视图对象
			switch (rowType) {
				case VIEW_TYPE_LEFT_TEXT:
					// 创建左侧Holder
					convertView = inflater.inflate(R.layout.message_detail_item_left, null);
					voiceLeftHolder = new VoiceLeftHolder();
					initVoiceLeftHolder(convertView, voiceLeftHolder);
					break;
				case VIEW_TYPE_RIGHT_TEXT:
					// 创建右侧Holder
					convertView = inflater.inflate(R.layout.message_detail_item_right, null);
					textRightHolder = new TextRightHolder();
					initTextRightHolder(convertView, textRightHolder);
					break;
				case VIEW_TYPE_LEFT_EMOTICON: // 表情处理--左边表情
					convertView = inflater.inflate(R.layout.message_detail_item_left_emoticons, null);
					emoticonLeftHolder = new EmoticonLeftHolder();
					initEmoticonLeftHolder(convertView, emoticonLeftHolder);
					break;
				case VIEW_TYPE_LEFT_TRANSFER: //左边转账
					convertView = inflater.inflate(R.layout.message_detail_item_left_transfer, null);
					transferHolder = new TransferHolder();
					initTransferHolder(convertView, transferHolder);
					break;
				case VIEW_TYPE_RIGHT_TRANSFER: //右边转账
					// 创建右侧Holder
					convertView = inflater.inflate(R.layout.message_detail_item_right_transfer, null);
					transferRightHolder = new TransferRightHolder();
					initTransferRightHolder(convertView, transferRightHolder);
					break;
				case VIEW_TYPE_RIGHT_EMOTICON: // 表情处理--右边表情
					convertView = inflater.inflate(R.layout.message_detail_item_right_emoticons, null);
					emoticonRightHolder = new EmoticonRightHolder();
					initEmoticonRightHolder(convertView, emoticonRightHolder);
					break;
				case VIEW_TYPE_ADD_FRIEND:
					// 创建添加好友布局Holder
					convertView = inflater.inflate(R.layout.message_detail_item_addfriend, null);
					addFriendHolder = new AddFriendHolder();
					initAddFriendHolder(convertView, addFriendHolder);
					break;
			}
		} else { // 如果convertView不为空，则表示该条目以前创建过，可以复用
			switch (rowType) {
				case VIEW_TYPE_LEFT_TEXT:
					voiceLeftHolder = (VoiceLeftHolder) convertView.getTag();
					break;
				case VIEW_TYPE_RIGHT_TEXT:
					textRightHolder = (TextRightHolder) convertView.getTag();
					break;
				case VIEW_TYPE_LEFT_EMOTICON:
					emoticonLeftHolder = (EmoticonLeftHolder) convertView.getTag();
					break;
				case VIEW_TYPE_LEFT_TRANSFER:
					transferHolder = (TransferHolder) convertView.getTag();
					break;
				case VIEW_TYPE_RIGHT_TRANSFER:
					transferRightHolder = (TransferRightHolder) convertView.getTag();
					break;
				case VIEW_TYPE_RIGHT_EMOTICON:
					emoticonRightHolder = (EmoticonRightHolder) convertView.getTag();
					break;
				case VIEW_TYPE_ADD_FRIEND:
					addFriendHolder = (AddFriendHolder) convertView.getTag();
					break;
			}
		}

		final PsMessage message = messages.get(position);
		com.mirilia.utils.log.LogHelper.logInfo("PsMessage", message.getRecent());
		if (message != null) {
			// The row's view id is the hash of the message id's string form; the voice auto-play
			// code finds the next row with listView.findViewById using the same formula.
			convertView.setId(String.valueOf(message.getId()).hashCode()); // 以消息的ID值为依据，以便滚动到最底部可以找到view
			final int type = message.getType();
			// New listeners are built on each bind so they hold the message and position now
			// shown, since a recycled row may have shown another message before.
			MessageLongClickListener longClickListener = new MessageLongClickListener(message, position, type);
			final LocationClickListener locationClickListener = new LocationClickListener(message, activity);
			// 根据不同类型、不同内容绑定视图内容
			switch (rowType) {
				case VIEW_TYPE_LEFT_TEXT:
					// Clears the previous content first; each type case below then makes only its
					// own views visible.
					resetVoiceLeftHolder(voiceLeftHolder);
					// 时间或月日
					bindTimeLabel(position, voiceLeftHolder.timeText, voiceLeftHolder.timeLayout, message);
					// 头像
					imageLoader.displayImage(Contact.getHeadPicUrlPath(message.getHeadPic()), voiceLeftHolder.profileImage, ImageDisplayUtils.defaultHeadOptions);
					ContactClickListener contactClickListener = new ContactClickListener(activity, message.getUid(), message.getName(), message.getHeadPic());
					voiceLeftHolder.profileImage.setOnClickListener(contactClickListener);
					voiceLeftHolder.othersTextLayout.setOnLongClickListener(longClickListener);
					// Bubble background follows the sender's gender; only 0 and 1 change it.
					switch (message.getGener()) {
						case GENDER_MALE: // 发送方为男性
							voiceLeftHolder.othersTextLayout.setBackgroundResource(R.drawable.sl_chatfrom_bg_male);
							break;
						case GENDER_FEMALE: // 发送方为女性
							voiceLeftHolder.othersTextLayout.setBackgroundResource(R.drawable.sl_chatfrom_bg_female);
							break;
					}

					switch (type) {
						case 1: // 普通图片
							voiceLeftHolder.contentText.setVisibility(View.GONE);
							voiceLeftHolder.commonImage.setTag("1" + "|" + message.getFileName());
							// The first letter of the file name picks the shape: "a..." uses the
							// portrait size, "b..." the landscape size, and anything else,
							// including an empty or null name, the square size. Example:
							// "b5f3.jpg" gets landscapeParams.
							switch (StringUtils.isEmpty(message.getFileName()) ? "" : String.valueOf(message.getFileName().charAt(0))) {
								case "a":
									voiceLeftHolder.commonImage.setLayoutParams(portraitParams);
									LogHelper.logDebug("setPic", "PICTURE_PORTRAIT");
									break;
								case "b":
									voiceLeftHolder.commonImage.setLayoutParams(landscapeParams);
									LogHelper.logDebug("setPic", "PICTURE_LANSCAPE");
									break;
								default:
									voiceLeftHolder.commonImage.setLayoutParams(squareParams);
									break;
							}
							/**
							 * 不管图片是否下载成功就会发送到消息列表，出现一个空的文件名上来覆盖调原来有文件名的记录，所以只有 在有文件名的是才加载显示出来
							 */
							if (message.getFileName() != null && !"".equals(message.getFileName())) {
								String url = ImageDisplayUtils.getSmallBaseUrl() + message.getFileName();
								imageLoader.displayImage(url, voiceLeftHolder.commonImage, ImageDisplayUtils.squareRoundedOptions);
								voiceLeftHolder.othersTextLayout.setOnClickListener(new PictureClickListener(message.getFileName(), activity, ShowMsgImageActivity.class, friendUid));
							}
							voiceLeftHolder.commonImage.setVisibility(View.VISIBLE);
							break;
						case 2: // 语音
							// The voice icon is tagged with the file-name hash as an Integer so
							// the handlers and listeners can find it with findViewWithTag(hash);
							// getFileName must not be null for voice messages.
							voiceLeftHolder.voiceImage.setTag(message.getFileName().hashCode()); // 防止重复点击无反应
							setVoiceStatus(voiceLeftHolder.voiceImage, message, ORIENTATION_LEFT);
							voiceLeftHolder.contentText.setVisibility(View.GONE);
							voiceLeftHolder.voiceImage.setVisibility(View.VISIBLE);
							voiceLeftHolder.othersTextLayout.setOnClickListener(new VoiceClickListener(message, voiceLeftHolder.voiceImage, ORIENTATION_LEFT, voiceLeftHolder.unreadAudioImage, voiceLeftHolder.downloadProgress));
							if (!StringUtils.isEmpty(message.getRecent())) { // 语音长度
								voiceLeftHolder.voiceText.setVisibility(View.VISIBLE);
								// recent holds the clip length, which widens the bar through
								// distanceToWidth: "12" gives voiceBaseWidth + 24, and a
								// non-numeric value makes parseDouble throw.
								voiceLeftHolder.voiceText.setWidth(voiceBaseWidth + distanceToWidth(Double.parseDouble(message.getRecent())));
								voiceLeftHolder.voiceText.setText(message.getRecent() + "\"");
							}
							// 设置未读
							if (1 != message.getUnRead()) {// 0 为未读
								voiceLeftHolder.unreadAudioImage.setVisibility(View.VISIBLE);
							} else {
								voiceLeftHolder.unreadAudioImage.setVisibility(View.GONE);
							}
							break;
						case 4: // 地图
							voiceLeftHolder.contentText.setVisibility(View.GONE);
							// Map messages keep "latitude,longitude" in recent; the snapshot
							// always uses the landscape size and a tap opens LocationActivity
							// through locationClickListener.
							voiceLeftHolder.commonImage.setLayoutParams(landscapeParams);
							imageLoader.displayImage(buildStaticMapUrl(message.getRecent()), voiceLeftHolder.commonImage, ImageDisplayUtils.squareRoundedOptions);
							voiceLeftHolder.commonImage.setVisibility(View.VISIBLE);
							voiceLeftHolder.othersTextLayout.setOnClickListener(locationClickListener);
							if (!StringUtils.isEmpty(message.getAddress())) {
								voiceLeftHolder.locationText.setText(message.getAddress());
								voiceLeftHolder.locationText.setVisibility(View.VISIBLE);
							}
							break;
						case 7: // 文字
							voiceLeftHolder.contentText.setVisibility(View.VISIBLE);
							// Left text builds its emoticon spans on every bind rather than using
							// the cached getEmojiRecent value.
							SpannableString copyFrom = ExpressionUtil.getInstance().buildEmoticonText(activity, message.getRecent(), "</([1-9]|([1-9][0-9])|(1[0-8][0-9])|(18[0-8]))>");
							voiceLeftHolder.contentText.setText(copyFrom);
							// The position tag lets the copy action of the long-press dialog find
							// this TextView inside the pressed view.
							voiceLeftHolder.contentText.setTag(Integer.valueOf(position));
							voiceLeftHolder.othersTextLayout.setOnClickListener(null);
							// A non-empty file name on a text message acts as a link: tapping the
							// bubble opens ADActivity with it under "ad_url".
							if (!StringUtils.isEmpty(message.getFileName())) {
								voiceLeftHolder.othersTextLayout.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										Intent intent = new Intent(activity, ADActivity.class);
										intent.putExtra("ad_url", message.getFileName());
										activity.startActivity(intent);
										activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								});
							} else {
								voiceLeftHolder.othersTextLayout.setOnClickListener(null);
							}
							break;
					}
					break;
				case VIEW_TYPE_RIGHT_TEXT: //右边消息列表
					bindRightTextState(textRightHolder, message);

					// 时间或月日
					bindTimeLabel(position, textRightHolder.timeText, textRightHolder.timeLayout, message);
					// 头像
					imageLoader.displayImage(Contact.getHeadPicUrlPath(addressBookDoc.getCurrentContact().getHeadPic()), textRightHolder.profileImage, ImageDisplayUtils.defaultHeadOptions);
					// Outgoing rows show the signed-in user's picture and display name taken from
					// AddressBookDoc.
					ContactClickListener rightContactClickListener = new ContactClickListener(activity, addressBookDoc.getCurrentUid(),
							ContactNameHelper.getDisplayName(addressBookDoc.getCurrentContact(), true), addressBookDoc.getCurrentContact().getHeadPic());
					textRightHolder.profileImage.setOnClickListener(rightContactClickListener); // 点击了自己头像
					textRightHolder.sendContentLayout.setOnLongClickListener(longClickListener);
					// Stops a pulse started for a type 16 message on an earlier use of this row.
					textRightHolder.sendContentLayout.clearAnimation();

					switch (message.getGener()) {
						case GENDER_MALE: // 发送方为男性
							textRightHolder.sendContentLayout.setBackgroundResource(R.drawable.sl_chatto_bg_male);
							break;
						case GENDER_FEMALE: // 发送方为女性
							textRightHolder.sendContentLayout.setBackgroundResource(R.drawable.sl_chatto_bg_female);
							break;
					}

					switch (type) {
						case 1: // 普通图片
							textRightHolder.contentText.setVisibility(View.GONE);
							String url = ImageDisplayUtils.getSmallBaseUrl() + message.getFileName();
							switch (StringUtils.isEmpty(message.getFileName()) ? "" : String.valueOf(message.getFileName().charAt(0))) {
								case "a":
									textRightHolder.commonImage.setLayoutParams(portraitParams);
									LogHelper.logDebug("setPic", "send PICTURE_PORTRAIT");
									break;
								case "b":
									textRightHolder.commonImage.setLayoutParams(landscapeParams);
									break;
								default:
									textRightHolder.commonImage.setLayoutParams(squareParams);
									break;
							}
							if (message.getStatus() == 0 || -1 == message.getStatus()) { // 正在发送或发送失败时显示本地临时文件
								textRightHolder.progressText.setTag(message.getFileName());
								if (message.getFileName() != null && !"".equals(message.getFileName())) {
									File tempDir = AppApplication.getInstance(activity.getApplicationContext()).getTempDirectory();
									String fileFullName = tempDir.getAbsolutePath() + File.separator + "f" + message.getFileName().hashCode();
									String tempFile = toFileUrl(fileFullName);
									imageLoader.displayImage(tempFile, textRightHolder.commonImage, ImageDisplayUtils.squareRoundedOptions);
								}
							} else {
								imageLoader.displayImage(url, textRightHolder.commonImage, ImageDisplayUtils.squareRoundedOptions);
							}
							textRightHolder.commonImage.setVisibility(View.VISIBLE);
							textRightHolder.sendContentLayout.setOnClickListener(new PictureClickListener(message.getFileName(), activity, ShowMsgImageActivity.class, friendUid));
							break;
						case 2: // 语音
							textRightHolder.voiceImage.setTag(message.getFileName().hashCode()); // 防止重复点击无反应
							setVoiceStatus(textRightHolder.voiceImage, message, ORIENTATION_RIGHT);
							textRightHolder.contentText.setVisibility(View.GONE);
							textRightHolder.voiceImage.setVisibility(View.VISIBLE);
							if (!StringUtils.isEmpty(message.getRecent())) { // 语音长度
								textRightHolder.voiceText.setVisibility(View.VISIBLE);
								textRightHolder.voiceText.setWidth(voiceBaseWidth + distanceToWidth(Double.parseDouble(message.getRecent())));
								textRightHolder.voiceText.setText(message.getRecent() + "\"");
							}
							// Outgoing clips pass null for the unread dot and progress bar, which
							// exist only on left rows.
							textRightHolder.sendContentLayout.setOnClickListener(new VoiceClickListener(message, textRightHolder.voiceImage, ORIENTATION_RIGHT, null, null));
							break;
						case 4: // 地图
							textRightHolder.contentText.setVisibility(View.GONE);
							textRightHolder.commonImage.setLayoutParams(landscapeParams);
							imageLoader.displayImage(buildStaticMapUrl(message.getRecent()), textRightHolder.commonImage, ImageDisplayUtils.squareRoundedOptions);
							textRightHolder.commonImage.setVisibility(View.VISIBLE);
							textRightHolder.sendContentLayout.setOnClickListener(locationClickListener);
							if (!StringUtils.isEmpty(message.getAddress())) {
								textRightHolder.locationText.setText(message.getAddress());
								textRightHolder.locationText.setVisibility(View.VISIBLE);
							}
							break;
						case 7: // 文字
							textRightHolder.contentText.setVisibility(View.VISIBLE);
							// 将表情转换为对应的图片文件
							textRightHolder.contentText.setText(message.getEmojiRecent());
							textRightHolder.contentText.setClickable(false);
							textRightHolder.contentText.setTag(Integer.valueOf(position));
							textRightHolder.sendContentLayout.setOnClickListener(null);
							break;
						// Type 16 rows show an empty bar sized from the length in recent that
						// fades from fully visible to invisible and back every 2000 ms until
						// clearAnimation runs on a later bind; no send status is drawn for it.
						case 16:
							textRightHolder.contentText.setVisibility(View.GONE);
							textRightHolder.voiceImage.setVisibility(View.GONE);
							textRightHolder.sendProgress.setVisibility(View.GONE);
							if (!StringUtils.isEmpty(message.getRecent())) { // 语音长度
								textRightHolder.voiceText.setVisibility(View.VISIBLE);
								textRightHolder.voiceText.setWidth(voiceBaseWidth + distanceToWidth(Double.parseDouble(message.getRecent())));
								textRightHolder.voiceText.setText("");
							}
							Animation animation = new AlphaAnimation(1, 0);
							animation.setDuration(2000);
							animation.setInterpolator(new LinearInterpolator());
							animation.setRepeatCount(Animation.INFINITE);
							animation.setRepeatMode(Animation.REVERSE);
							textRightHolder.sendContentLayout.startAnimation(animation);
							break;
					}
					break;
				case VIEW_TYPE_ADD_FRIEND:
					// Friend-prompt rows always show their time and do not use the gap rule of
					// bindTimeLabel.
					setTimeText(addFriendHolder.timeText, message);
					addFriendHolder.messageText.setText(message.getRecent());
					break;
				case VIEW_TYPE_LEFT_EMOTICON:
					// 时间或月日
					bindTimeLabel(position, emoticonLeftHolder.timeText, emoticonLeftHolder.timeLayout, message);
					// 头像
					imageLoader.displayImage(Contact.getHeadPicUrlPath(message.getHeadPic()), emoticonLeftHolder.profileImage, ImageDisplayUtils.defaultHeadOptions);
					com.nostra13.universalimageloader.utils.ImageSizeUtils.defineTargetSizeForView(new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(emoticonLeftHolder.emoticonImage), new com.nostra13.universalimageloader.core.assist.ImageSize(800, 800));
					// recent holds the emoticon number, parsed as an int and mapped to a drawable
					// by ExpressionUtil; a non-numeric value makes parseInt throw
					// NumberFormatException.
					emoticonLeftHolder.emoticonImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
							ExpressionUtil.getEmoticonResId(Integer.parseInt(message.getRecent()))));
					emoticonLeftHolder.emoticonImage.setOnLongClickListener(longClickListener);
					break;
				case VIEW_TYPE_RIGHT_EMOTICON:
					// 时间或月日
					bindTimeLabel(position, emoticonRightHolder.timeText, emoticonRightHolder.timeLayout, message);
					// 头像
					imageLoader.displayImage(Contact.getHeadPicUrlPath(addressBookDoc.getCurrentContact().getHeadPic()), emoticonRightHolder.profileImage, ImageDisplayUtils.defaultHeadOptions);
					com.nostra13.universalimageloader.utils.ImageSizeUtils.defineTargetSizeForView(new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(emoticonRightHolder.emoticonImage), new com.nostra13.universalimageloader.core.assist.ImageSize(800, 800));
					emoticonRightHolder.emoticonImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
							ExpressionUtil.getEmoticonResId(Integer.parseInt(message.getRecent()))));
					// Right emoticons draw their send status here; the second switch after binding
					// covers only text and transfer rows.
					bindSendStatus(message, emoticonRightHolder.sendFailImage, emoticonRightHolder.statusText, emoticonRightHolder.sendProgress, position);
					emoticonRightHolder.emoticonImage.setOnLongClickListener(longClickListener);
					break;
				case VIEW_TYPE_LEFT_TRANSFER:
					//转账收款
					bindTimeLabel(position, transferHolder.timeText, transferHolder.timeLayout, message);
					imageLoader.displayImage(Contact.getHeadPicUrlPath(message.getHeadPic()), transferHolder.profileImage, ImageDisplayUtils.defaultHeadOptions);
					ContactClickListener transferClickListener = new ContactClickListener(activity, message.getUid(), message.getName(), message.getHeadPic());
					transferHolder.profileImage.setOnClickListener(transferClickListener);
					transferHolder.bodyLayout.setOnLongClickListener(longClickListener);
					// Without transfer details the bubble gets no click listener, so the detail
					// screen cannot open.
					MsgTransferItem msgTransferItem = message.getMsgTransferItem();
					if (msgTransferItem != null) {
						// Status 0 shows the "to you" text with toMe true for the detail screen, 1
						// shows accepted, and 2 and 3 share the rejected text and refund icon.
						switch (msgTransferItem.getStatus()) {
							case 0: //转账给我的
								com.mirilia.utils.log.LogHelper.logInfo("PsMessage", "转账" + message.getRecent());
								transferHolder.statusInfoText.setText(R.string.transfer_to_you);
								transferHolder.statusImage.setImageResource(R.drawable.msg_transfer_ico);
								transferHolder.bodyLayout.setTag(R.id.transfer_to_me,true);
								transferHolder.bodyLayout.setTag(R.id.transfer_user_name,userName);
								break;
							case 1:
								transferHolder.statusInfoText.setText(R.string.transfer_accepted);
								transferHolder.statusImage.setImageResource(R.drawable.msg_transfer_received_ico);
								transferHolder.bodyLayout.setTag(R.id.transfer_to_me,false);
								transferHolder.bodyLayout.setTag(R.id.transfer_user_name,userName);
								break;
							case 2:
							case 3:
								transferHolder.statusInfoText.setText(R.string.transfer_rejected);
								transferHolder.statusImage.setImageResource(R.drawable.msg_transfer_refund_ico);
								transferHolder.bodyLayout.setTag(R.id.transfer_to_me,false);
								transferHolder.bodyLayout.setTag(R.id.transfer_user_name,userName);
								break;
						}
						// The amount is the currency symbol followed directly by the money value,
						// so "$" and "10" give "$10".
						transferHolder.moneyText.setText(msgTransferItem.getCurrency_symbols() + msgTransferItem.getMoney());
						transferHolder.bodyLayout.setTag(R.id.transfer_msg_item,msgTransferItem);
						transferHolder.bodyLayout.setOnClickListener(transferDetailClickListener);
					} else {
						transferHolder.bodyLayout.setOnClickListener(null);
					}
					break;
				case VIEW_TYPE_RIGHT_TRANSFER:
					//转账发起
					transferRightHolder.sendFailImage.setTag(message.getId());
					transferRightHolder.statusText.setText("");
					transferRightHolder.statusText.setBackgroundDrawable(null);
					transferRightHolder.sendFailImage.setImageDrawable(null);
					transferRightHolder.sendProgress.setVisibility(View.GONE);
					bindTimeLabel(position, transferRightHolder.timeText, transferRightHolder.timeLayout, message);
					imageLoader.displayImage(Contact.getHeadPicUrlPath(addressBookDoc.getCurrentContact().getHeadPic()), transferRightHolder.profileImage, ImageDisplayUtils.defaultHeadOptions);
					transferRightHolder.bodyLayout.setOnLongClickListener(longClickListener);
					MsgTransferItem msgTransferItem2 = message.getMsgTransferItem();
					if (msgTransferItem2 != null) {
						// For outgoing transfers the direction flips: status 0 names the partner
						// with toMe false, while accepted or returned transfers set toMe true and
						// pass the message's own name.
						switch (msgTransferItem2.getStatus()) {
							case 0: //转账给他的
								com.mirilia.utils.log.LogHelper.logInfo("PsMessage", "转账给" + message.getRecent());
								transferRightHolder.statusInfoText.setText(String.format(activity.getString(R.string.transfer_to_xx), userName));
								transferRightHolder.statusImage.setImageResource(R.drawable.msg_transfer_ico);
								transferRightHolder.bodyLayout.setTag(R.id.transfer_to_me,false);
								transferRightHolder.bodyLayout.setTag(R.id.transfer_user_name,userName);
								break;
							case 1:
								transferRightHolder.statusInfoText.setText(R.string.transfer_accepted);
								transferRightHolder.statusImage.setImageResource(R.drawable.msg_transfer_received_ico);
								transferRightHolder.bodyLayout.setTag(R.id.transfer_to_me,true);
								transferRightHolder.bodyLayout.setTag(R.id.transfer_user_name,message.getName());
								break;
							case 2:
							case 3:
								transferRightHolder.statusInfoText.setText(R.string.transfer_rejected);
								transferRightHolder.statusImage.setImageResource(R.drawable.msg_transfer_refund_ico);
								transferRightHolder.bodyLayout.setTag(R.id.transfer_to_me,true);
								transferRightHolder.bodyLayout.setTag(R.id.transfer_user_name,message.getName());
								break;
						}
						transferRightHolder.moneyText.setText(msgTransferItem2.getCurrency_symbols() + msgTransferItem2.getMoney());
						transferRightHolder.bodyLayout.setTag(R.id.transfer_msg_item,msgTransferItem2);
						transferRightHolder.bodyLayout.setOnClickListener(transferDetailClickListener);
					} else {
						transferRightHolder.bodyLayout.setOnClickListener(null);
					}
					break;
			}

			// 显示发送状态，是否已读
			switch (rowType) {
				case VIEW_TYPE_RIGHT_TEXT:
					// Type 16 rows skip send status and keep the fail icon and status text that
					// bindRightTextState cleared.
					if (type != 16) {
						bindSendStatus(message, textRightHolder.sendFailImage, textRightHolder.statusText, textRightHolder.sendProgress, position);
					}
					break;
				case VIEW_TYPE_RIGHT_TRANSFER:
					bindSendStatus(message, transferRightHolder.sendFailImage, transferRightHolder.statusText, transferRightHolder.sendProgress, position);
					break;
			}
		}

		// Set on the row itself; taps on inner views that have their own click listeners are
		// consumed by them and do not reach this one.
		convertView.setOnClickListener(new BottomClickListener());
		return convertView;
	}

	/**
	 * Pixel base width read from init_voice_len in the constructor.
	 */
	private int voiceBaseWidth;

	/**
	 * Extra bar width for a clip length: the int cast applies before the doubling, so 12.7 gives
	 * 12 * 2 = 24, and any length above 60 is capped at 120.
	 */
	private int distanceToWidth(double length) {
		int width;
		if (length <= 60) {
			width = (int) length * 2;
		} else if (60 < length) {
			width = 120;
		} else {
			width = 0;
		}
		return width;
	}

	/**
	 * 打开地图位置信息
	 */
	private void openLocation(PsMessage message, Activity activity) {
		LogHelper.logDebug("MessageDetailAdapter","locInfo " + message.getRecent());
		if (!StringUtils.isEmpty(message.getRecent())) {
			String[] locs = message.getRecent().split(",");
			// Only a value that splits into exactly two parts opens the map screen, and
			// parseDouble throws on a non-numeric part. Example: "31.2,121.5" passes latitude 31.2
			// and longitude 121.5 plus the stored address.
			if (locs != null && 2 == locs.length) { // 如果经度与纬度都不为空
				Intent intent = new Intent(activity, LocationActivity.class);
				double longtiddu = Double.parseDouble(locs[1]);
				intent.putExtra("latitude", Double.parseDouble(locs[0]));
				intent.putExtra("longitude", longtiddu);
				intent.putExtra("address", message.getAddress());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	/**
	 * 绑定时间文本
	 */
	private void setTimeText(TextView timeView, PsMessage message) {
		// Timestamps are in seconds; multiplying by 1000L makes the product a long. The distance
		// is appended after two spaces only when it is non-empty and showDistance is true.
		String editTime = AppUtils.formatDateTime(message.getTimesTamp() * 1000L, activity, true);
		if (message.getmDistance() != null && !"".equals(message.getmDistance()) && showDistance) {
			timeView.setText(editTime + "  " + message.getmDistance());
		} else {
			timeView.setText(editTime);
		}
	}

	/**
	 * 绑定发送状态
	 */
	private void bindSendStatus(PsMessage message, ImageView failImageView, TextView statusTextView, ProgressBar sendProgressBar, int pos) {
		// Tags the three status views with the message id plus a suffix, then picks a state:
		// status -1 shows the fail icon, status 0 the progress bar, and otherwise unread 0 means
		// sent and 1 means read.
		failImageView.setTag(message.getId() + SEND_FAIL_TAG);
		sendProgressBar.setTag(message.getId() + SEND_PROGRESS_TAG);
		statusTextView.setTag(message.getId() + STATUS_TEXT_TAG);

		// The fail icon becomes a resend button through ResendClickListener, which receives the
		// resendListener set on the adapter.
		if (-1 == message.getStatus()) { // 发送失败
			failImageView.setImageResource(R.drawable.sl_msg_fail_bg);
			failImageView.setOnClickListener(new ResendClickListener(activity, message, resendListener));
			statusTextView.setVisibility(View.GONE);
			sendProgressBar.setVisibility(View.GONE);
		} else if (message.getStatus() == 0) { // 正在发送
			failImageView.setImageDrawable(null);
			failImageView.setOnClickListener(null);
			statusTextView.setVisibility(View.GONE);
			sendProgressBar.setVisibility(View.VISIBLE);
		} else if (message.getUnRead() == 0) { // 已发送
			failImageView.setImageDrawable(null);
			failImageView.setOnClickListener(null);
			statusTextView.setBackgroundResource(R.drawable.sp_sendsucc);
			statusTextView.setText(R.string.sendsucc);
			statusTextView.setVisibility(View.VISIBLE);
			sendProgressBar.setVisibility(View.GONE);
		} else if (1 == message.getUnRead()) { // 已读
			failImageView.setImageDrawable(null);
			failImageView.setOnClickListener(null);
			statusTextView.setBackgroundResource(R.drawable.sp_readsucc);
			statusTextView.setText(R.string.readsucc);
			statusTextView.setVisibility(View.VISIBLE);
			sendProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定语音信息，在列表中绑定语音动画图片
	 */
	private void setVoiceStatus(ImageView voiceIcon, PsMessage message, int location) {
		// Runs while a voice row is bound. If this clip is the one playing, the start message
		// animates the newly bound icon and a completion listener built from this row's data
		// replaces the old one, so the icon still resets and auto-play continues after the list
		// scrolls; otherwise the static icon is set.
		int hashCode = message.getFileName().hashCode();
		voiceIcon.setTag(hashCode);
		if (formerCode == hashCode && mediaPlayer != null && mediaPlayer.isPlaying()) {
			LogHelper.logDebug("MessageDetailAdapter","setVoiceStatus mMediaPlayer.isPlaying()");
			Message msg2 = audioHandler.obtainMessage();
			msg2.what = 0;
			Bundle bund2 = new Bundle();
			bund2.putInt("gender", message.getGener());
			bund2.putInt("orientation", location);
			bund2.putInt("fhashcode", hashCode);
			msg2.setData(bund2);
			audioHandler.sendMessage(msg2);
			VoiceCompletionListener completionListener = new VoiceCompletionListener(message, mediaPlayer, location, hashCode, message.getGener());
			mediaPlayer.setOnCompletionListener(completionListener);
		} else { // 1. 完全没有，第一次点击; 2.播放下一个; 3.有着顺序变化
			LogHelper.logDebug("MessageDetailAdapter","setVoiceStatus setAudioGenderStatus");
			setAudioGenderStatus(message.getGener(), voiceIcon, location);
		}
	}

	/**
	 * Completion handler used for clips started by voiceHandler or rebound in setVoiceStatus; it
	 * keeps the clip's hash, side and gender so audioHandler can reset the right icon.
	 */
	private class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {

		private PsMessage message;
		private MediaPlayer player;
		private int orientation;
		private int hashCode;
		private int gender;

		public VoiceCompletionListener(PsMessage message, MediaPlayer player, int orientation, int hashCode, int gender) {
			super();
			this.message = message;
			this.player = player;
			this.orientation = orientation;
			this.hashCode = hashCode;
			this.gender = gender;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogHelper.logDebug("MessageDetailAdapter","setVoiceStatus mMediaPlayer stop");
			// Stops the player, then posts a stop message so the icon is found by tag on the
			// handler's thread.
			player.stop();
			Message msg2 = audioHandler.obtainMessage();
			msg2.what = 1;
			Bundle bund2 = new Bundle();
			bund2.putInt("gender", gender);
			bund2.putInt("orientation", orientation);
			bund2.putInt("fhashcode", hashCode);
			msg2.setData(bund2);
			audioHandler.sendMessage(msg2);

			// 播放下一个，只针对按顺序语音播放
			int currentIndex = messages.indexOf(message);
			// Auto-plays the next message only if it exists, is not marked read (unread != 1), is
			// a left text row and has type 2. Example: after position 5 ends, position 6 qualifies
			// when it is an incoming unread voice clip.
			if ((currentIndex + 1 < messages.size()) && 1 != messages.get(currentIndex + 1).getUnRead() && getItemViewType(currentIndex + 1) == 0
					&& 2 == messages.get(currentIndex + 1).getType()) { // 下一个消息是语音并且是未读
				// The next row is found through the id set in getView; when it is off screen
				// nothing plays, and performClick otherwise runs that row's VoiceClickListener.
				View nextView = listView.findViewById(String.valueOf(messages.get(currentIndex + 1).getId()).hashCode());
				if (nextView != null) {
					LinearLayout layout = (LinearLayout) nextView.findViewById(R.id.othersTextLayout);
					layout.performClick();
				}
			}
			// 播放提示音
			if (AppUtils.isSoundEnabled(activity)) {
				// Plays sound id 1 at volume 0.2 on both channels with priority 0, no loop and
				// normal rate.
				soundPool.play(1, (float) 0.2, (float) 0.2, 0, 0, (float) 1);
			}
		}
	}

	/**
	 * Click handler for a voice bubble. It plays the clip from the voice cache when the file
	 * exists, otherwise starts a download, and a second tap on the playing clip stops it. Each tap
	 * updates formerCode, formerGender and formerOrientation so the previously playing row's icon
	 * can be reset.
	 */
	private class VoiceClickListener implements View.OnClickListener {

		private PsMessage message;
		private ImageView imageView;
		private int orientation;
		private ImageView unreadIcon;
		private int gender;
		private ProgressBar progressBar;

		/**
		 * tag is the unread dot and downloadProBar the download progress bar, both null for
		 * outgoing rows; the gender is read once here from the message.
		 */
		public VoiceClickListener(PsMessage message, ImageView imgView, int orientation, ImageView tag, ProgressBar downloadProBar) {
			this.message = message;
			this.imageView = imgView;
			this.orientation = orientation;
			this.unreadIcon = tag;
			this.gender = message.getGener();
			this.progressBar = downloadProBar;
		}

		@Override
		public void onClick(View v) {
			LogHelper.logDebug("MessageDetailAdapter","formerGender " + formerGender + " formerOrientation " + formerOrientation + " formerCode " + formerCode);
			LogHelper.logDebug("MessageDetailAdapter","gender " + gender + " Orientation " + orientation + " hashcode " + message.getFileName().hashCode());
			// Without mounted external storage the tap only shows a toast and nothing is marked
			// played.
			if (!StorageUtils.isExternalStorageMounted()) { // 判断sd卡是否可用
				ToastUtils.showToast(activity, activity.getString(R.string.no_sdcard));
			} else {
				// Every tap that gets past the storage check marks the clip played in the
				// database, even one that then stops playback.
				messageDao.markPlayed(message.getId());
				// 设编辑为已读(把未读的那个小红点去掉)
				if (orientation == ORIENTATION_LEFT && 1 != message.getUnRead()) {// 0 为未读
					// The in-memory flag changes at once so the next bind hides the dot, while
					// MarkReadThread writes unread = 1 to the database off the main thread.
					message.setUnRead(1);
					if (unreadIcon != null) {
						unreadIcon.setVisibility(View.GONE);
					}
					new MarkReadThread(message).start();
				}
				// With an empty file name nothing more happens after the read marking.
				if (message.getFileName() != null && !"".equals(message.getFileName())) {
					File file = new File(addressBookDoc.getVoiceCacheDir() + File.separator + message.getFileName());
					int hashCode = message.getFileName().hashCode();
					// Cached case: the file sits in the voice cache directory under its own name.
					if (file.exists()) { // 本地存在
						int tempGender;
						// Rotates the remembered gender and side into tempGender and
						// tempOrientation for resetting the previous icon, giving -1 when nothing
						// was tapped before. Example: a tap on a gender 1 clip, then on a gender 0
						// clip, leaves tempGender 1 and formerGender 0.
						if (-1 == formerGender) { // 初始化
							formerGender = gender;
							tempGender = -1;
						} else {
							tempGender = formerGender;
							formerGender = gender;
						}
						int tempOrientation;
						if (-1 == formerOrientation) { // 初始化
							formerOrientation = orientation;
							tempOrientation = -1;
						} else {
							tempOrientation = formerOrientation;
							formerOrientation = orientation;
						}
						// Three cases on the hash: the first tap ever (formerCode 0), a different
						// clip from last time, or the same clip again.
						if (formerCode == 0) { // 这是第一次点击语音
							formerCode = hashCode;
						} else if (hashCode != formerCode) {
							int tempCode = formerCode;
							formerCode = hashCode;
							ImageView formerAnim = (ImageView) listView.findViewWithTag(tempCode);
							LogHelper.logDebug("MessageDetailAdapter","点击的不是同一个");
							// Only a playing clip is stopped and its icon reset; the reset is
							// skipped when there was no earlier side (-1) or that row is off
							// screen.
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								LogHelper.logDebug("MessageDetailAdapter","tempGender " + tempGender + " tempOrientation " + tempOrientation + " tempCode " + tempCode);
								if (formerAnim != null && -1 != tempOrientation) {
									LogHelper.logDebug("MessageDetailAdapter","重置前一个");
									switch (tempGender) {
										case 0: // male
											if (tempOrientation == ORIENTATION_LEFT) {
												formerAnim.setImageResource(R.drawable.anim_male_audio3_l);
											} else {
												formerAnim.setImageResource(R.drawable.anim_male_audio3_r);
											}
											break;
										case 1: // female
											if (tempOrientation == ORIENTATION_LEFT) {
												formerAnim.setImageResource(R.drawable.anim_female_audio3_l);
											} else {
												formerAnim.setImageResource(R.drawable.anim_female_audio3_r);
											}
											break;
									}
								}
							} else if (!ValidationUtils.isEmpty(downloadCodes)) {// 是准备播放
								LogHelper.logDebug("MessageDetailAdapter","downloadList " + downloadCodes.toString());
								// When nothing plays but downloads are running, every one of them
								// is marked pending so none starts playing over this cached clip
								// when it finishes.
								pendingPlayCodes.addAll(downloadCodes);
							}
						} else if (hashCode == formerCode && mediaPlayer.isPlaying()) {
							// The same clip while playing acts as a stop toggle: the icon goes
							// static and the method returns. The same clip while idle falls
							// through and plays again.
							mediaPlayer.stop();
							ImageView currentImg = (ImageView) listView.findViewWithTag(formerCode); // listView滚动可能报空指针
							if (currentImg != null) {
								setAudioGenderStatus(message.getGener(), currentImg, orientation);
							}
							return;
						}
						LogHelper.logDebug("MessageDetailAdapter","formerCode " + formerCode);

						// Re-tags the icon this listener holds so audioHandler finds it by hash.
						imageView.setTag(hashCode); // 当列表滑动这个imageView才能被找到

						// Start message: audioHandler switches the icon to the animated list
						// drawable and starts it.
						Message msg2 = audioHandler.obtainMessage();
						msg2.what = 0;
						Bundle bund2 = new Bundle();
						bund2.putInt("gender", message.getGener());
						bund2.putInt("orientation", orientation);
						bund2.putInt("fhashcode", hashCode);
						msg2.setData(bund2);
						audioHandler.sendMessage(msg2);

						String localFilePath = addressBookDoc.getVoiceCacheDir() + File.separator + message.getFileName();
						try {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
							// reset is needed before setDataSource when the player has been used;
							// prepare is synchronous and reads the local file on the calling
							// thread.
							mediaPlayer.reset();
							mediaPlayer.setDataSource(localFilePath);
							mediaPlayer.prepare();
							mediaPlayer.start();
							// This inline listener replaces any earlier one. On completion it
							// plays the end tone, sets this icon static directly and auto-plays
							// the next unread incoming voice row with the same test
							// VoiceCompletionListener uses.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									// 播放提示音
									if (AppUtils.isSoundEnabled(activity)) {
										soundPool.play(1, (float) 0.2, (float) 0.2, 0, 0, (float) 1);
									}
									mediaPlayer.stop();
									LogHelper.logDebug("MessageDetailAdapter","stop flag " + orientation);
									switch (gender) {
										case 0: // male
											if (orientation == ORIENTATION_LEFT) {
												imageView.setImageResource(R.drawable.anim_male_audio3_l);
											} else {
												imageView.setImageResource(R.drawable.anim_male_audio3_r);
											}
											break;
										case 1: // female
											if (orientation == ORIENTATION_LEFT) {
												imageView.setImageResource(R.drawable.anim_female_audio3_l);
											} else {
												imageView.setImageResource(R.drawable.anim_female_audio3_r);
											}
											break;
									}
									// 播放下一个
									int currentIndex = messages.indexOf(VoiceClickListener.this.message);
									if ((currentIndex + 1 < messages.size()) && 1 != messages.get(currentIndex + 1).getUnRead() && getItemViewType(currentIndex + 1) == 0
											&& 2 == messages.get(currentIndex + 1).getType()) { // 下一个消息也是语音并且是未读
										View nextView = listView.findViewById(String.valueOf(messages.get(currentIndex + 1).getId()).hashCode());
										if (nextView != null) {
											LinearLayout layout = (LinearLayout) nextView.findViewById(R.id.othersTextLayout);
											layout.performClick();
										}
									}
								}
							});
						} catch (Exception e) {
							// Any failure while starting playback posts a stop message so the icon
							// does not stay animated.
							e.printStackTrace();
							Message stopMsg = audioHandler.obtainMessage();
							stopMsg.what = 1;
							Bundle stopBund = new Bundle();
							stopBund.putInt("gender", gender);
							stopBund.putInt("orientation", orientation);
							stopBund.putInt("fhashcode", hashCode);
							stopMsg.setData(stopBund);
							audioHandler.sendMessage(stopMsg);
						}

					} else { // 本地不存在/服务器上下载
						// One download at a time: while another clip downloads, a tap on a
						// different uncached clip shows the busy toast, while a tap on the same
						// clip goes on.
						if (hashCode != formerCode && downloading) {
							ToastUtils.showToast(activity, activity.getResources().getString(R.string.busy_text));
							return;
						}
						LogHelper.logDebug("MessageDetailAdapter","isDownLoading" + downloading);
						int tempGender;
						if (-1 == formerGender) { // 初始化
							formerGender = gender;
							tempGender = -1;
						} else {
							tempGender = formerGender;
							formerGender = gender;
						}
						int tempOrientation;
						if (-1 == formerOrientation) { // 初始化
							formerOrientation = orientation;
							tempOrientation = -1;
						} else {
							tempOrientation = formerOrientation;
							formerOrientation = orientation;
						}
						if (formerCode == 0) { // 这是第一次点击语音
							formerCode = hashCode;
						} else if (hashCode != formerCode) {
							int tempCode = formerCode;
							formerCode = hashCode;
							ImageView formerAnim = (ImageView) listView.findViewWithTag(tempCode);
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								if (formerAnim != null && -1 != tempOrientation) {
									setAudioGenderStatus(tempGender, formerAnim, tempOrientation);
								}
							}
						} else if (hashCode == formerCode) {
							// Same hash and playing: the clip stops and its icon turns static.
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								ImageView currentImg = (ImageView) listView.findViewWithTag(formerCode); // listView滚动可能报空指针
								if (currentImg != null) {
									setAudioGenderStatus(message.getGener(), currentImg, orientation);
								}
								return;
							} else if (downloadCodes.contains(hashCode)) {// 准备播放
								// A repeat tap on the same voice while its download is running only
								// marks it pending. When its download finishes, the icon is set
								// static instead of playback starting.
								pendingPlayCodes.add(hashCode);
								return;
							}
						}
						LogHelper.logDebug("MessageDetailAdapter","formerCode " + formerCode);
						// Bookkeeping before the thread starts: the flag blocks other downloads,
						// dropping this hash from pendingPlayCodes lets the finished download
						// play, and downloadCodes records it for voiceHandler to remove.
						downloading = true;
						pendingPlayCodes.removeAll(Collections.singleton(hashCode));
						downloadCodes.add(hashCode);
						// The progress bar and unread dot get hash-based string tags so
						// voiceHandler can hide the bar or show the dot again after the row is
						// recycled.
						imageView.setTag(hashCode); // 当列表滑动这个imageView才能被找到
						if (progressBar != null) {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setTag("download_pro" + hashCode);
						}
						if (unreadIcon != null) {
							unreadIcon.setTag("tag" + hashCode);
						}

						// 开启线程加载语音文件
						UploadFileThread uploadThread = new UploadFileThread(message, voiceHandler, activity, orientation);
						// The thread is given voiceHandler, whose cases 6, 3 and 1 handle success,
						// failure and missing storage.
						uploadThread.start();
					}
				}
			}
		}
	}

	/**
	 * Replaces the contents with the given list (null leaves it empty), rebuilds each message's
	 * cached emoticon text and redraws the list. Voice state fields stay as they are, so a clip
	 * playing before still counts as playing.
	 */
	public void setMessages(List<PsMessage> messages) {
		if (this.messages != null) {
			this.messages.clear();
			if (messages != null) {
				this.messages.addAll(messages);
				if (this.messages != null && this.messages.size() > 0) {
					for (int i = 0; i < this.messages.size(); i++) {
						this.messages.get(i).setEmojiRecent(ExpressionUtil.getInstance().buildEmoticonText(this.activity, this.messages.get(i).getRecent(),
								"</([1-9]|([1-9][0-9])|(1[0-8][0-9])|(18[0-8]))>"));
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Listener handed to ResendClickListener when a failed message's icon is bound.
	 */
	public void setResendListener(ResendListener resendListener) {
		this.resendListener = resendListener;
	}

	private ResendListener resendListener;// 重发监听

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever messages are inserted above a
		// row.
		return position;
	}

	/**
	 * Long-press menu chosen by message type: types 1, 2, 4, 8, 9, 10 and 11 offer delete and
	 * cancel, type 7 puts copy first, and other types get no dialog. true is returned in every
	 * case, so the press is consumed.
	 */
	private class MessageLongClickListener implements View.OnLongClickListener { // 长按弹出操作

		private PsMessage message;
		private int position;
		private int type;

		public MessageLongClickListener(PsMessage message, int position, int type) {
			super();
			this.message = message;
			this.position = position;
			this.type = type;
		}

		@Override
		public boolean onLongClick(final View view) {
			switch (type) {
				case 1:
				case 2:
				case 4:
				case 8:
				case 9:
				case 10:// 删除
					activity.getResources().getString(R.string.notitle_title);
					String deletelStr = activity.getResources().getString(R.string.str_common_delete);
					String cacellStr = activity.getResources().getString(R.string.str_common_cancel);
					AlertDialog ad = new AlertDialog.Builder(activity).setAdapter(new ActionListAdapter(new String[]{deletelStr, cacellStr}, activity),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									switch (arg1) {
										case 0:
											// Index 0 is delete; any other choice only closes the
											// dialog.
											deleteListener.onDelete(message, position);
											break;
									}
									arg0.dismiss();
								}
							}).show();
					if (ad.getListView() != null) {
						ad.getListView().setSelector(R.drawable.sl_list_selector_bg_even);
					}
					break;
				case 7:// 复制
					activity.getResources().getString(R.string.notitle_title);
					String copySr = activity.getResources().getString(R.string.copy_msg_detail_pw);
					String delete = activity.getResources().getString(R.string.str_common_delete);
					String cacell = activity.getResources().getString(R.string.str_common_cancel);
					AlertDialog ad2 = new AlertDialog.Builder(activity).setAdapter(new ActionListAdapter(new String[]{copySr, delete, cacell}, activity),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									switch (arg1) {
										case 0:
											// Copy searches inside the long-pressed view for a
											// child tagged with this position as an Integer, the
											// tag getView puts on the contentText of text rows.
											TextView tv = (TextView) view.findViewWithTag(position);
											ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(tv.getText()); // 将信息保存
											break;
										case 1:
											deleteListener.onDelete(message, position);
											break;
									}
									arg0.dismiss();
								}
							}).show();
					if (ad2.getListView() != null) {
						ad2.getListView().setSelector(R.drawable.sl_list_selector_bg_even);
					}
					break;
				case 11:
					activity.getResources().getString(R.string.notitle_title);
					String mcacellStr = activity.getResources().getString(R.string.str_common_delete);
					String mcacell = activity.getResources().getString(R.string.str_common_cancel);
					AlertDialog mad = new AlertDialog.Builder(activity).setAdapter(new ActionListAdapter(new String[]{mcacellStr, mcacell}, activity), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							switch (arg1) {
								case 0:
									deleteListener.onDelete(message, position);
									break;
							}
							arg0.dismiss();
						}
					}).show();

					if (mad.getListView() != null) {
						mad.getListView().setSelector(R.drawable.sl_list_selector_bg_even);
					}
					break;
			}
			return true;
		}
	}

	/**
	 * Receives the message and its adapter position; this adapter does not remove the message
	 * itself.
	 */
	public interface DeleteListener {

		void onDelete(PsMessage message, int position);
	}

	/**
	 * Callback for resending a message whose status is -1.
	 */
	public interface ResendListener {

		void onResend(PsMessage message);
	}

	/**
	 * Opens a contact page from a head picture tap, holding the uid, name and head picture given
	 * at bind time.
	 */
	class ContactClickListener implements View.OnClickListener {

		private Activity activity;
		private int uid;
		private String name;
		private String headPic;

		public ContactClickListener(Activity activity, int uid, String name, String headpic) {
			this.activity = activity;
			this.uid = uid;
			this.name = name;
			this.headPic = headpic;
		}

		public ContactClickListener() {
		}

		@Override
		public void onClick(View v) {
			// Only uids above 0 and other than 3693782 open the page; ContactOpener receives an
			// empty name together with the uid and head picture.
			if (uid > 0 && uid != 3693782) {
				ContactOpener opener = new ContactOpener(activity, uid, "", headPic);
				opener.openContactPage();
			}
		}
	}

	/**
	 * Opens the full-size picture screen with the original-size URL of the file under "picName"
	 * and the partner uid under "friendUid".
	 */
	private class PictureClickListener implements View.OnClickListener {

		private String fileName;
		private Activity activity;
		private Class<?> targetClass;
		private int friendUid;

		public PictureClickListener(String fileName, Activity activity, Class<?> targetClass, int friendUid) {
			this.fileName = fileName;
			this.activity = activity;
			this.targetClass = targetClass;
			this.friendUid = friendUid;
		}

		@Override
		public void onClick(View view) {
			// Requires mounted external storage; otherwise a toast appears at the bottom, raised
			// by the bottom_toast_h height.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				int barHeight = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(activity, activity.getString(R.string.no_sdcard), Gravity.BOTTOM, 0, barHeight);
			} else {
				Intent intent = new Intent(activity, targetClass);
				intent.putExtra("picName", ImageDisplayUtils.getOriginalUrl(fileName));
				intent.putExtra("friendUid", friendUid);
				activity.startActivity(intent);
				// When the activity is embedded in a parent activity, the transition is applied to
				// the parent.
				if (activity.getParent() != null) {
					activity.getParent().overridePendingTransition(R.anim.msg_pic_show_anim, 0);
				} else {
					activity.overridePendingTransition(R.anim.msg_pic_show_anim, 0);
				}
			}
		}
	}

	/**
	 * Defers to openLocation with the message captured when the row was bound.
	 */
	private class LocationClickListener implements View.OnClickListener {

		private PsMessage message;
		private Activity activity;

		public LocationClickListener(PsMessage message, Activity activity) {
			super();
			this.message = message;
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			openLocation(message, activity);
		}
	}

	// 消息列表播放语音使用
	private Handler audioHandler = new Handler() { // 消息列表为语音时，所有的点击事件通知的处理
		// Drives voice icons on the thread that built the adapter: what 0 switches the icon tagged
		// with fhashcode to the animated list drawable and starts it, and what 1 puts it back to
		// the static one. Senders must put Integer values under fhashcode, orientation and gender.
		public void handleMessage(Message msg2) {
			super.handleMessage(msg2);
			switch (msg2.what) {
				case 0: // 开始播放
					int code = (int) msg2.getData().get("fhashcode");
					int orientation = (int) msg2.getData().get("orientation");
					int gender = (int) msg2.getData().get("gender");
					LogHelper.logDebug("MessageDetailAdapter","AUDIO_START fhashcode" + code + " orientation " + orientation + " gender " + gender);
					ImageView playingAnim = (ImageView) listView.findViewWithTag(code);
					switch (gender) {
						case 0: // gender == 0
							if (orientation == ORIENTATION_LEFT) {
								playingAnim.setImageResource(R.drawable.an_audio_male_list_l);
								LogHelper.logDebug("MessageDetailAdapter","AUDIO_START audio_male_list_l");
							} else {
								playingAnim.setImageResource(R.drawable.an_audio_male_list_r);
								LogHelper.logDebug("MessageDetailAdapter","AUDIO_START audio_male_list_r");
							}
							break;
						case 1:// gender = 1 femail
							if (orientation == ORIENTATION_LEFT) {
								playingAnim.setImageResource(R.drawable.an_audio_female_list_l);
								LogHelper.logDebug("MessageDetailAdapter","AUDIO_START audio_female_list_l");
							} else {
								playingAnim.setImageResource(R.drawable.an_audio_female_list_r);
								LogHelper.logDebug("MessageDetailAdapter","AUDIO_START audio_female_list_r");
							}
							break;
					}
					// Requires the tagged icon to be attached and gender 0 or 1, so that its
					// drawable is a frame animation that can be started.
					AnimationDrawable drawable = (AnimationDrawable) playingAnim.getDrawable();
					drawable.start();
					LogHelper.logDebug("MessageDetailAdapter","animationDrawable.start() 4");
					break;
				case 1: // 停止播放
					int code2 = (int) msg2.getData().get("fhashcode");
					int orientation2 = (int) msg2.getData().get("orientation");
					int gender2 = (int) msg2.getData().get("gender");
					ImageView playingAnim2 = (ImageView) listView.findViewWithTag(code2);
					if (playingAnim2 != null) {
						setAudioGenderStatus(gender2, playingAnim2, orientation2);
					}
					LogHelper.logDebug("MessageDetailAdapter","audioAnniHandler stop ");
					break;
			}
		}
	};

	/**
	 * Static icon for a side and gender; the *audio3* drawables show while a clip is idle or
	 * stopped.
	 */
	private void setAudioGenderStatus(int gender, ImageView voiceIcon, int orientation) {
		switch (gender) {
			case 0: // gender == 0
				if (orientation == ORIENTATION_LEFT) {
					voiceIcon.setImageResource(R.drawable.anim_male_audio3_l);
				} else {
					voiceIcon.setImageResource(R.drawable.anim_male_audio3_r);
				}
				break;
			case 1:// gender = 1 femail
				if (orientation == ORIENTATION_LEFT) {
					voiceIcon.setImageResource(R.drawable.anim_female_audio3_l);
				} else {
					voiceIcon.setImageResource(R.drawable.anim_female_audio3_r);
				}
				break;
		}
	}

	//列表语音动画
	private void setAudioListIcon(int gender, ImageView audioAnim, int orientaion) {
		// Animated list drawables shown while a clip plays, with the same gender and side mapping
		// as setAudioGenderStatus.
		switch (gender) {
			case 0: // male
				if (orientaion == ORIENTATION_LEFT) {
					audioAnim.setImageResource(R.drawable.an_audio_male_list_l);
				} else {
					audioAnim.setImageResource(R.drawable.an_audio_male_list_r);
				}
				break;
			case 1:// femail
				if (orientaion == ORIENTATION_LEFT) {
					audioAnim.setImageResource(R.drawable.an_audio_female_list_l);
				} else {
					audioAnim.setImageResource(R.drawable.an_audio_female_list_r);
				}
				break;
		}
	}

	/**
	 * Replaces the shared player; the handlers and listeners read the field when they run, so they
	 * use the new one from then on.
	 */
	public void setMediaPlayer(MediaPlayer player) {
		this.mediaPlayer = player;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	private String toFileUrl(String path) { // 图片文件
		return FILE_URI_PREFIX + path;
	}

	/**
	 * Writes the read flag for one message to the database on its own thread.
	 */
	private class MarkReadThread extends Thread {

		private PsMessage message;

		public MarkReadThread(PsMessage message) {
			super();
			this.message = message;
		}

		@Override
		public void run() {
			super.run();
			messageDao.updateUnReadById(message.getId(), 1);
		}
	}

	private SoundPool soundPool;//播放提示音

	/**
	 * 停止语音播放，并把图标重置为静态
	 */
	public void stopVoicePlayback() {
		// Acts when a clip plays or any download is running. Running downloads are marked pending
		// so none starts playback later, the player is stopped and the icon of the last tapped
		// clip is reset using the former* values.
		if (mediaPlayer != null && mediaPlayer.isPlaying() || !ValidationUtils.isEmpty(downloadCodes)) {
			if (!ValidationUtils.isEmpty(downloadCodes)) {
				pendingPlayCodes.addAll(downloadCodes);
			}
			mediaPlayer.stop();
			Message msg2 = audioHandler.obtainMessage();
			msg2.what = 1;
			Bundle bund2 = new Bundle();
			bund2.putInt("gender", formerGender);
			bund2.putInt("orientation", formerOrientation);
			bund2.putInt("fhashcode", formerCode);
			msg2.setData(bund2);
			audioHandler.sendMessage(msg2);
		}
	}

	/**
	 * Whether the distance text follows the time in headers; true until setShowDistance changes
	 * it.
	 */
	private boolean showDistance = true;//显示距离
	/**
	 * Decides whether a row shows its time header: the first row always does, and a later row only
	 * when its timestamp differs from the previous message's by more than 900 seconds either way.
	 * Example: previous 1000 and current 2000 differ by 1000, so the header shows; current 1500
	 * differs by 500 and hides it.
	 */
	private void bindTimeLabel(final int pos, TextView timeTextView, LinearLayout timeLayout, PsMessage message) {
		if (pos > 0) { // 不是列表的第一条
			long mills = messages.get(pos - 1).getTimesTamp() - messages.get(pos).getTimesTamp();
			if (!(Math.abs(mills) > 86400L || Math.abs(mills) > 900L)) { // 没有超过日以及时
				timeLayout.setVisibility(View.GONE);
			} else {
				String editTime = AppUtils.formatDateTime(message.getTimesTamp() * 1000L, activity, true);
				if (message.getmDistance() != null && !"".equals(message.getmDistance()) && showDistance) {
					timeTextView.setText(editTime + "  " + message.getmDistance());
				} else {
					timeTextView.setText(editTime);
				}
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
		if (pos == 0) { // 是列表的第一条
			LogHelper.logDebug("editTimeTextView", " editTimeTextView  mark 3 " + message.getRecent());
			String editTime = AppUtils.formatDateTime(message.getTimesTamp() * 1000L, activity, true);
			if (message.getmDistance() != null && !"".equals(message.getmDistance()) && showDistance) {
				timeTextView.setText(editTime + "  " + message.getmDistance());
			} else {
				timeTextView.setText(editTime);
			}
			timeLayout.setVisibility(View.VISIBLE);
		}
	}

	private AudioManager audioManager;

	/**
	 * Forwards a tap on a row's background to the owner's BottomListener.
	 */
	private class BottomClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (bottomListener != null) {
				bottomListener.onBottomClick();
			}
		}
	}

	/**
	 * Callback fired by a tap on any row's background.
	 */
	public interface BottomListener {

		void onBottomClick();
	}

	/**
	 * Turns the distance suffix in time headers on or off; rows pick it up on their next bind.
	 */
	public void setShowDistance(boolean showDistance) {
		this.showDistance = showDistance;
	}
}
