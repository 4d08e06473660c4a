/*
 * Uploads one location point for the current user. uploadLocation claims the shared Q queue by
 * offering a marker while the queue is empty, locking on the queue itself. It sends the latitude
 * and longitude parsed to floats, with the place name and city. On a result of 1 it stores the
 * FUNCTION_PERMISSION flag in the modelswitch preferences, then polls the marker off. Key 13 of
 * the uid map keeps the first outcome: 1 after a normal run, 0 when run catches an exception.
 */
package com.mirilia.service.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirilia.constant.CSConstants;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;

public class LocationUploadThread extends Thread {
	private Context context;
	private AddressBookDoc addressBookDoc;
	private LocationPoint location;

	public LocationUploadThread(LocationPoint location, AddressBookDoc addressBookDoc,
			Context context) {
		this.context = context;
		this.addressBookDoc = addressBookDoc;
		this.location = location;
	}

	@Override
	public void run() {
		try {

			uploadLocation();
		} catch (Exception e) {
			if (!addressBookDoc.getUidMap().containsKey(13)) {
				addressBookDoc.getUidMap().put(13, 0);
			}
			// A coordinate string that is not a number makes parseFloat throw after the claim;
			// this poll then frees the queue.
			addressBookDoc.getIntQueueQ().poll();
			e.printStackTrace();
		}
	}

	public synchronized void uploadLocation() { // updateLocation
		boolean claimed;
		synchronized (addressBookDoc.getIntQueueQ()) {
			claimed = addressBookDoc.getIntQueueQ().size() == 0;
			if (claimed) {
				addressBookDoc.getIntQueueQ().offer(0);
			}
		}
		if (claimed) {

			// With a null location the claim is still taken and released, and key 13 still gets 1.
			if(location!=null){
				if (ContactWebService
						.setUserLocation(addressBookDoc.getCurrentUid(), Float.parseFloat(location
										.getLatitude()),  Float.parseFloat(location
												.getLongitude()), location.getName(), location.getCity()) == 1) {
					SharedPreferences.Editor share = context.getSharedPreferences("modelswitch",
							Context.MODE_PRIVATE).edit();
					share.putString("flag", CSConstants.FUNCTION_PERMISSION);
					share.commit();// Submission Data
				}
			}
			addressBookDoc.getIntQueueQ().poll();
		}
		// Put only if absent, so whichever outcome is recorded first for key 13 stays.
		if (!addressBookDoc.getUidMap().containsKey(13)) {
			addressBookDoc.getUidMap().put(13, 1);
		}

	}
}
