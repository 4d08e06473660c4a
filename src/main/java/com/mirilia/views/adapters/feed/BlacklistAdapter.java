/*
 * Backs a list view of blocked contacts; each row shows the contact's avatar, phone number and a
 * localized "blocked at" line built from the block time. The list starts empty, setContacts
 * replaces it and addContacts appends to it. Neither method notifies the view, so callers must do
 * that themselves. Rows reuse their child views through a holder kept in the view's tag, and
 * tapping an avatar opens that contact's page through ContactOpener.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.provider.BlockContact;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BlacklistAdapter extends BaseAdapter {

    private Activity activity;
    protected AddressBookDoc addressBookTask = null;
    private List<BlockContact> contacts;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private SimpleDateFormat dateFormat;

    public BlacklistAdapter(Activity activity) {
        this.activity = activity;
        this.contacts = new ArrayList<>();
        // The date pattern comes from a string resource, so the format follows the current
        // resources.
        dateFormat = DateUtils.getFormat(activity.getResources().getString(R.string.comment_list_date_format));
        addressBookTask = AppApplication.getInstance(activity).getAddressBookDoc();
    }

    public void setContacts(List<BlockContact> contacts) {
        // Stores the caller's list itself, so addContacts later appends into that same list. Pass
        // a non-null list, since getCount calls size on it.
        this.contacts = contacts;
    }

    public List<BlockContact> getContacts() {
        return contacts;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BlacklistViewHolder blacklistViewHolder;
        final BlockContact blockContact = this.contacts.get(position);
        LogHelper.logDebug("BlackListAdapter", "getView");

        // Child views are found and cached only for a newly inflated row; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.blacklist_item, null);
            blacklistViewHolder = new BlacklistViewHolder();
            blacklistViewHolder.message = (TextView) convertView.findViewById(R.id.message_text);
            blacklistViewHolder.avatar = (ImageView) convertView.findViewById(R.id.headpic_imgview);
            blacklistViewHolder.userName = (TextView) convertView.findViewById(R.id.user_name_textview);

            convertView.setTag(blacklistViewHolder);
        } else {
            blacklistViewHolder = (BlacklistViewHolder) convertView.getTag();
        }

        // The avatar URL is derived from the contact's name field, while the shown user name is
        // its phone field.
        String profilePath = Contact.getHeadPicUrlPath(blockContact.getName());
        LogHelper.logDebug("BlackListAdapter", "profilePath " + profilePath);
        imageLoader.displayImage(profilePath, blacklistViewHolder.avatar, ImageDisplayUtils.defaultHeadOptions);
        blacklistViewHolder.userName.setText(blockContact.getPhone());
        // Block time is multiplied by 1000, so it is stored in seconds and turned into the
        // milliseconds the formatter expects; for example, 60 becomes 60000 ms, one minute after
        // the epoch.
        String messageStr = dateFormat.format(blockContact.getBlockTime() * 1000L);
        // The resource string is a format pattern that takes the formatted date as its argument.
        String format = activity.getResources().getString(R.string.friend_block_time);
        messageStr = String.format(format, messageStr);
        blacklistViewHolder.message.setText(messageStr);
        // A new listener on each bind ties the recycled avatar view to the contact it now shows,
        // not the one it showed before.
        blacklistViewHolder.avatar.setOnClickListener(new UnblockClickListener(blockContact, activity));
        return convertView;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    class BlacklistViewHolder {
        TextView message;
        ImageView avatar;
        TextView userName;
    }

    /**
     * Holds the contact captured at bind time and opens its page from its status, phone and name.
     */
    private class UnblockClickListener implements View.OnClickListener {
        private BlockContact contact;
        private Activity activity;

        public UnblockClickListener(BlockContact contact, Activity activity) {
            this.contact = contact;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            new ContactOpener(this.activity, this.contact.getStatus(),
                    this.contact.getPhone(), this.contact.getName()).openContactPage();
        }
    }

    public void addContacts(List<BlockContact> contacts) {
        // Appends to whichever list is held, which after setContacts is the caller's list; the
        // view updates only once notified.
        this.contacts.addAll(contacts);
    }
}
