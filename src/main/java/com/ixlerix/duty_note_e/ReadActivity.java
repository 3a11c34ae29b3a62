/*
 * Lists every saved diary entry, newest date first, and lets a long press on a row edit or delete
 * it. onResume reopens the database and reads the NOTE table ordered by date. It copies the rows
 * backwards into ReadRow objects and hands that list to ReadAdapter. The long-press dialog takes
 * the date text shown in the pressed row as its key: EDIT passes it to ModificationActivity as
 * "modDate", and DELETEATE removes matching table rows plus the list item at that position. The
 * handle opened in onResume stays open for these callbacks and is closed on the next resume or in
 * onDestroy.
 */
package com.ixlerix.duty_note_e;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerix.dutynote.db.DatabaseHelper_Note;

import java.util.ArrayList;
import java.util.Calendar;

public class ReadActivity extends Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener {
	/**
	 * Lets the anonymous dialog listeners pass the activity as their Context.
	 */
	ReadActivity myactivity=this;
	// DB関連
	private DatabaseHelper_Note noteHelper;
	private SQLiteDatabase notedb;
	// Diaryテーブルデータ格納用Cursor
	private Cursor note_c;

	ArrayList<ReadRow> list_row;
	ReadAdapter read_ad;
	Typeface font_death;
	Typeface font_mikac;

	View toast_layout;
	TextView toast_text;
	View dialog_layout;
	TextView dialog_text;
	// 現在の日付取得
	final Calendar calendar = Calendar.getInstance();
	final int year = calendar.get(Calendar.YEAR);
	final int month = calendar.get(Calendar.MONTH);
	final int day = calendar.get(Calendar.DATE);
	// yyyymmdd形式の本日の日付
	String Str_day = String.valueOf((year * 10000) + ((month + 1) * 100) + day);
	int ModFlg = 0;
	final String NOTE_TABLE = "NOTE";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);
		// ダイアログの設定
				dialog_layout = getLayoutInflater().inflate(
						R.layout.dialog_layout, null);
		dialog_text = (TextView) dialog_layout
				.findViewById(R.id.dialog_text);
		font_mikac = Typeface.createFromAsset(getAssets(), "mikac_p.ttf");
		dialog_text.setTypeface(font_mikac);

		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh list on each resume keeps rows from being appended twice after returning from
		// ModificationActivity.
		list_row = new ArrayList<ReadRow>();
		// DB準備
		if (notedb != null) notedb.close();
		noteHelper = new DatabaseHelper_Note(this);
		notedb = noteHelper.getWritableDatabase();
		// Sorts by date ascending, so the loop below starts at the last row to show the newest
		// entry first.
		note_c = notedb.query(NOTE_TABLE,new String[] { "date", "week", "time", "data" }, null, null,
				null, null, "date");
		// カーソルを一番下に移動
		note_c.moveToLast();
		// DBデータの読み込み
		int note_recode = note_c.getCount();
		if (note_recode == 0) {
			// データが空
			Log.v("log", "DBにデータ未登録");
		} else {
			// DBにデータあり
			Log.v("log", "DBにデータあり");
			// 新しい日付から順に読み込む
			for (int rcount = 0; rcount < note_recode; rcount++) {
				// Column indexes 0 to 3 follow the projection order date, week, time, data.
				list_row.add(new ReadRow(note_c.getInt(0), // int date
						note_c.getString(1), // String week
						note_c.getInt(2), // int time
						note_c.getString(3))// String diary
				);
				// After the first row this moves before the start; the count bound ends the loop
				// before that position is read.
				note_c.moveToPrevious();
			}
		}
		// Rows are already copied into list_row, so the cursor is not needed past this point.
		note_c.close();

		ListView listView = (ListView) findViewById(R.id.read_listview);
		// The adapter shares list_row, so the removal in DELETEATE shows once notifyDataSetChanged
		// is called.
		read_ad = new ReadAdapter(this, R.layout.activity_read_row, list_row);
		listView.setAdapter(read_ad);
		// 選択したらダイアログで可否
		listView.setOnItemLongClickListener(this);
	}
	@Override
	public void onClick(View v) {
		finish();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			final int position, long id) {
		// ダイアログの設定
				ViewGroup parent = (ViewGroup) dialog_layout.getParent();
				if (parent != null)
					parent.removeView(dialog_layout);
				dialog_text.setText("Is a diary edited?");
				// テキストフィールド
				final TextView select_diary_date = (TextView) view
						.findViewById(R.id.read_row_date);
				// ダイアログを作成
				AlertDialog.Builder dlg = new AlertDialog.Builder(myactivity);
				// EDITが選択された
				dlg.setPositiveButton("EDIT", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(myactivity,ModificationActivity.class);
						// intentに選択した日付をつける
						intent.putExtra("modDate", select_diary_date.getText()
								.toString());
						startActivity(intent);
					}
				});
				// DELEATEが選択された
				dlg.setNeutralButton("DELEATE", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes every row whose date matches, while only the one list entry at
						// position is removed below.
						notedb.delete(NOTE_TABLE,
								"date = ?",
									new String[] { select_diary_date.getText()
											.toString() }
								);
						list_row.remove(position);
						read_ad.notifyDataSetChanged();
					}
				});
				// CANCELが選択された
				dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 何もしない
					}
				});
				dlg.setView(dialog_layout);
				dlg.show();
				// Returning false reports the long click as not consumed.
				return false;
		}
	// アクティビティが破棄されたとき
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Closes the handle opened by the last onResume.
			notedb.close();
		}

}
