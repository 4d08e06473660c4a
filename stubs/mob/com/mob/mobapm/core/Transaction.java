package com.mob.mobapm.core;

/**
 * Stand-in for MobAPM's Transaction (not served): the record of one HTTP exchange, kept in
 * memory: url and method when the request starts, status code or error when it ends.
 */
public class Transaction {

    public static final int STATE_CREATED = 0;
    public static final int STATE_SENT = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_FAILED = 3;

    private int state = STATE_CREATED;
    private String url;
    private String method;
    private int statusCode;
    private Exception error;
    private long startTime;
    private long endTime;

    public int getState() {
        return state;
    }

    /** Records the request once; later calls leave the first record. */
    public void start(String url, String method) {
        if (state == STATE_CREATED) {
            this.url = url;
            this.method = method;
            this.startTime = System.currentTimeMillis();
            state = STATE_SENT;
        }
    }

    public void complete(int statusCode) {
        this.statusCode = statusCode;
        this.endTime = System.currentTimeMillis();
        state = STATE_COMPLETE;
    }

    public void fail(Exception error) {
        this.error = error;
        this.endTime = System.currentTimeMillis();
        state = STATE_FAILED;
    }

    @Override
    public String toString() {
        return method + " " + url + " -> " + (error != null ? String.valueOf(error) : String.valueOf(statusCode))
                + " in " + Math.max(0, endTime - startTime) + " ms";
    }
}
