/*
 * Holds one Note row's date, week, time and data values in public fields, mirroring the table's
 * columns.
 */
package com.ixlerix.dutynote.db;

public class NoteRow {
    public int date;
    public String week;
    public int time;
    public String data;

    public NoteRow(int date, String week, int time, String data) {

        this.date = date;
        this.week = week;
        this.time = time;
        this.data = data;
    }
}
