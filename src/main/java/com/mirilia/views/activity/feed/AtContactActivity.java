/*
 * Merges the contacts ticked on a contact-choosing screen into a static list that outlives this
 * activity, then closes the screen with a left slide animation when the back button is pressed.
 * The code here only appends to that list, so picks from repeated visits build up in one shared
 * list.
 */
package com.mirilia.views.activity.feed;

import android.os.Bundle;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.model.contacts.Contact;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.contacts.ChoiceContactsActivity;

import java.util.ArrayList;
import java.util.List;

public class AtContactActivity extends ChoiceContactsActivity {
    /**
     * Static, so it holds its contents across activity instances; entries keep the order in which
     * they were first added and are kept unique by equals.
     */
    public static List<Contact> selectedContacts = new ArrayList<Contact>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Contact> tempSelectedContacts = contactAdapter.getSelectedContacts();
                for(int i = 0; i < tempSelectedContacts.size(); i++) {
                    Contact c = tempSelectedContacts.get(i);
                    int j = 0;
                    // Linear search by equals, where j reaching the list size means no match. For
                    // example, with [A, B] and c = B the loop breaks at j = 1 and nothing is
                    // added; with c = C, j ends at 2, equal to the size, so C is appended.
                    while(j < selectedContacts.size()) {
                        if(selectedContacts.get(j).equals(c)) {
                            break;
                        }
                        j++;
                    }
                    if(j == selectedContacts.size()) {
                        selectedContacts.add(c);
                    }
                }
                LogHelper.logDebug("free", "AtContactActivity  " +selectedContacts.size());
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }
}
