/*
 * Shows contacts with their name and first phone number, plus a check icon the user can toggle.
 * Selection is kept in two lists that the row click handler updates together: selectedIds holds
 * row positions as strings, and selectedContacts holds the matching contact objects. After each
 * toggle, the listener, if one is set, is told whether at least three rows are now selected.
 */
package com.mirilia.paylater.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.model.MyContacts;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectAdapter extends RecyclerView.Adapter<ContactSelectAdapter.ContactViewHolder> {
    private Context context;
    private List<MyContacts> contacts;
    /**
     * Positions are stored as decimal strings, so the fourth row is "3"; they point at positions
     * in the current contacts list, not at particular contacts.
     */
    private List<String> selectedIds = new ArrayList<>();
    private List<MyContacts> selectedContacts = new ArrayList<>();
    private SelectionListener selectionListener;

    public ContactSelectAdapter(Context context, List<MyContacts> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public List<MyContacts> getSelectedContacts() {
        return selectedContacts;
    }

    /**
     * Replaces the list without rebinding; the click handler removes by contact here and by
     * position string in selectedIds, so the two lists are expected to describe the same
     * selection.
     */
    public void setSelectedContacts(List<MyContacts> selectedContacts) {
        this.selectedContacts = selectedContacts;
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public List<MyContacts> getContacts() {
        return contacts;
    }

    /**
     * Does not call notifyDataSetChanged, and existing position strings in selectedIds then refer
     * to whatever contacts sit at those positions in the new list.
     */
    public void setContacts(List<MyContacts> contacts) {
        this.contacts = contacts;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paylater_contact, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        MyContacts contact = contacts.get(position);
        // Reads the first phone, so every contact must have at least one phone entry, and that
        // entry is cast to CharSequence.
        holder.phoneText.setText((CharSequence) contact.getPhones().get(0));
        holder.nameText.setText(contact.getNickname());
        // The icon is set again on every bind from selectedIds, so a scrolled-back row shows its
        // true state.
        if (selectedIds.contains(position + ""))
            holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.contact_check));
        else
            holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.contact_check_default));

        // The handler flips the icon directly and updates both selection lists, without rebinding
        // the row.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIds.contains(position + "")) {
                    holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.contact_check_default));
                    // Passing a String calls List.remove(Object), which removes the first equal
                    // entry rather than an entry at an index.
                    selectedIds.remove(position + "");
                    selectedContacts.remove(contacts.get(position));
                } else {
                    holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.contact_check));
                    selectedIds.add(position + "");
                    selectedContacts.add(contacts.get(position));
                }

                if (selectionListener != null) {
                    // For example, selecting a third contact reports true, and deselecting one of
                    // three reports false.
                    if (selectedIds.size() >= 3)
                        selectionListener.onSelectionChanged(true);
                    else
                        selectionListener.onSelectionChanged(false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size() : 0;
    }


    class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, phoneText;
        private ImageView checkIcon;
        private RelativeLayout layout;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.contact_name);
            phoneText = (TextView) itemView.findViewById(R.id.contact_phone_tv);
            checkIcon = (ImageView) itemView.findViewById(R.id.contact_check_iv);
            layout = (RelativeLayout) itemView.findViewById(R.id.contact_layout);
        }
    }

    /**
     * Receives a flag that is true when three or more contacts are selected after a toggle.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean isSelectEnough);
    }
}
