/*
 * Turns a message content type into a short localized label for a notification or for a
 * last-message preview, reading string resources through the given Context. When the type has no
 * label, the contentText passed in comes back unchanged, so messages of other types keep their own
 * content.
 */
package com.mirilia.message.util;

import android.content.Context;

import com.mirilia.activity.R;

// content type codes: 0/1 picture, 2 audio, 3 video, 4 location, 6 file,
// 8 music, 9 book, 10 movie, 11 emoticon, 13 transfer
public class MessageTextUtil {
	
	/**
	 * Types 0 and 1 share the picture label, and types 3 and 6 use the last-content video and file
	 * strings. Type 13 is not handled here, so a transfer keeps its given text, and types 5, 7 and
	 * 12 also fall through. contentType must not be null, because each comparison unboxes it.
	 */
	public static String getNotifyContentText(Integer contentType,
			Context context, String contentText) {
		if (contentType == 0) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_pic);
		} else if (contentType == 1) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_pic);
		} else if (contentType == 2) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_audio);
		} else if (contentType == 3) {
			contentText = context.getResources().getString(
					R.string.msg_last_content_video);
		} else if (contentType == 6) {
			contentText = context.getResources().getString(
					R.string.msg_last_content_file);
		} else if (contentType == 4) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_loc);
		} else if (contentType == 8) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_music);
		} else if (contentType == 9) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_book);
		} else if (contentType == 10) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_movie);
		} else if (contentType == 11) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_emoticon);
		}
		return contentText;
	}

	/**
	 * Unlike getNotifyContentText, type 13 maps to the transfer tag and type 11 to the
	 * last-content emoticon string, while 8, 9 and 10 reuse the notify labels. For example, type 2
	 * returns msg_last_content_audio, and type 7 returns contentText as given.
	 */
	public static String getLastContentText(Integer contentType,
			Context context, String contentText) {
		if (contentType == 0) {
			contentText = context.getResources().getString(
					R.string.msg_last_content_pic);
		} else if (contentType == 1) {
			contentText = context.getResources().getString(
					R.string.msg_last_content_pic);
		} else if (contentType == 2) {
			contentText = context.getResources().getString(
					R.string.msg_last_content_audio);
		} else if (contentType == 3) {
			contentText = context.getResources().getString(
					R.string.msg_last_content_video);
		} else if (contentType == 6) {
			contentText = context.getResources().getString(
					R.string.msg_last_content_file);
		} else if (contentType == 4) {
			contentText = context.getResources().getString(
					R.string.msg_last_content_loc);
		} else if (contentType == 13) {
			contentText = context.getResources().getString(
					R.string.msg_transfer_tag);
		} else if (contentType == 8) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_music);
		} else if (contentType == 9) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_book);
		} else if (contentType == 10) {
			contentText = context.getResources().getString(
					R.string.msg_notify_content_movie);
		} else if (contentType == 11) {
			contentText = context.getResources().getString(
					R.string.msg_last_content_emoticon);
		}
		return contentText;
	}
}
