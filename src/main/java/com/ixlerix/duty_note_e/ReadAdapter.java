/*
 * Turns each ReadRow into a list row view for ReadActivity. The constructor loads both font assets
 * once. getView inflates a new activity_read_row for every position, fills in the date, weekday,
 * time and diary text, and applies the fonts. Time is stored as an hhmm integer and shown as
 * hh:mm, and Sun and Sat weekday labels get their own colours.
 */
package com.ixlerix.duty_note_e;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

@SuppressLint("DefaultLocale")
public class ReadAdapter extends ArrayAdapter<ReadRow> {
	View view;
	private Context _context;

	// コンストラクタ
	public ReadAdapter(Context context, int textViewResourceId,
			List<ReadRow> items) {
		super(context, textViewResourceId, items);
		// Kept in a field, but getView inflates activity_read_row by name rather than through this
		// id.
		this.textViewResourceId = textViewResourceId;
		font_mikac = Typeface.createFromAsset(context.getAssets(),"mikac_p.ttf");
		font_death = Typeface.createFromAsset(context.getAssets(),"deathfont.ttf");
		this._context = context;
        this._inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


	}

	// int日付をStr変換
	@Override
	@SuppressLint("DefaultLocale")
	public View getView(int position, View convertView, ViewGroup parent) {
		view = convertView;
		// activity_read_rowの設定
		view = LayoutInflater.from(getContext()).inflate(R.layout.activity_read_row, parent, false);
		TextView read_row_date = (TextView) view.findViewById(R.id.read_row_date);
		TextView read_row_week = (TextView) view.findViewById(R.id.read_row_week);
		TextView read_row_time = (TextView) view.findViewById(R.id.read_row_time);
		TextView read_row_diary = (TextView) view.findViewById(R.id.read_row_diary);
		
		// 対象のデータナンバーを取得
		ReadRow item = getItem(position);
		
		int time = item.time;
		// time用の文字列
		String db_time = String.format("%1$04d", time);
		// フォーマットを整える
		String custom_time = db_time.substring(0, 2) + ":"
				+ db_time.substring(2, 4);

		// Shows the raw yyyymmdd number. ReadActivity reads this text back as the key for edit and
		// delete.
		read_row_date.setText(String.valueOf(item.date));
		read_row_date.setTypeface(font_death);
		
		read_row_week.setText(item.week);
		read_row_week.setTypeface(font_death);
		
		read_row_time.setText(custom_time);
		read_row_time.setTypeface(font_death);
		
		read_row_diary.setText(item.diary);
		read_row_diary.setTypeface(font_mikac);
		
		// 日曜日だったらオレンジ色に
		if (item.week.equals("Sun")) {
			read_row_week.setTextColor(0xFFFF9900);
		}
		// 土曜日だったら青色に
		if (item.week.equals("Sat")) {
			read_row_week.setTextColor(0xFF33CCCC);
		}
		return view;
	}
	Typeface font_death;
	Typeface font_mikac;

	private LayoutInflater _inflater;

	int textViewResourceId;


}
