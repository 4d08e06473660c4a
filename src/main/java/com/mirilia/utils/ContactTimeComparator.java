/*
 * Sorts Contact objects newest first by last time. The raw compare casts both arguments to
 * Contact, so any other type throws ClassCastException.
 */
package com.mirilia.utils;

import com.mirilia.model.contacts.Contact;

import java.util.Comparator;

public class ContactTimeComparator implements Comparator {

    @Override
    public int compare(Object o, Object o1) {
        Contact usr1 = (Contact) o;
        Contact usr2 = (Contact) o1;
        return compareByLastTime(usr1, usr2);
    }

    // Most recent last time first
    public int compareByLastTime(Contact o1, Contact o2) {
        Long time1 = o1.getLastTm();
        return Long.valueOf(o2.getLastTm()).compareTo(time1);
    }
}
