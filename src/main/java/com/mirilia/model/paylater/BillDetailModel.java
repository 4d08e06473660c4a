/*
 * Groups a bill detail: a title plus one BillDetailMonthModel for the current month and one for
 * the next.
 */
package com.mirilia.model.paylater;

public class BillDetailModel {

    private String Title;
    /**
     * Both month fields start null and stay so until set, so callers need a null check before
     * reading either.
     */
    private BillDetailMonthModel CurrentMonth;
    private BillDetailMonthModel NextMonth;
    private int Result;
    private String Message;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public BillDetailMonthModel getCurrentMonth() {
        return CurrentMonth;
    }

    public void setCurrentMonth(BillDetailMonthModel currentMonth) {
        CurrentMonth = currentMonth;
    }

    public BillDetailMonthModel getNextMonth() {
        return NextMonth;
    }

    public void setNextMonth(BillDetailMonthModel nextMonth) {
        NextMonth = nextMonth;
    }
}
