/*
 * Six setters fill six fields: four strings, a short and a boolean. There are no getters, so the
 * values leave the object only through Java serialization.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

/** The device's details as AddressBookDoc records them: model, system, release, app version name and code, storage. */
public class ContactExtra implements Serializable {
    private static final long serialVersionUID = 1L;

    private String extraName;
    private String extraValue;
    private String extraNote;
    private String extraTag;
    /**
     * A short holds only -32768 to 32767; a caller passing an int must cast, which silently
     * truncates larger values.
     */
    private short extraLevel;
    private boolean extraEnabled;

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public void setExtraNote(String extraNote) {
        this.extraNote = extraNote;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public void setExtraLevel(short extraLevel) {
        this.extraLevel = extraLevel;
    }

    public void setExtraEnabled(boolean extraEnabled) {
        this.extraEnabled = extraEnabled;
    }
}
