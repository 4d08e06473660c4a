package com.mirilia.model.wealth;

/**
 * EventBus event posted by the wealth result screens; what says what happened (0, 1, 2 ...), and the
 * detail screens refresh on it.
 */
public class WealthMessageEvent {
    private int what;

    public WealthMessageEvent(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
