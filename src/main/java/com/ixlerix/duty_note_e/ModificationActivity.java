/*
 * Lets the user edit and re-save the diary entry for one day. onCreate takes the day string from
 * the launching intent, loads that day's stored text from the NOTE table into the edit field and
 * keeps a copy in Backdiary. Saving writes the text and the current time back to the same row and
 * then refreshes Backdiary, which the back key compares against to decide whether to ask before
 * leaving. The database stays open from onCreate until onDestroy.
 */
package com.ixlerix.duty_note_e;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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

public class ModificationActivity extends Activity implements View.OnClickListener, TextWatcher{
	String Str_day,Str_week;
	Typeface font_mikac;
	Typeface font_death;
	//メニュー
	TextView modification_timetext;
	TextView modification_lengthtext1;
	TextView modification_lengthtext2;
	TextView modification_action2;
	LinearLayout modification_menu_table2;
	TextView modification_edittext;
	//カスタムトースト
	View toast_layout;
	TextView toast_text;
	//カスタムダイアログ
	View dialog_layout;
	TextView dialog_text;
	//独自
	ModificationActivity myactivity = this;
	//DB
	private DatabaseHelper_Note noteHelper;
	private SQLiteDatabase notedb;
	private ContentValues values = new ContentValues();
	Cursor cursor;
	//DBについて
	final String NOTE_TABLE = "NOTE";
	/**
	 * Holds the last saved or loaded text; it stays empty if no row exists, so any typed text then
	 * counts as unsaved when back is pressed.
	 */
	String Backdiary = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification);
		font_mikac = Typeface.createFromAsset(getAssets(),"mikac_p.ttf");
		//カスタムトースト
		LayoutInflater inflater = getLayoutInflater();
		toast_layout = inflater.inflate(R.layout.toast_layout,null);
		toast_text = (TextView)toast_layout.findViewById(R.id.toast_text);
		toast_text.setTypeface(font_mikac);
		//カスタムダイアログ
		dialog_layout= inflater.inflate(R.layout.dialog_layout,null);
		dialog_text = (TextView)dialog_layout.findViewById(R.id.dialog_text);
		dialog_text.setTypeface(font_mikac);
		//呼び出し元からmoddateを受け取る。
		Bundle extras = getIntent().getExtras();
		// Without extras there is no day to edit, so the activity finishes and returns before any
		// view or database setup.
		if(extras != null){
			Str_day = extras.getString("modDate");
			Log.v("moddate","moddate:"+Str_day);
		}else{
			Log.v("moddate","nodate");
			finish();
			return;
		}
		//フォント
		font_death = Typeface.createFromAsset(getAssets(),"deathfont.ttf");
		//画面のセット
		modification_edittext = (TextView)findViewById(R.id.modification_edittext);
		modification_edittext.setTypeface(font_mikac);
		modification_timetext = (TextView)findViewById(R.id.modification_timetext);
		modification_timetext.setTypeface(font_death);
		modification_lengthtext1 = (TextView)findViewById(R.id.modification_lengthtext1);
		modification_lengthtext1.setTypeface(font_death);
		modification_lengthtext2 = (TextView)findViewById(R.id.modification_lengthtext2);
		modification_lengthtext2.setTypeface(font_death);
		modification_action2 = (TextView)findViewById(R.id.modification_action2);
		modification_action2.setTypeface(font_mikac);
		modification_menu_table2 = (LinearLayout)findViewById(R.id.modification_menu_table2);
		modification_menu_table2.setOnClickListener(this);
		
		
		//オブジェクトの取得
		noteHelper = new DatabaseHelper_Note(this);
		notedb = noteHelper.getWritableDatabase();
		// Reads the columns date, week, time and data in that order, so index 3 below is the diary
		// text.
		cursor = notedb.query(NOTE_TABLE,new String[] {"date","week","time","data"},"date == ?" , new String[] {Str_day}, null, null, null);
		
		// Str_day is expected to hold at least eight digits; for example, "12345678" is shown as
		// "1234/56/78".
		modification_timetext.setText(Str_day.substring(0, 4)+"/"+Str_day.substring(4, 6)+"/"+Str_day.substring(6, 8));
		// The listener is added before setText, so loading the stored text also fills the length
		// counter.
		modification_edittext.addTextChangedListener(this);
		int int_count = cursor.getCount();
		// Only the first matching row is used; with no row the field stays empty.
		if(int_count > 0){
			cursor.moveToFirst();
			Backdiary = cursor.getString(3);
			modification_edittext.setText(cursor.getString(3));
		}
		// The cursor is closed once it has been read, while notedb stays open for later updates.
		cursor.close();
		
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.modification_menu_table2:
			// Empty text is not saved; a toast asks for content instead.
			if(modification_edittext.getText().toString().equals("")){
				Toast toast = new Toast(this);
				toast_text.setText("The diary is not written.");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(toast_layout);
				toast.show();
			}else{
				modificationDB();
				// Backdiary is updated after saving so that the back key no longer sees unsaved
				// changes.
				Backdiary = modification_edittext.getText().toString();
			}
			break;
		}
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		modification_lengthtext1.setText(String.valueOf(modification_edittext.length()));
	}
	void modificationDB(){
		//編集
		Calendar now_calendar = Calendar.getInstance();
		int now_hour = now_calendar.get(Calendar.HOUR_OF_DAY);
		int now_minute = now_calendar.get(Calendar.MINUTE);
		// Time is stored as the hour times 100 plus the minute, so 14:05 becomes 1405.
		int now_int_time = now_hour*100 + now_minute;
		values.put("data", modification_edittext.getText().toString());
		values.put("time",now_int_time);
		// Rows are matched on the numeric value of Str_day, so that string must parse as an int.
		notedb.update(NOTE_TABLE, values, "date = "+Integer.parseInt(Str_day), null);
		//トースト
		Toast toast = new Toast(this);
		toast_text.setText("The diary was saved.");
		toast.setView(toast_layout);
		toast.show();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			// Leaves at once when the text equals the last saved or loaded text; otherwise it asks
			// for confirmation.
			if(Backdiary.equals(modification_edittext.getText().toString())){
				finish();
			}else{
				// The dialog layout is reused, and a view that already has a parent cannot be
				// added to another, so it is first detached from any earlier dialog.
				ViewGroup parent = (ViewGroup)dialog_layout.getParent();
				if(parent != null){
					parent.removeView(dialog_layout);
				}
				dialog_text.setText("Does it end without saving?");
				AlertDialog.Builder dlg = new AlertDialog.Builder(myactivity);
				// OK discards the edit by finishing; CANCEL only closes the dialog.
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();				
					}
					
				});
				dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//nop						
					}
					
				});
				dlg.setView(dialog_layout);
				
				dlg.show();
			}
			
		}
		return false;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Closes the database opened in onCreate; the null check covers the early finish when no
		// extras arrived.
		if(notedb != null) notedb.close();
		
	}
}
