/*
 * Loading and sending run on plain threads, which post their results as handler messages so views
 * change only on the main thread. The comments Vector is shared: worker threads append to it,
 * while the handler gives the adapter copies. activityDestroyed, set in onDestroy, makes both the
 * threads and the handler drop results that arrive after the screen is gone. onCreate needs the
 * Feed extra, then builds the views, sets the title and loads the first page. Subclasses can
 * override the protected members and createAdapter.
 */
package com.mirilia.views.activity.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedListData;
import com.mirilia.model.feed.PicturePreviewClickListener;
import com.mirilia.model.feed.Praise;
import com.mirilia.model.jsonentity.PushFeedDetail;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.views.activity.ImageViewPagerActivity;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.feed.CommentAdapter;
import com.mirilia.views.common.dialog.CommonDialog;
import com.mirilia.views.common.listeners.PraiseListClickListener;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.CommentWebService;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The comment thread of a post (extra "Feed"): the post, its reactions and comments, and a box to
 * write a comment or, after tapping a comment, to reply to its author. Own posts and friends'
 * posts open here; posts of people who are not friends open NearbyFeedCommentActivity, which
 * loads the thread another way. Extras: "ToBottom" scrolls to the newest comment, "ShowInput"
 * opens the keyboard, "commentId" selects that comment to reply to.
 * <p>
 * handler messages: 1 comments loaded (obj FeedListData), 3 loading failed, 4 a comment was sent
 * (obj the Comment), 5 sending failed, 98 the author's profile from LocationAwareFetchTask
 * (obj PushFeedDetail).
 */
public class CommentActivity extends BaseImageLoadActivity {

    /** TargetType of a comment on a post. */
    protected static final String TARGET_TYPE_FEED = "1";
    /**
     * Default number of comments per request.
     */
    protected static final int PAGE_SIZE = 20;

    /**
     * The signed-in user; its uid is compared with feed.getSourceType() to tell own posts and own
     * comments.
     */
    protected AddressBookDoc addressBook;
    protected Feed feed;
    /**
     * The post the comments and the delete request refer to.
     */
    protected long feedId;
    /**
     * Read from extras; -1 when absent.
     */
    protected int position;
    /**
     * Read from extras; 0 when absent.
     */
    protected int screenWidth;
    /** Comments asked for per request. */
    protected int timeoutMillis = PAGE_SIZE;
    /** Id of the last loaded comment, where the next page starts; -1 for the first page. */
    protected int pageCursor = -1;
    protected int pageOffset = 0;
    /**
     * Volatile because onDestroy sets it on the main thread while loader threads read it.
     */
    protected volatile boolean activityDestroyed = false;
    /**
     * A Vector, so the loader thread's clear and addAll are synchronized against main-thread
     * reads.
     */
    protected Vector<Comment> comments = new Vector<Comment>();
    /**
     * Replaced by the loader when a reply carries reactions; showPraises reads it.
     */
    protected List<Praise> praiseList = new ArrayList<Praise>();

    protected TextView titleText;
    protected TextView feedText;
    protected TextView feedTimeText;
    protected TextView praiseText;
    protected ListView commentList;
    protected EditText commentEdit;
    protected Button sendButton;
    protected Button profileButton;
    protected CommentAdapter commentAdapter;
    /** The comment being answered; null when writing a new comment. */
    protected Comment replyTo;

