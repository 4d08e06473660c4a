/*
 * Wraps a Throwable with a numeric code and a display message. The one-argument constructor leaves
 * code at 0 and displayMessage null, and ExceptionConverter fills both afterwards through the
 * setters.
 */
package com.smart.httplibrary.base;

public class ApiException extends BaseException {

    private int code ;
    private String displayMessage ;

    public ApiException( Throwable throwable) {
        super( throwable);
    }

    public ApiException( Throwable throwable, int code, String displayMessage) {
        super(displayMessage, throwable);
        this.setCode(code);
        this.setDisplayMessage(displayMessage);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
}
