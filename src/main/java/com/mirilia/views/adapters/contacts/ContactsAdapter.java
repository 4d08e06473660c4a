/*
 * Contact list adapter that draws each contact with an avatar and a name. In display mode 1 it
 * also shows a checkbox that toggles the contact's uid in a selection list. Selection is kept as
 * uids rather than positions, so it survives updateContacts, and getSelectedContacts maps those
 * uids back to Contact objects in the current list. getCount returns a count cached at
 * construction and on each updateContacts, not the ArrayAdapter's own item list, which stays
 * empty.
 */
package com.mirilia.views.adapters.contacts;

import android.content.Context;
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
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends ArrayAdapter {
    private List<Contact> contacts;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Mode 1 shows the selectable checkbox and mode 2 hides it; any other value leaves the status
     * view as the recycled row last had it.
     */
    private int displayMode = 1;
    private int count;
    private Context context;
    private List<Integer> selectedUids = new ArrayList<Integer>();
    private AddressBookDoc addressBook;

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    /**
     * The list is used as given and must be non-null, since its size is read at once; super gets
     * no objects, so every row is served from contacts.
     */
    public ContactsAdapter(Context context, List<Contact> objects, int displayMode) {
        super(context, R.layout.choicecontacts_child_list);
        this.displayMode = displayMode;
        contacts = objects;
        this.context = context;
        count = contacts.size();
        addressBook = AppApplication.getInstance(context).getAddressBookDoc();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        if (convertView == null) {
            holder = new ContactViewHolder();
            LayoutInflater li = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = li.inflate(R.layout.choicecontacts_child_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.contactname_textview);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.headpic_imageview);
            holder.statusView = (ImageView) convertView.findViewById(R.id.status_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        Contact contact = contacts.get(position);
        imageLoader.displayImage(contact.getHeadPicUrlPath(), holder.avatarView, ImageDisplayUtils.defaultHeadOptions);
        holder.nameView.setText(contact.getFinalName());
        holder.nameView.setTextColor(context.getResources().getColor(R.color.contact_name_color));
        if (displayMode == 1) {
            final Contact clickedContact = contacts.get(position);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setOnClickListener(null);
            // A fresh listener captures this position's contact on every bind, so a recycled row
            // never toggles the contact it showed before.
            holder.statusView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!selectedUids.contains(clickedContact.getUid())) {
                        selectedUids.add(clickedContact.getUid());
                    } else {
                        // Wrapping in Integer makes List.remove take the object overload and
                        // remove the uid by value rather than the element at index uid.
                        selectedUids.remove(Integer.valueOf(clickedContact.getUid()));
                    }
                    // Redraws the list so the checkbox image below reflects the new selection.
                    notifyDataSetChanged();
                }
            });

            if (selectedUids.contains(contact.getUid())) {
                holder.statusView.setImageResource(R.drawable.checkbox_btn_check);
            } else {
                holder.statusView.setImageResource(R.drawable.checkbox_btn_uncheck);
            }
        } else if (displayMode == 2) {
            holder.statusView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Selected uids are kept; any that are absent from the new list simply drop out of
     * getSelectedContacts.
     */
    public void updateContacts(List<Contact> contacts, int displayMode) {
        this.displayMode = displayMode;
        this.contacts = contacts;
        count = contacts.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    public Contact getContact(int index) {
        return contacts.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The result follows selection order, and a uid matching several contacts adds each of them;
     * for example, selecting uid 7 and then uid 3 puts the contact with uid 7 first.
     */
    public List<Contact> getSelectedContacts() {
        List<Contact> selectedContacts = new ArrayList<Contact>();
        for (int i = 0; i < selectedUids.size(); i++) {
            int uid = selectedUids.get(i);
            for (int j = 0; j < contacts.size(); j++) {
                if (uid == contacts.get(j).getUid()) {
                    selectedContacts.add(contacts.get(j));
                }
            }
        }
        return selectedContacts;
    }

    public class ContactViewHolder {
        public TextView nameView;
        public ImageView avatarView;
        public ImageView statusView;
    }
}
