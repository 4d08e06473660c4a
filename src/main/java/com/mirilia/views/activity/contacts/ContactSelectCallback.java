/*
 * Callback that receives a selection result as a variable, untyped argument list.
 */
package com.mirilia.views.activity.contacts;

public interface ContactSelectCallback {

    public void onResult(Object... params);
}
