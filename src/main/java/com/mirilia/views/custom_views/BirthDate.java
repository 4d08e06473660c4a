/*
 * Stores a birth year, month and day; getAge returns the current calendar year minus the birth
 * year, so month and day do not change the result.
 */
package com.mirilia.views.custom_views;

import java.util.Calendar;

public class BirthDate {
    private int year;
    private int month;
    private int day;
    public BirthDate(int year, int month, int day){
        this.year = year;
        this.month = month;
        this.day = day;
    }
    /**
     * Month and day stay 0 with this constructor.
     */
    public BirthDate(int year){
        this.year = year;
    }

    public int getAge(){
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int age = thisYear -  year;

        // TODO: 根据月份和日期判断“多少个整年”
        return age;
    }

    public static void main(String[] args){
        BirthDate date = new BirthDate(1985,6,26);
        date.getAge();
    }
}
