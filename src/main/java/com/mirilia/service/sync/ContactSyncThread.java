/*
 * Fetches push-friend cards for the current user and saves new ones as recommendations.
 * syncContacts claims the shared P queue by offering a marker while the queue is empty, under a
 * static lock. A caller that finds the queue occupied skips the fetch and only records status.
 * After a fetch with total 1, each card with status 1 is stored if its card type, used as a uid,
 * is neither an address-book contact nor a saved recommendation. A notice-count broadcast then
 * goes out and the marker is polled off. Key 12 of the uid map gets 1 after a normal run, or 0
 * when run catches an exception.
 */
package com.mirilia.service.sync;

import android.content.Context;
import android.content.Intent;

import com.mirilia.model.contacts.ContactCard;
import com.mirilia.model.contacts.SimpleContact;
import com.mirilia.model.jsonentity.ContactEntryList;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

public class ContactSyncThread extends Thread {
	private ContactEntryList contactListResult;
	private Context context;
	private AddressBookDoc addressBookDoc;
	private RecommendDbService contactDb;
	private List<ContactCard> contacts;
	/**
	 * Static, so the check-and-offer below is atomic across every instance; the synchronized
	 * method alone only locks its own thread object.
	 */
	private static final Object SYNC_LOCK = new Object();

	public ContactSyncThread(AddressBookDoc addressBookDoc, Context context) {
		this.context = context;
		this.addressBookDoc = addressBookDoc;
		contactDb = RecommendDbService.getInstance(
				addressBookDoc.getCurrentUid(), context);
	}

	@Override
	public void run() {
		try {
			syncContacts();
		} catch (Exception e) {
			// An exception after the claim skips the poll in syncContacts, so this poll frees the
			// queue instead.
			if (!addressBookDoc.getUidMap().containsKey(12)) {
				addressBookDoc.getUidMap().put(12, 0);
			}
			addressBookDoc.getIntQueueP().poll();
			e.printStackTrace();
		}
	}

	public synchronized void syncContacts() { // sync contact
		boolean acquired;
		synchronized (SYNC_LOCK) {
			acquired = addressBookDoc.getIntQueueP().size() == 0;
			if (acquired) {
				addressBookDoc.getIntQueueP().offer(0);
			}
		}
		if (acquired) {

			contactListResult = ContactWebService
					.getPushFriends(addressBookDoc.getCurrentUid());

			// A total of exactly 1 is the success signal; null or any other total leaves the
			// database untouched but still releases the queue.
			if (contactListResult != null && contactListResult.getTotal() == 1) {
				if(contactListResult.getEntries() != null){
					contacts = contactListResult.getEntries();
					for (int i = 0; i < contacts.size(); i++) {
						if(contacts.get(i).getCardStatus() == 1){
							contactDb = RecommendDbService
									.getInstance(
											addressBookDoc.getCurrentUid(),
											context);
							// save as recommendation only if neither in contacts nor already recommended
							if (addressBookDoc.getContactByUid(contacts.get(i)
									.getCardType())== null && contactDb
									.getContactByUid(contacts.get(i).getCardType()) == null) {
								// The card title goes into the constructor and into both name
								// fields; the subtitle becomes the head picture.
								SimpleContact contact = new SimpleContact(0,
										contacts.get(i).getCardType(),
										2, contacts.get(i).getCardTitle(),
										"");
								contact.setName(contacts.get(i).getCardTitle());
								contact.setLastName(contacts.get(i).getCardTitle());
								contact.setHeadPic(contacts.get(i).getCardSubtitle());
								contact.setResource(2);
								contactDb.saveRecommend(contact);
							}
						}

					}

					// Sent once per fetch with non-null entries, even when no card was saved.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.noticecount");
					context.sendBroadcast(intent);
				}

			}
			addressBookDoc.getIntQueueP().poll();
		}

		// Put only if absent, so a 0 recorded by an earlier failure is not overwritten by a later
		// success.
		if (!addressBookDoc.getUidMap().containsKey(12)) {
			addressBookDoc.getUidMap().put(12, 1);
		}
	}
}
