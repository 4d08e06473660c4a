package com.mirilia.utils;

import com.mirilia.model.contacts.Contact;
import com.mirilia.utils.text.StringUtils;

/**
 * The name shown for a contact.
 */
public class ContactNameHelper {

    private ContactNameHelper() {
        throw new AssertionError();
    }

    /**
     * With preferFinalName and a final name already set, that name; otherwise the name built from
     * the first and last names, e.g. "Ann Lee". Without either name, the final name (the name the
     * server sent), then the Mirilia id, and without that, the uid.
     */
    public static String getDisplayName(Contact contact, boolean preferFinalName) {
        if (preferFinalName && !StringUtils.isEmpty(contact.getFinalName())) {
            return contact.getFinalName();
        }
        StringBuilder name = new StringBuilder();
        if (!StringUtils.isEmpty(contact.getFirstName())) {
            name.append(contact.getFirstName().trim());
        }
        if (!StringUtils.isEmpty(contact.getLastName())) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(contact.getLastName().trim());
        }
        if (name.length() > 0) {
            return name.toString();
        }
        if (!StringUtils.isEmpty(contact.getFinalName())) {
            return contact.getFinalName();
        }
        return contact.getMiriliaId() > 0 ? String.valueOf(contact.getMiriliaId()) : String.valueOf(contact.getUid());
    }
}
