/*
 * Main menu that shows when a diary entry was last saved and opens the write, read and how-to
 * screens. onCreate loads the fonts and routes three menu layouts to onClick. onResume rereads the
 * "date" and "time" ints that WriteActivity stores under "last_update" and formats them as
 * YYYY/MM/DD HH:MM, so the text refreshes whenever the screen returns to the front. Before
 * anything has been saved, both values default to 0 and show as 0000/00/00 00:00.
 */
package com.ixlerix.duty_note_e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StartActivity extends Activity implements View.OnClickListener {
	/**
	 * Reused by each menu click to hold the screen being launched.
	 */
	Intent intent;
	TextView main_lastupdatetext;
	TextView main_lastupdatetime;
	LinearLayout main_menu_table1;
	LinearLayout main_menu_table2;
	LinearLayout main_menu_table3;
	LinearLayout main_menu_table4;
	LinearLayout main_menu_table5;
	TextView main_title;
	TextView main_menutext1;
	TextView main_menutext2;
	TextView main_menutext3;

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Typeface font_death;
	Typeface font_mikac;

	private static final String PREF_KEY = "last_update";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// WriteActivity opens preferences under the same name, so the two screens share one file.
		pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

		// フォントの設定
		font_mikac = Typeface.createFromAsset(getAssets(), "mikac_p.ttf");
		font_death = Typeface.createFromAsset(getAssets(), "deathfont.ttf");

		main_title = (TextView) findViewById(R.id.main_title);
		main_menutext1 = (TextView) findViewById(R.id.main_menutext1);
		main_menutext2 = (TextView) findViewById(R.id.main_menutext2);
		main_menutext3 = (TextView) findViewById(R.id.main_menutext3);
		// TextViewにフォントを適用する
		main_title.setTypeface(font_death);
		main_menutext1.setTypeface(font_death);
		main_menutext2.setTypeface(font_death);
		main_menutext3.setTypeface(font_death);

		// メニューボタンの設定
		main_menu_table1 = (LinearLayout) findViewById(R.id.main_menu_table1);
		main_menu_table1.setOnClickListener(this);

		main_menu_table2 = (LinearLayout) findViewById(R.id.main_menu_table2);
		main_menu_table2.setOnClickListener(this);

		main_menu_table3 = (LinearLayout) findViewById(R.id.main_menu_table3);
		main_menu_table3.setOnClickListener(this);
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void onResume() {
		super.onResume();

		// YYYYMMDD形式の文字列を読み込む
		int last_date = pref.getInt("date", 0);
		// Eight-digit zero padding lets fixed offsets split the value: 0 becomes "00000000" and
		// then "0000/00/00".
		String str_last_date = String.format("%1$08d", last_date);
		// 時間取得
		int last_time = pref.getInt("time", 0);
		// Stored as hour*100+minute, so 905 becomes "0905" and then "09:05".
		String str_time = String.format("%1$04d", last_time);

		// YYYY/MM/DD形式に変換する

		str_last_date = str_last_date.substring(0, 4) + "/"
				+ str_last_date.substring(4, 6) + "/"
				+ str_last_date.substring(6, 8);
		// 標準の時間も表示する
		str_time = str_time.substring(0, 2) + ":" + str_time.substring(2, 4);

		// テキストフィールド
		main_lastupdatetext = (TextView) findViewById(R.id.main_lastupdatetext);

		// Looked up on every resume instead of once in onCreate.
		main_lastupdatetime = (TextView) findViewById(R.id.main_lastupdatetime);
		main_lastupdatetime.setText(str_last_date + " " + str_time);

		// TextViewにフォントを適用する
		main_lastupdatetext.setTypeface(font_death);
		main_lastupdatetime.setTypeface(font_death);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked layout's id; any view not listed falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.main_menu_table1:
			// Write this day's diary.
			intent = new Intent(this, WriteActivity.class);
			startActivity(intent);
			break;
		case R.id.main_menu_table2:
			// Read the diary so far written.
			intent = new Intent(this, ReadActivity.class);
			startActivity(intent);
			break;
		case R.id.main_menu_table3:
			// Show how to use.
			intent = new Intent(this, HowToUseActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
