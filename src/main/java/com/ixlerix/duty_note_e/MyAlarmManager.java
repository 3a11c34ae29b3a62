/*
 * Schedules a repeating wall-clock alarm as soon as it is constructed and keeps the PendingIntent
 * and AlarmManager, so that AlarmCancel can later remove that same alarm.
 */
package com.ixlerix.duty_note_e;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public class MyAlarmManager {
	PendingIntent pi;
	AlarmManager mng;
	//コンストラクタ 引数 コンテスト型,pendingintnet,firsttime,交互 順
	public MyAlarmManager(Context context,PendingIntent pi,long firsttime,long interval){
		//ペンディング保管
		this.pi = pi;

		//アラームマネージャ
		mng = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		//アラーム発行
		mng.setRepeating(
				AlarmManager.RTC,//絶対時間(水秒なし)
				firsttime,//最初の発行
				interval,//繰り返し間隔
				pi);//発行するやつ
	}
	public void AlarmCancel(){
		mng.cancel(pi);
	}
}
