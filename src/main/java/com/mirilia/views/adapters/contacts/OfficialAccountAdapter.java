/*
 * Shows a list of contacts, one row each, with an avatar loaded through the shared ImageLoader,
 * the contact's final name and its description as the sign line.
 */
package com.mirilia.views.adapters.contacts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;

public class OfficialAccountAdapter extends  BaseAdapter{

    private Activity activity;
    private ArrayList<Contact> contacts;

    private ImageLoader imageLoader;
    protected AddressBookDoc addressBookDoc = null;

    /**
     * Keeps the caller's list itself rather than a copy, so changes to that list appear after
     * notifyDataSetChanged, and getCount reflects them at once.
     */
    public OfficialAccountAdapter(Activity activity, ArrayList<Contact> contacts){
        this.activity = activity;
        this.contacts = contacts;

        this.imageLoader = ImageLoader.getInstance();
        addressBookDoc = AppApplication.getInstance(activity)
                .getAddressBookDoc();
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
        return position;
    }

    /**
     * Reuses the holder stored in the row's tag when convertView is given. Every bind sets the
     * name, sign and avatar, so a recycled row shows only the current contact.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfficialAccountViewHolder viewHolder ;
        if(convertView == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.offical_account_item, null);
            viewHolder = new OfficialAccountViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_offical_account);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_offical_account_name);
            viewHolder.sign = (TextView) convertView.findViewById(R.id.tv_offical_account_sign);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (OfficialAccountViewHolder) convertView.getTag();
        }

        Contact contact = contacts.get(position);
        // getFinalName supplies the displayed name, and getDescription fills the line under it.
        viewHolder.name.setText(contact.getFinalName());
        viewHolder.sign.setText(contact.getDescription());

        imageLoader.displayImage(contact.getHeadPicUrlPath(), viewHolder.avatar, ImageDisplayUtils.girlHeadDefaultOptions);
        return convertView;
    }

    class OfficialAccountViewHolder {
        ImageView avatar;
        TextView name;
        TextView sign;
    }
}
