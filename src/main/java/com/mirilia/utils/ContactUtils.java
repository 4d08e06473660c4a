package com.mirilia.utils;

import android.content.Context;

import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.School;
import com.mirilia.provider.SchoolDBService;

/**
 * Fills the parts of a contact that the server sends only as ids.
 */
public class ContactUtils {

    /**
     * Sets the school's name and badge from the local school table, looked up by the contact's
     * school id. A contact without a school, or with one the table lacks, is left as it is.
     */
    public static void fillContactDetails(Contact contact, Context context) {
        if (contact == null || contact.getSchool() <= 0) {
            return;
        }
        SchoolDBService schoolDb = SchoolDBService.getInstance(context);
        School school = schoolDb.getSchoolById(contact.getSchool());
        if (school != null) {
            contact.setSchoolName(school.getName());
            contact.setSchoolBadge(schoolDb.getSchoolBadge(contact.getSchool()));
        }
    }
}
