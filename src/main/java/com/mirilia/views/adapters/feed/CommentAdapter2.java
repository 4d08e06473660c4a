/*
 * Makes a comment show the commenter's remark, or a masked form of the commenter's user id when
 * there is no usable remark.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;

import com.mirilia.model.feed.Comment;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.Vector;

public class CommentAdapter2 extends CommentAdapter {
	public CommentAdapter2(Activity activity,int pixelWidth,int pixelHeight,Vector<Comment>  comments) {
		super(activity, pixelWidth,pixelHeight,comments);
	}
	public String getCommentText(Comment comment,AddressBookDoc addressBookDoc) {
		String userName = comment.getRemark();
		// A remark that is empty or only repeats the numeric id also falls back to
		// AppUtils.maskString, so this method never returns the raw id.
		if (StringUtils.isEmpty(userName) || userName.equals(String.valueOf(comment.getUserId()))) {
			userName = AppUtils.maskString(String.valueOf(comment.getUserId()));
		}
		return userName;
	}
}
