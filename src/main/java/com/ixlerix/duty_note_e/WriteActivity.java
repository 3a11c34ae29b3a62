/*
 * Writes today's diary entry into the NOTE table, or updates it if one already exists. onResume
 * works out today's yyyymmdd date and weekday label, reopens the database and checks for a row
 * with that date. If one exists, ModFlg is 1 and saves update it. Otherwise the first save inserts
 * a row, stores its date and time under "last_update" for StartActivity, sets ModFlg to 1, and
 * sets an alarm three days ahead that reopens this screen with a "req_flg" extra. Backdiary holds
 * the last loaded or saved text, and the back key compares it with the field to decide whether to
 * ask before leaving.
 */
package com.ixlerix.duty_note_e;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerix.dutynote.db.DatabaseHelper_Note;

import java.util.Calendar;

public class WriteActivity extends Activity implements View.OnClickListener,TextWatcher {
	// DB関連
	private DatabaseHelper_Note noteHelper;
	private SQLiteDatabase notedb;
	Cursor c;
	WriteActivity myactivity=this;
	TextView write_action1;
	TextView write_action2;
	LinearLayout write_menu_table1;
	LinearLayout write_menu_table2;

	Typeface font_death;


	TextView write_edittext;
	TextView write_lengthtext2;
	TextView write_timetext;
	TextView write_lengthtext1;
	// Toast画面
	View toast_layout;
	TextView toast_text;
	View dialog_layout;
	TextView dialog_text;
	/**
	 * Reused across saves: keys put by an earlier insert stay in it and are sent again with later
	 * updates.
	 */
	private ContentValues values = new ContentValues();
	final String NOTE_TABLE = "NOTE";
	/**
	 * 0 means the next save inserts a row; 1 means it updates today's row.
	 */
	int ModFlg = 0;
	String Str_day;
	String Str_week;
	/**
	 * Starts empty so the first resume, with an empty field, loads today's stored text.
	 */
	String Backdiary = "";

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	private static final String PREF_KEY = "last_update";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write);
		// フォントの設定
		font_death = Typeface.createFromAsset(getAssets(),
				"deathfont.ttf");

		// メニューウィジット
		write_edittext = (TextView) findViewById(R.id.write_edittext);
		write_edittext.setTypeface(font_death);
		write_timetext = (TextView) findViewById(R.id.write_timetext);
		write_timetext.setTypeface(font_death);
		write_lengthtext1 = (TextView) findViewById(R.id.write_lengthtext1);
		write_lengthtext1.setTypeface(font_death);
		write_lengthtext2 = (TextView) findViewById(R.id.write_lengthtext2);
		write_lengthtext2.setTypeface(font_death);
		write_action2 = (TextView) findViewById(R.id.write_action2);
		write_action2.setTypeface(font_death);

		// メニューボタンの設定
		write_menu_table2 = (LinearLayout) findViewById(R.id.write_menu_table2);
		write_menu_table2.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		LayoutInflater inflater = getLayoutInflater();
		// The toast and dialog views are inflated again on every resume.
		toast_layout = inflater.inflate(R.layout.toast_layout, null);
		toast_text = (TextView) toast_layout.findViewById(R.id.toast_text);
		toast_text.setTypeface(font_death);
		// ダイアログの設定
		dialog_layout = getLayoutInflater().inflate(R.layout.dialog_layout,null);
				dialog_text = (TextView) dialog_layout.findViewById(R.id.dialog_text);
				dialog_text.setTypeface(font_death);

		// インテントを取得する
		Bundle extras = getIntent().getExtras();
		// Any extras trigger the prompt, such as the "req_flg" extra the alarm intent carries.
		// Str_day is logged before it is recomputed below, so it shows the previous resume's
		// value, or null on the first one.
		if (extras != null) {
			Log.v("req_flg", "nodate");
			// Toast画面を表示させる
			Toast toast = new Toast(this);
			toast_text.setText("Please write a diary.");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(toast_layout);
			toast.show();
			Log.v("req_flg", "req_flg:" + this.Str_day);
		}

		pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

		// 現在の日付取得
		final Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DATE);
		this.Str_day = String
				.valueOf((year * 10000) + ((month + 1) * 100) + day);

		// 現在の曜日を取得
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			this.Str_week = "Sun";
			break;
		case Calendar.MONDAY:
			this.Str_week = "Mon";
			break;
		case Calendar.TUESDAY:
			this.Str_week = "Tue";
			break;
		case Calendar.WEDNESDAY:
			this.Str_week = "Wed";
			break;
		case Calendar.THURSDAY:
			this.Str_week = "Thurs";
			break;
		case Calendar.FRIDAY:
			this.Str_week = "Fri";
			break;
		case Calendar.SATURDAY:
			this.Str_week = "Sat";
			break;
		}		// DB準備
		if (notedb != null) notedb.close();
		noteHelper = new DatabaseHelper_Note(this);
		notedb = noteHelper.getWritableDatabase();


		// 当日のデータがあるかチェック
		this.c = notedb.query(NOTE_TABLE, new String[] { "date", "week", "time",
				"data" }, "date == " + this.Str_day, null, null, null, null);

		// 表示を変更
		write_timetext.setText(year + "/" + (month + 1) + "/" + day);

		// テキストフィールドの文字数カウント
		write_edittext.addTextChangedListener(this);

		// An existing row means today is update-only. Its text is also the baseline for the
		// back-key check, and is loaded only while no unsaved edit is in the field.
		int count = c.getCount();
		// Reset first so a resume with no row for today switches back to insert mode.
		this.ModFlg = 0;
		if (count > 0) {
			 // 修正しか許可しない
			 this.ModFlg = 1;
			 this.c.moveToFirst();
			 // データをセットする
			 if (Backdiary.equals(write_edittext.getText().toString())) {
				 Backdiary = c.getString(3);
				 write_edittext.setText(c.getString(3));
			 }
		}
		this.c.close();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// ここでメニューを追加
		getMenuInflater().inflate(R.menu.start, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_menu_table2:
			// 保存が選択
			if (write_edittext.getText().toString().equals("")) {
				// Toast画面を表示させる
				Toast toast = new Toast(this);
				toast_text.setText("The diary is not written.");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(toast_layout);
				toast.show();
			} else {
				writeDB();
				// モディフィカイ時に必要
				Backdiary = write_edittext.getText().toString();
			}
			break;
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 文字数表示
		write_lengthtext1.setText(String.valueOf(write_edittext.length()));
	}

	void writeDB() {
				final Calendar calendar = Calendar.getInstance();

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);

				// yyyymmdd形式の本日の日付
				int int_day = (year * 10000) + ((month + 1) * 100) + day;
				// 時間取得
				int int_time = (hour * 100) + minute;

				if (this.ModFlg == 1) {
					// コンテントバリューの内容を送信
					values.put("data", write_edittext.getText().toString());
					values.put("time", int_time);
					notedb.update(NOTE_TABLE, values, "date = " + Integer.parseInt(Str_day), null);
				} else {
					// コンテントバリューの内容を送信
					values.put("date", int_day);
					values.put("week", this.Str_week);
					values.put("time", int_time);
					values.put("data", write_edittext.getText().toString());
					// The second argument is the null-column hack, and it is only used when values
					// is empty.
					notedb.insert(NOTE_TABLE, "", values);
					// 以降の保存は更新として扱う
					this.ModFlg = 1;

					// 最終データを更新
					editor = pref.edit();
					editor.putInt("date", int_day);
					editor.putInt("time", int_time);
					editor.commit();
					// Alarmの設定
					setalerm();
				}

				// データ書き込み完了メッセージを表示
				Toast toast = new Toast(this);
				toast_text.setText("The diary was saved. "
						+ "\n" // 改行
						+ "Please write the following diary within three days."
						);
				toast.setView(toast_layout);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
	}

	// バックキーで未保存の変更があれば確認ダイアログを出す
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (Backdiary.equals(write_edittext.getText().toString())) {
				// 内容に差異が無い場合
				finish();
			} else {
				// 内容に差異がある場合はダイアログを出す
				ViewGroup parent = (ViewGroup) dialog_layout.getParent();
				if (parent != null)
					parent.removeView(dialog_layout);
				dialog_text.setText("Does it end without saving?");
				// ダイアログを作成
				AlertDialog.Builder dlg = new AlertDialog.Builder(myactivity);
				// OKが選択された
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// OKが選択された時の処理を記述
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				// CANCELが選択された
				dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 何もしない
					}
				});
				dlg.setView(dialog_layout); // デザイン化に必要
				dlg.show();
			}
			break;
		}
		}
		// Returns false for every key; keys other than back get no handling here.
		return false;
	}
	// アラームを設定
		public void setalerm() {
			// インテントの設定
			Intent i = new Intent(getApplicationContext(), WriteActivity.class);
			// This extra makes getExtras non-null, which makes onResume show the prompt toast.
			i.putExtra("req_flg", "notification");

			// Request code 0 with an equal intent yields the same PendingIntent, so each new alarm
			// replaces the one set before.
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
			// 現在時刻を取得
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// 3日後にセット
			calendar.add(Calendar.DAY_OF_WEEK, 3);
			// アラームを設定
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		}

	// アクティビティが破棄されたとき
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened by the last resume. Each resume closes the one before.
		notedb.close();
	}
}
