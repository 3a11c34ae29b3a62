/*
 * Holds one NOTE row: yyyymmdd date, weekday label, hhmm time and diary text.
 */
package com.ixlerix.duty_note_e;

public class ReadRow {
		//日付
		public int date;
		//曜日
		public String week;
		//時間
		public int time;
		//ダイアリー	
		public String diary;
		public ReadRow(int date, String week, int time,String diary) {
			this.date = date;
			this.week = week;
			this.time = time;
			this.diary = diary;
		}
	}