    /**
     * Created during construction on the main thread, so its messages are handled there.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityDestroyed) {
                return;
            }
            switch (msg.what) {
                case 1:
                    showPraises();
                    commentAdapter.updateComments(new ArrayList<Comment>(comments));
                    // With ToBottom, the newest comment is selected after each load that has any
                    // comments.
                    if (getIntent().getBooleanExtra("ToBottom", false) && !comments.isEmpty()) {
                        commentList.setSelection(comments.size() - 1);
                    }
                    // Without a commentId extra, -1 is passed and selectComment does nothing.
                    selectComment(getIntent().getLongExtra("commentId", -1));
                    break;
                case 3:
                    ToastUtils.showToast(CommentActivity.this, getString(R.string.comment_load_failed));
                    break;
                case 4:
                    // A sent comment clears the text and reply target, then appends the locally
                    // built Comment, not a copy from the server.
                    commentEdit.setText("");
                    replyTo = null;
                    commentEdit.setHint(R.string.comment_hint);
                    comments.add((Comment) msg.obj);
                    commentAdapter.updateComments(new ArrayList<Comment>(comments));
                    commentList.setSelection(comments.size() - 1);
                    sendButton.setEnabled(true);
                    break;
                case 5:
                    // After a failure the typed text is kept, so the user can send again.
                    sendButton.setEnabled(true);
                    ToastUtils.showToast(CommentActivity.this, getString(R.string.comment_send_failed));
                    break;
                case 98: // LocationAwareFetchTask: the author's profile
                    PushFeedDetail detail = (PushFeedDetail) msg.obj;
                    Contact author = detail.getContact();
                    // The profile's name replaces whatever updateTitle set.
                    titleText.setText(ContactNameHelper.getDisplayName(author, true));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_comment_activity);
        addressBook = AppApplication.getInstance(this).getAddressBookDoc();
        feed = (Feed) getIntent().getSerializableExtra("Feed");
        // Without a Feed there is nothing to show; returning stops the setup that reads it.
        if (feed == null) {
            finish();
            return;
        }
        feedId = feed.getFeedId();
        position = getIntent().getIntExtra("position", -1);
        screenWidth = getIntent().getIntExtra("screenWidth", 0);
        // Views come first because updateTitle and the load results write into them.
        initViews();
        updateTitle();
        // Starts with the first page, and a failure is shown to the user.
        loadComments(true, false);
    }

    protected void initViews() {
        titleText = (TextView) findViewById(R.id.comment_title_text);
        feedText = (TextView) findViewById(R.id.comment_feed_text);
        feedTimeText = (TextView) findViewById(R.id.comment_feed_time_text);
        praiseText = (TextView) findViewById(R.id.comment_praise_text);
        commentList = (ListView) findViewById(R.id.comment_list);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        sendButton = (Button) findViewById(R.id.comment_send_button);
        profileButton = (Button) findViewById(R.id.comment_profile_button);

        feedText.setText(feed.getSourceName());
        // the post's pictures: the first shows, a tap opens them all in the viewer
        ImageView picture = (ImageView) findViewById(R.id.comment_feed_picture);
        List<String> pictures = feed.getPictureUrls();
        // The picture view is hidden when the post has no pictures.
        picture.setVisibility(ValidationUtils.isEmpty(pictures) ? View.GONE : View.VISIBLE);
        if (!ValidationUtils.isEmpty(pictures)) {
            List<String> urls = new ArrayList<String>();
            for (String name : pictures) {
                // Each name is turned into its original-size URL; the first is shown, and the
                // viewer gets the whole list, starting at index 0.
                urls.add(ImageDisplayUtils.getOriginalUrl(name));
            }
            imageLoader.displayImage(urls.get(0), picture);
            picture.setOnClickListener(new PicturePreviewClickListener(urls, 0, this, ImageViewPagerActivity.class, feedId));
        }
        // A time of 0 or less leaves the time text empty.
        if (feed.getStartTime() > 0) {
            feedTimeText.setText(AppUtils.formatFeedTime(feed.getStartTime(), this));
        }
        // Until the thread loads, the reactions come from the post's last comment; otherwise the
        // list stays empty.
        if (feed.getLastComment() != null && feed.getLastComment().getPraiseList() != null) {
            praiseList = feed.getLastComment().getPraiseList();
        }
        showPraises();

        commentAdapter = createAdapter(comments);
        commentList.setAdapter(commentAdapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Rows past the loaded comments are ignored.
                if (index < comments.size()) {
                    startReply(comments.get(index));
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // the author deletes the post here; the lists that show it drop it on the broadcast
        View deleteButton = findViewById(R.id.comment_delete_button);
        // The delete button shows only when the post's source type equals the current uid.
        deleteButton.setVisibility(feed.getSourceType() == addressBook.getCurrentUid() ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        findViewById(R.id.comment_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With ShowInput, the box gets focus and the keyboard opens right away.
        if (getIntent().getBooleanExtra("ShowInput", false)) {
            commentEdit.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows the author's name as the title: from the address book, else as the post carries it. */
    protected void updateTitle() {
        // The user's own posts use the current contact; others are looked up by uid, which can
        // give null.
        Contact author = feed.getSourceType() == addressBook.getCurrentUid()
                ? addressBook.getCurrentContact() : addressBook.getContactByUid(feed.getSourceType());
        if (author != null) {
            titleText.setText(ContactNameHelper.getDisplayName(author, true));
        } else if (!TextUtils.isEmpty(feed.getNickname())) {
            titleText.setText(feed.getNickname());
        }
    }

    /**
     * Public, so subclasses can supply another adapter over the same Vector.
     */
    public CommentAdapter createAdapter(Vector<Comment> comments) {
        return new CommentAdapter(this, R.layout.comment_item, 0, comments);
    }

