/*
 * Renders a feed item's comments in a list, each row showing the commenter's avatar, name, a
 * formatted time and the comment text. When a comment replies to someone, the text is prefixed
 * with a clickable "@ name". The adapter keeps its own comments list, filled from the
 * constructor's vector. updateComments stores a new list as pending, then refreshComments copies
 * it in and notifies the view. Reply names come first from other comments in the same list and
 * then from the local contact database. Tapping an avatar, a name or a reply link opens a contact
 * page.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Comment;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CommentAdapter extends ArrayAdapter<Comment> {

    /**
     * Row count and row data are both read from this list rather than from the superclass's array.
     */
    private List<Comment> comments;
    private Activity activity;
    /**
     * -1 stands for no selection, and getSelectedCommentId then returns -1.
     */
    private int selectedPosition = -1;
    /**
     * The last list handed to updateComments; refreshComments copies it into comments.
     */
    private List<Comment> pendingComments;


    private AddressBookDoc addressBookTask = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public CommentAdapter(Activity activity, int resource, int textViewResourceId, Vector<Comment> objects) {
        super(activity, resource, textViewResourceId, objects);
        // comments has no initializer, so this creates the list before the vector's items are
        // copied in.
        if (comments == null) {
            comments = new ArrayList<Comment>();
        }
        comments.clear();
        comments.addAll(objects);
        LogHelper.logDebug("LOG_MY", "ob##############################:" + objects.size());
        this.activity = activity;
        // Supplies the display-name lookups and the current user id used for contact database
        // queries.
        this.addressBookTask = AppApplication.getInstance(activity.getApplicationContext()).getAddressBookDoc();
    }

    public List<Comment> getComments() {
        return comments;
    }

    /**
     * Copies the items into the held list instead of keeping the caller's reference. A null
     * argument would throw in addAll.
     */
    public void setComments(List<Comment> comments) {
        if (this.comments == null) {
            this.comments = new ArrayList<Comment>();
        }
        this.comments.clear();
        this.comments.addAll(comments);
        for (Comment c : this.comments) {
            LogHelper.logDebug("LOG_MY", c.getContent());
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder commentViewHolder;

        // Child views are found, and the name color set, only when a row is first inflated;
        // recycled rows reuse the holder from the tag.
        if (convertView == null) {

            convertView = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.comment_item, parent, false);
            commentViewHolder = new CommentViewHolder();
            commentViewHolder.content = (TextView) convertView.findViewById(R.id.tvCommentItem);
            commentViewHolder.userName = (TextView) convertView.findViewById(R.id.user_name_textview);
            commentViewHolder.userName.setTextColor(activity.getResources().getColor(R.color.comment_blue));
            commentViewHolder.time = (TextView) convertView.findViewById(R.id.tvCommentTime);
            commentViewHolder.avatar = (ImageView) convertView.findViewById(R.id.commenHeadPic);
            convertView.setTag(commentViewHolder);
        }else {
            commentViewHolder = (CommentViewHolder) convertView.getTag();
        }

        Comment comment = comments.get(position);

        //显示头像
        imageLoader.displayImage(Contact.getHeadPicUrlPath(comment.getHeadPic()), commentViewHolder.avatar, ImageDisplayUtils.defaultHeadOptions);

        // One listener serves both the avatar and the name, so either tap opens the author's page.
        CommentClickListener commentClickListener = new CommentClickListener(comment);
        commentViewHolder.avatar.setOnClickListener(commentClickListener);
        commentViewHolder.userName.setOnClickListener(commentClickListener);

        //显示时间
        String showDate = "";
        Long date = comment.getChangeTime();
        // A change time of 0 leaves the time text empty.
        if (0 != date) {
            showDate = AppUtils.formatFeedTime(date, getContext());
        }
        commentViewHolder.time.setText(showDate);

        //显示姓名
        String colon = activity.getString(R.string.colon);
        String displayName = AppUtils.getCommentDisplayName(comment, addressBookTask, activity);
        commentViewHolder.userName.setText(displayName);

        String replyName = "";

        //显示回复姓名
        int status = comment.getStatus();
        if (status > 0) {
            new Comment().setUserId("" + status);
            // Takes the remark of the first comment in the current list whose author id equals
            // status.
            Iterator iterator = comments.iterator();
            while (iterator.hasNext()) {
                Comment c = (Comment) iterator.next();
                if (status == c.getAuthorId()) {
                    replyName = c.getRemark();
                    break;
                }
            }

            // Falls back to the current user's contact database when no comment supplied a name.
            // Either the contact or its nested contact may be missing, which leaves the name
            // empty.
            if (StringUtils.isEmpty((CharSequence) replyName)) {
                DBContact contact = ContactDbService.getInstance(addressBookTask.getCurrentUid(), activity).getDbContactById(comment.getStatus());
                if (contact != null) {
                    if (contact.getContact() != null) {
                        replyName = contact.getContact().getFinalName();
                    }
                }
            }
        }

        // Link movement is turned on only when a reply link will be present, and turned off
        // otherwise, because a recycled view may still carry it from an earlier row.
        if (!StringUtils.isEmpty((CharSequence) replyName)) {
            commentViewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
            commentViewHolder.content.setClickable(true);
        } else {
            commentViewHolder.content.setMovementMethod(null);
            commentViewHolder.content.setClickable(false);
        }


        commentViewHolder.content.setText(buildContent(activity, replyName, comment.getContent(), status));

        return convertView;
    }

    /**
     * A null list keeps the earlier pending list, so a null call just re-applies and redraws that
     * list.
     */
    public void updateComments(List<Comment> comments) {
        if (comments != null) {
            this.pendingComments = comments;
        }
        refreshComments();
    }

    /**
     * Needs updateComments to have supplied a list first, since setComments copies from
     * pendingComments.
     */
    public void refreshComments() {
        setComments(pendingComments);
        notifyDataSetChanged();
    }

    public long getSelectedCommentId() {
        // The id is read from pendingComments, not from the displayed list.
        return selectedPosition == -1 ? -1 : pendingComments.get(selectedPosition).getCommentId();
    }

    /**
     * With a reply name, the text becomes "@ " + name + three spaces + content. The whole string
     * takes the text color, and the first 2 + name-length characters become a clickable span. For
     * example, name "Ann" with content "hi" gives "@ Ann   hi", and characters 0 to 5 ("@ Ann")
     * form the link. commentId receives status from getView and is the id opened on tap.
     */
    private SpannableString buildContent(Context context, String displayName, String content, int commentId) {
        if (!StringUtils.isEmpty((CharSequence) displayName)) {
            content = "@ " + displayName + "   " + content;
        }
        ForegroundColorSpan console = new ForegroundColorSpan(activity.getResources().getColor(R.color.nearby_text_color));
        BackgroundColorSpan bgConsole = new BackgroundColorSpan(0);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(console, 0, content.length(), 33);
        if (!StringUtils.isEmpty((CharSequence) displayName)) {
            View.OnClickListener commentReplyClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new ContactOpener(activity, commentId, "", "").openContactPage();
                }
            };
            spannableString.setSpan(new ListenerClickSpan(commentReplyClickListener), 0, 2 + displayName.length(), 33);
            spannableString.setSpan(bgConsole, 0, 2 + displayName.length(), 33);
        }

        return spannableString;
    }


    /**
     * Draws clickable text in the comment blue with no underline; its own onClick does nothing, so
     * subclasses provide the action.
     */
    class ColorClickableSpan extends ClickableSpan {


        @Override
        public void updateDrawState(TextPaint drawState) {
            drawState.setColor(activity.getResources().getColor(R.color.comment_blue));
            drawState.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }

    }

    /**
     * Wraps a View.OnClickListener in a span, so the reply link gets the blue styling and passes
     * taps on to the listener.
     */
    class ListenerClickSpan extends ColorClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public ListenerClickSpan(final View.OnClickListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }

    /**
     * Opens the comment author's page; an author id of 0 is ignored.
     */
    private class CommentClickListener implements View.OnClickListener {
        private Comment comment;

        public CommentClickListener(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            if (comment.getAuthorId() != 0) {
                new ContactOpener(activity, comment.getAuthorId(), "", comment.getHeadPic()).openContactPage();
            }
        }
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class CommentViewHolder {
        TextView content;
        TextView userName;
        TextView time;
        ImageView avatar;
    }
}
