/*
 * Carries six long values as a serializable bean: a max id and a count each for contacts and raw
 * contacts, plus two max ids under the syn prefix. setAll writes all six in one call, the setters
 * change one at a time, and toString prints them labeled.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

public class ContactAttrib implements Serializable {

	/**
	 * 联系人属性bean
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All six fields start at 0 until setAll or a setter runs.
	 */
	private long contactMaxID;
	
	private long contactCount;
	
	private long rawContactMaxID;
	
	private long rawContactCount;

	private long synContactMaxID;
	
	private long synRawContactMaxID;

	/**
	 * Parameter order is contactMaxID, contactCount, rawContactMaxID, rawContactCount,
	 * synContactMaxID, synRawContactMaxID; all are long, so swapped arguments compile and land in
	 * the wrong field.
	 */
	public void setAll(long contactMaxID,long contactCount,long rawContactMaxID,long rawContactCount,long synContactMaxID,long synRawContactMaxID){
		this.contactMaxID = contactMaxID;
		
		this.contactCount = contactCount;
		
		this.rawContactMaxID = rawContactMaxID;
		
		this.rawContactCount = rawContactCount;

		this.synContactMaxID = synContactMaxID;
		
		this.synRawContactMaxID = synRawContactMaxID;
	}
	
	public long getContactMaxID() {
		return contactMaxID;
	}

	public void setContactMaxID(long contactMaxID) {
		this.contactMaxID = contactMaxID;
	}

	public long getRawContactMaxID() {
		return rawContactMaxID;
	}

	public void setRawContactMaxID(long rawContactMaxID) {
		this.rawContactMaxID = rawContactMaxID;
	}

	public long getSynContactMaxID() {
		return synContactMaxID;
	}

	public void setSynContactMaxID(long synContactMaxID) {
		this.synContactMaxID = synContactMaxID;
	}

	public long getSynRawContactMaxID() {
		return synRawContactMaxID;
	}

	public void setSynRawContactMaxID(long synRawContactMaxID) {
		this.synRawContactMaxID = synRawContactMaxID;
	}

	public long getContactCount() {
		return contactCount;
	}

	public void setContactCount(long contactCount) {
		this.contactCount = contactCount;
	}

	public long getRawContactCount() {
		return rawContactCount;
	}

	public void setRawContactCount(long rawContactCount) {
		this.rawContactCount = rawContactCount;
	}
	
	@Override
	public String toString(){
		// Labels each value and separates them with ": ", as in contactMaxID 5: contactCount 3:
		// ... synRawContactMaxID 9, with no separator after the last.
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("contactMaxID " + contactMaxID + ": " );
		strBuffer.append("contactCount " + contactCount + ": " );
		strBuffer.append("rawContactMaxID "+ rawContactMaxID + ": ");
		strBuffer.append("rawContactCount " + rawContactCount + ": " );
		strBuffer.append("synContactMaxID " + synContactMaxID + ": " );
		strBuffer.append("synRawContactMaxID " + synRawContactMaxID);
		return strBuffer.toString();
	}
}
