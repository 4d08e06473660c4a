package com.mirilia.views.adapters.emoticons;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.message.PsMessage;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The conversation list: one row per chat partner with the avatar, the name (as saved in the
 * address book, else as sent), the last message, its time and the number of unread messages. A
 * muted conversation shows its mute mark, an online partner its online mark. The notice summaries
 * that the messages tab puts among them (rows whose message type is not 0) show what they sum up
 * and their own unread count.
 */
public class MessageAdapter extends BaseAdapter {

    private final Activity activity;
    private final LayoutInflater inflater;
    private List<PsMessage> messages;
    private Map<Integer, Integer> unreadCounts;
    private final List<Integer> mutedUids;
    private Map<Integer, Integer> onlineStates;
    private AddressBookDoc addressBook;

    public MessageAdapter(Activity activity, List<PsMessage> messages, Map<Integer, Integer> unreadCounts,
                          List<Integer> mutedUids) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.messages = messages != null ? messages : new ArrayList<PsMessage>();
        this.unreadCounts = unreadCounts;
        this.mutedUids = mutedUids;
        this.addressBook = AddressBookDoc.getInstance();
    }

    /**
     * Shows new data; onlineStates (uid to 1 when online) may be null while unknown.
     */
    public void update(List<PsMessage> messages, Map<Integer, Integer> unreadCounts, Map<Integer, Integer> onlineStates) {
        this.messages = messages != null ? messages : new ArrayList<PsMessage>();
        this.unreadCounts = unreadCounts;
        this.onlineStates = onlineStates;
        notifyDataSetChanged();
    }

    /**
     * Takes the address book of the user now signed in, for the names.
     */
    public void reloadAddressBook() {
        addressBook = AddressBookDoc.getInstance();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    /** The position: the messages tab reads a row's id as its index in the list */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.message_item_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.message_item_name);
            holder.recent = (TextView) convertView.findViewById(R.id.message_item_recent);
            holder.time = (TextView) convertView.findViewById(R.id.message_item_time);
            holder.unread = (TextView) convertView.findViewById(R.id.message_item_unread);
            holder.muted = convertView.findViewById(R.id.message_item_muted);
            holder.online = convertView.findViewById(R.id.message_item_online);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PsMessage message = messages.get(position);
        int summary = summaryLabel(message.getMsgType());
        if (summary != 0) {
            holder.name.setText(summary);
            holder.recent.setText("");
            holder.time.setText(message.getTimesTamp() > 0 ? AppUtils.formatClockTime(message.getTimesTamp(), activity) : "");
            holder.unread.setVisibility(message.getUnRead() > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(message.getUnRead() > 99 ? "99+" : String.valueOf(message.getUnRead()));
            holder.muted.setVisibility(View.GONE);
            holder.online.setVisibility(View.GONE);
            holder.avatar.setImageResource(R.drawable.res_placeholder_image);
            return convertView;
        }
        int uid = message.getUid();
        Contact contact = addressBook != null ? addressBook.getContactByUid(uid) : null;
        holder.name.setText(contact != null && contact.getFinalName() != null && contact.getFinalName().length() > 0
                ? contact.getFinalName() : message.getName());
        holder.recent.setText(message.getEmojiRecent() != null ? message.getEmojiRecent() : message.getRecent());
        if (message.getFormatDate() != null && message.getFormatDate().length() > 0) {
            holder.time.setText(message.getFormatDate());
        } else {
            holder.time.setText(message.getTimesTamp() > 0 ? AppUtils.formatClockTime(message.getTimesTamp(), activity) : "");
        }
        Integer unread = unreadCounts != null ? unreadCounts.get(uid) : null;
        holder.unread.setVisibility(unread != null && unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread != null && unread > 99 ? "99+" : String.valueOf(unread));
        holder.muted.setVisibility(mutedUids != null && mutedUids.contains(uid) ? View.VISIBLE : View.GONE);
        Integer online = onlineStates != null ? onlineStates.get(uid) : null;
        holder.online.setVisibility(online != null && online == 1 ? View.VISIBLE : View.GONE);
        String headPic = contact != null ? contact.getHeadPicUrlPath() : Contact.getHeadPicUrlPath(message.getHeadPic());
        ImageLoader.getInstance().displayImage(headPic, holder.avatar, ImageDisplayUtils.defaultHeadOptions);
        return convertView;
    }

    /** What a notice summary row sums up, by its message type; 0 for a conversation */
    private static int summaryLabel(int msgType) {
        switch (msgType) {
            case 1:
                return R.string.home_messages_notices;
            case 2:
                return R.string.home_messages_visitors;
            case 3:
                return R.string.home_messages_friend_requests;
            case 4:
                return R.string.home_messages_strangers;
            case 5:
                return R.string.home_messages_orders;
            case 6:
                return R.string.home_messages_coupons;
            case 300:
            case 900:
                return R.string.home_messages_pay_later;
            case 400:
                return R.string.home_messages_ipoints;
            default:
                return 0;
        }
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView recent;
        TextView time;
        TextView unread;
        View muted;
        View online;
    }
}
