/*
 * Shows the how-to-use screen: onCreate applies one font, loaded from the deathfont.ttf asset, to
 * five title TextViews, and the start menu is inflated into the options menu; the click handler is
 * present but does nothing.
 */
package com.ixlerix.duty_note_e;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class HowToUseActivity extends Activity implements View.OnClickListener{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howtouse);
		// The typeface is created once and shared by all five views, and setContentView must run
		// first so that findViewById can find them.
		Typeface font_death = Typeface.createFromAsset(getAssets(),"deathfont.ttf");
		TextView howtouse_titiletext1 = (TextView)findViewById(R.id.howtouse_titiletext1);
		TextView howtouse_titiletext2 = (TextView)findViewById(R.id.howtouse_titiletext2);
		TextView howtouse_titiletext3_1e = (TextView)findViewById(R.id.howtouse_titiletext3_1e);
		TextView howtouse_titiletext3_2e = (TextView)findViewById(R.id.howtouse_titiletext3_2e);
		TextView howtouse_titiletext3_3e = (TextView)findViewById(R.id.howtouse_titiletext3_3e);
		howtouse_titiletext1.setTypeface(font_death);
		howtouse_titiletext2.setTypeface(font_death);
		howtouse_titiletext3_1e.setTypeface(font_death);
		howtouse_titiletext3_2e.setTypeface(font_death);
		howtouse_titiletext3_3e.setTypeface(font_death);
		
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
	}
}