    /**
     * Loads the thread (GETCOMMENTLIST) off the main thread. isRefresh keeps the loaded comments
     * and appends the next page; otherwise the first page replaces them. forceReload reports a
     * failure to the user.
     */
    protected void loadComments(final boolean forceReload, final boolean isRefresh) {
        new Thread() {
            @Override
            public void run() {
                // Example: after a load ending with comment id 57, a refresh asks from 57, while a
                // first load asks from -1.
                int startId = isRefresh ? pageCursor : -1;
                FeedListData data = CommentWebService.fetchComments(addressBook.getCurrentUid(), feedId,
                        TARGET_TYPE_FEED, startId, -1, timeoutMillis, CommentActivity.this);
                // A screen destroyed during the request ignores the reply.
                if (activityDestroyed) {
                    return;
                }
                // A null reply is a failure, and only a forced load reports it.
                if (data == null) {
                    if (forceReload) {
                        handler.sendEmptyMessage(3);
                    }
                    return;
                }
                // Only a first-page load replaces the list; a refresh appends.
                if (!isRefresh) {
                    comments.clear();
                }
                if (!ValidationUtils.isEmpty(data.getComments())) {
                    comments.addAll(data.getComments());
                    // The cursor moves only when the reply has comments, so an empty page leaves
                    // it where it was.
                    pageCursor = (int) comments.lastElement().getCommentId();
                }
                // An empty reaction list in the reply keeps the previous one.
                if (!ValidationUtils.isEmpty(data.getPraises())) {
                    praiseList = data.getPraises();
                }
                Message msg = handler.obtainMessage(1, data);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /** Opens the profile of the post's author. */
    protected void showShareDialog() {
        new ContactOpener(this, feed.getSourceType(), "", feed.getVoiceUrl()).openContactPage();
    }

    protected void showPraises() {
        // A null list counts as 0, and the list opens only when there is at least one reaction.
        int count = praiseList == null ? 0 : praiseList.size();
        praiseText.setText(getString(R.string.comment_praise_count, count));
        praiseText.setOnClickListener(count == 0 ? null : new PraiseListClickListener(this, praiseList));
    }

    /** Asks, then deletes the post (DELFEED) off the main thread and closes the thread. */
    protected void confirmDelete() {
        CommonDialog dialog = new CommonDialog(this) {
            @Override
            public void onConfirm() {
                dismiss();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Only a true result broadcasts the deletion and closes; false or an
                            // exception leaves the screen open with the dialog already dismissed.
                            if (FeedWebService.deleteFeed(addressBook.getCurrentUid(), feedId, feed.getLocation())) {
                                sendBroadcast(new Intent("android.intent.filter.delete.feed").putExtra("deleteFeedId", feedId));
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        };
        dialog.showMessageWithStyle(getString(R.string.feed_del_dialog_title), getString(R.string.feed_del_comfirm), true);
        dialog.setPrimaryText(getString(R.string.comment_delete));
        dialog.show();
    }

    /** Makes the next comment a reply to this one. */
    protected void startReply(Comment comment) {
        // The user's own comments cannot be replied to, so tapping them changes nothing.
        if (comment.getAuthorId() == addressBook.getCurrentUid()) {
            return;
        }
        replyTo = comment;
        // The hint names the comment's remark, so the user sees who is being answered.
        commentEdit.setHint(getString(R.string.comment_reply_hint, comment.getRemark()));
        commentEdit.requestFocus();
    }

    private void selectComment(long commentId) {
        // A negative id means no comment was asked for.
        if (commentId < 0) {
            return;
        }
        // Only loaded comments are searched; an id not among them selects nothing.
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId() == commentId) {
                commentList.setSelection(i);
                startReply(comments.get(i));
                return;
            }
        }
    }

    /** Sends the typed comment (ADDCOMMENT) off the main thread; an empty text sends nothing. */
    protected void sendComment() {
        final String text = commentEdit.getText().toString().trim();
        // A text of only spaces is empty after trim, so nothing is sent.
        if (text.length() == 0) {
            return;
        }
        final Comment comment = new Comment();
        comment.setTarget(feedId);
        // The numeric target type comes from the string constant "1".
        comment.setTargetType(Integer.parseInt(TARGET_TYPE_FEED));
        comment.setUid(addressBook.getCurrentUid());
        comment.setAuthorId(addressBook.getCurrentUid());
        comment.setUserId(addressBook.getCurrentUserId());
        comment.setMessage(text);
        comment.setContent(text);
        comment.setHeadPic(addressBook.getCurrentContact() == null ? "" : addressBook.getCurrentContact().getHeadPic());
        comment.setRemark(addressBook.getCurrentContact() == null ? "" : addressBook.getCurrentContact().getFinalName());
        comment.setChangeTime(System.currentTimeMillis());
        final String replyId;
        // A reply records the answered author as reply uid and status and sends that comment's id;
        // a new comment sends "0".
        if (replyTo != null) {
            comment.setReplyUid(replyTo.getAuthorId());
            comment.setStatus(replyTo.getAuthorId());
            replyId = String.valueOf(replyTo.getCommentId());
        } else {
            replyId = "0";
        }
        // Send stays disabled until the handler gets message 4 or 5, so one comment cannot be sent
        // twice.
        sendButton.setEnabled(false);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        new Thread() {
            @Override
            public void run() {
                String result = CommentWebService.addComment(comment, replyId);
                // Only the results "Error" and "socketError" count as failures.
                boolean sent = !"Error".equals(result) && !"socketError".equals(result);
                // Both outcomes carry the locally built comment; only message 4 uses it.
                handler.sendMessage(handler.obtainMessage(sent ? 4 : 5, comment));
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Set before super, so threads that are still running stop posting to the handler.
        activityDestroyed = true;
        super.onDestroy();
    }
}
