/*
 * Robolectric tests that drive the app's screens the way a user would, mostly entering through the
 * home screen, and check shown text, fonts, toasts, dialogs, rows of the Note table, the
 * "last_update" preferences and scheduled alarms. Screens are opened through open(), which records
 * the latest ActivityController in the static screen field so a test can later pause and resume
 * it. The database helpers read and write the Note table directly, so tests can seed rows and
 * compare a plain text dump. Checks that depend on the clock accept a save landing in either of
 * two adjacent minutes.
 */
package com.ixlerix.duty_note_e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerix.dutynote.db.DatabaseHelper_Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

/** Runs each job of the app as a user would, starting from StartActivity. */
@RunWith(RobolectricTestRunner.class)
public class DutyNoteTest {
	/**
	 * The Robolectric application; preferences, the database and the alarm service in these tests
	 * all come from it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	// --- helpers ---

	/** The controller of the screen that {@link #open} opened last. */
	private static ActivityController<?> screen;

	/**
	 * setup() takes the activity through create, start and resume. The controller is stored in the
	 * static screen field, so screen always refers to whichever activity was opened most recently.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screen = controller;
		return controller.get();
	}

	/** Clicks home menu entry {@code tableId} and opens the screen it starts. */
	private <T extends Activity> T fromHome(int tableId, Class<T> type) {
		// A fresh home screen is opened on each call. Robolectric only records the Intent a click
		// starts, so it is read back, its target class is checked, and it is then opened by hand.
		StartActivity home = open(StartActivity.class, null);
		home.findViewById(tableId).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// The text is read from the toast's custom view through R.id.toast_text.
		return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private static void pressBack(Activity a) {
		// A down and an up event are both sent, as a real key press produces.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void answer(int button) {
		latestDialog().getButton(button).performClick();
		// Runs the work the click posted, such as dismissing the dialog or finishing the activity,
		// before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String dialogText(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
	}

	private static void assertAssetFont(Activity a, int... ids) {
		for (int id : ids) {
			Typeface face = ((TextView) a.findViewById(id)).getTypeface();
			assertNotNull(face);
			// This only shows that a font other than the default instance was set on each view.
			assertNotSame(Typeface.DEFAULT, face);
		}
	}

	private SQLiteDatabase db() {
		// A new helper on the same context opens the same database file, so rows written by the
		// app are visible here.
		return new DatabaseHelper_Note(context).getWritableDatabase();
	}

	/** Rows as "date|week|time|data", in table order by date. */
	private String rows() {
		// Sorted by date ascending, the reverse of the order the read screen shows.
		Cursor c = db().rawQuery("select date, week, time, data from Note order by date", null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			out.append(c.getInt(0)).append('|').append(c.getString(1)).append('|')
					.append(c.getInt(2)).append('|').append(c.getString(3)).append('\n');
		}
		c.close();
		return out.toString();
	}

	private void insert(int date, String week, int time, String data) {
		db().execSQL("insert into Note (date, week, time, data) values (?, ?, ?, ?)",
				new Object[] { date, week, time, data });
	}

	private static int today() {
		Calendar c = Calendar.getInstance();
		// MONTH is zero-based, hence the +1. For 5 January 2024 this gives 2024*10000 + 1*100 + 5
		// = 20240105.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
	}

	private static int nowTime() {
		Calendar c = Calendar.getInstance();
		// No zero padding: 09:05 becomes 905, matching how rows() prints the time column.
		return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
	}

	/** {@code row} holds the time as %d: the save happened in {@code before}'s minute or now. */
	private static void assertSavedNow(String row, String actual, int before) {
		// The minute can change between reading before and the app's save. With before 1159 and a
		// save at 1200, the row is accepted with either 1159 or 1200 in place of %d.
		assertTrue(actual, actual.equals(String.format(row, before))
				|| actual.equals(String.format(row, nowTime())));
	}

	private static String todayWeek() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
		// array. Thursday is spelled "Thurs" to match the week text the app stores.
		return new String[] { "Sun", "Mon", "Tue", "Wed", "Thurs", "Fri", "Sat" }[Calendar
				.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	// --- home screen and its menu ---

	@Test
	public void homeShowsTitleMenuAndLastUpdate() {
		StartActivity home = open(StartActivity.class, null);
		// Printed for inspection only; nothing here is asserted.
		System.out.println("Home screen: " + text(home, R.id.main_title) + " | "
				+ text(home, R.id.main_menutext1) + " | " + text(home, R.id.main_menutext2) + " | "
				+ text(home, R.id.main_menutext3) + " | " + text(home, R.id.main_lastupdatetext) + " "
				+ text(home, R.id.main_lastupdatetime));
		assertEquals("Duty Note", text(home, R.id.main_title));
		assertAssetFont(home, R.id.main_title, R.id.main_menutext1, R.id.main_menutext2,
				R.id.main_menutext3, R.id.main_lastupdatetime);
		// No "last_update" preferences exist yet, so the zero placeholder is shown.
		assertEquals("0000/00/00 00:00", text(home, R.id.main_lastupdatetime));

		// commit() writes synchronously, so the values are stored before the new home screen is
		// opened.
		context.getSharedPreferences("last_update", Context.MODE_PRIVATE).edit()
				.putInt("date", 20240105).putInt("time", 905).commit();
		home = open(StartActivity.class, null);
		// The time 905 is shown padded to 09:05.
		assertEquals("2024/01/05 09:05", text(home, R.id.main_lastupdatetime));
	}

	@Test
	public void homeMenuOpensEachScreen() {
		fromHome(R.id.main_menu_table1, WriteActivity.class);
		fromHome(R.id.main_menu_table2, ReadActivity.class);
		fromHome(R.id.main_menu_table3, HowToUseActivity.class);
	}

	// --- write today's note and the reminder ---

	@Test
	public void writeSavesTodaysNoteAndSetsTheReminder() {
		WriteActivity write = fromHome(R.id.main_menu_table1, WriteActivity.class);
		Calendar now = Calendar.getInstance();
		// Month and day are shown without zero padding here, for example 2024/1/5.
		assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/"
				+ now.get(Calendar.DATE), text(write, R.id.write_timetext));
		type(write, R.id.write_edittext, "First day");
		// The length text counts characters: "First day" has 9.
		assertEquals("9", text(write, R.id.write_lengthtext1));

		// Captured before the click so assertSavedNow can accept the minute before or after the
		// save.
		int before = nowTime();
		write.findViewById(R.id.write_menu_table2).performClick();
		String row = today() + "|" + todayWeek() + "|%d|First day\n";
		assertSavedNow(row, rows(), before);
		assertTrue(toastText().startsWith("The diary was saved."));
		SharedPreferences last = context.getSharedPreferences("last_update", Context.MODE_PRIVATE);
		assertEquals(today(), last.getInt("date", 0));
		// The time stored in preferences is the exact time written into the row.
		assertEquals(String.format(row, last.getInt("time", 0)), rows());

		// The reminder fires three days ahead and opens WriteActivity with "req_flg".
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Three days is 259200000 ms. The trigger must fall within one minute of now plus that.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 3 * 86400000L) < 60000);
		// The saved Intent is the one wrapped inside the alarm's PendingIntent.
		Intent reminder = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("notification", reminder.getStringExtra("req_flg"));
		// Opening WriteActivity with that Intent stands for tapping the reminder.
		open(WriteActivity.class, reminder);
		assertEquals("Please write a diary.", toastText());
	}

	@Test
	public void laterSavesAndReopeningUpdateTodaysRow() {
		TimeZone zone = TimeZone.getDefault();
		// Etc zone signs are inverted, so Etc/GMT+12 is UTC-12. Starting twelve hours behind lets
		// the later switch to Etc/GMT-14 move onto another date.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		try {
			WriteActivity write = fromHome(R.id.main_menu_table1, WriteActivity.class);
			type(write, R.id.write_edittext, "one");
			write.findViewById(R.id.write_menu_table2).performClick();
			type(write, R.id.write_edittext, "two");
			write.findViewById(R.id.write_menu_table2).performClick();
			// Only the last row is checked here. The row count is checked after the third save.
			assertTrue(rows().endsWith("|two\n"));

			write = fromHome(R.id.main_menu_table1, WriteActivity.class);
			// Reopening the write screen on the same day loads today's saved text, and its length
			// of 3.
			assertEquals("two", text(write, R.id.write_edittext));
			assertEquals("3", text(write, R.id.write_lengthtext1));
			type(write, R.id.write_edittext, "three");
			// Typed but unsaved text survives a pause and resume.
			screen.pause().resume();
			assertEquals("three", text(write, R.id.write_edittext));
			write.findViewById(R.id.write_menu_table2).performClick();
			// Three saves on one day leave a single row.
			assertEquals(1, rows().split("\n").length);
			assertTrue(rows().endsWith("|three\n"));

			// Etc/GMT-14 is 26 hours ahead, so the screen resumes on a later day with no row yet.
			TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
			screen.pause().resume();
			write.findViewById(R.id.write_menu_table2).performClick();
			String[] rows = rows().split("\n");
			assertEquals(2, rows.length);
			// rows() sorts by date, so the new later-dated row comes second.
			assertTrue(rows[1].startsWith(today() + "|"));
		} finally {
			// Restores the default zone so other tests see the normal clock.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void emptyTextSavesNothing() {
		WriteActivity write = fromHome(R.id.main_menu_table1, WriteActivity.class);
		// Saves with the text field left empty.
		write.findViewById(R.id.write_menu_table2).performClick();
		assertEquals("The diary is not written.", toastText());
		assertEquals("", rows());
		// No reminder is scheduled when nothing was saved.
		assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm());
	}

	// --- unsaved changes ---

	@Test
	public void backKeyAsksOnlyWhenTextIsUnsaved() {
		WriteActivity write = fromHome(R.id.main_menu_table1, WriteActivity.class);
		pressBack(write);
		// With no text typed, back finishes the screen without asking.
		assertTrue(write.isFinishing());

		write = fromHome(R.id.main_menu_table1, WriteActivity.class);
		type(write, R.id.write_edittext, "unsaved");
		pressBack(write);
		assertEquals("Does it end without saving?", dialogText(latestDialog()));
		answer(AlertDialog.BUTTON_NEGATIVE);
		// The negative answer keeps the screen open with its text.
		assertFalse(write.isFinishing());
		pressBack(write);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(write.isFinishing());

		write = fromHome(R.id.main_menu_table1, WriteActivity.class);
		type(write, R.id.write_edittext, "saved");
		write.findViewById(R.id.write_menu_table2).performClick();
		pressBack(write);
		// Once the text is saved, back finishes the screen without a dialog.
		assertTrue(write.isFinishing());
	}

	// --- read, delete and edit ---

	private ActivityController<ReadActivity> readScreen;

	private ReadActivity readWithThreeNotes() {
		// Inserted out of date order, so the list's order must come from the app's sorting and not
		// from insertion.
		insert(20240106, "Sat", 2130, "saturday");
		insert(20240107, "Sun", 905, "sunday");
		insert(20240105, "Fri", 1200, "friday");
		StartActivity home = open(StartActivity.class, null);
		home.findViewById(R.id.main_menu_table2).performClick();
		readScreen = Robolectric.buildActivity(ReadActivity.class, shadowOf(home).getNextStartedActivity());
		return readScreen.setup().get();
	}

	private static ListView list(ReadActivity read) {
		ListView list = (ListView) read.findViewById(R.id.read_listview);
		// Lets posted work run, then measures and lays out the list at 480 by 2000 pixels so its
		// child row views exist. getChildAt only sees rows that fit in that area.
		ShadowLooper.idleMainLooper();
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static String rowText(ListView list, int position, int id) {
		// position is a child index. It matches the adapter position because the list is never
		// scrolled.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void readListsNotesNewestFirstWithWeekColours() {
		ListView list = list(readWithThreeNotes());
		assertEquals(3, list.getChildCount());
		// Newest first: 20240107, then 20240106, then 20240105. The time 905 is shown as 09:05.
		assertEquals("20240107", rowText(list, 0, R.id.read_row_date));
		assertEquals("Sun", rowText(list, 0, R.id.read_row_week));
		assertEquals("09:05", rowText(list, 0, R.id.read_row_time));
		assertEquals("sunday", rowText(list, 0, R.id.read_row_diary));
		assertEquals("20240106", rowText(list, 1, R.id.read_row_date));
		assertEquals("21:30", rowText(list, 1, R.id.read_row_time));
		assertEquals("20240105", rowText(list, 2, R.id.read_row_date));

		TextView sun = (TextView) list.getChildAt(0).findViewById(R.id.read_row_week);
		TextView sat = (TextView) list.getChildAt(1).findViewById(R.id.read_row_week);
		TextView fri = (TextView) list.getChildAt(2).findViewById(R.id.read_row_week);
		// ARGB colours: the Sunday row uses one colour, the Saturday row another, and the Friday
		// row neither.
		assertEquals(0xFFFF9900, sun.getCurrentTextColor());
		assertEquals(0xFF33CCCC, sat.getCurrentTextColor());
		assertTrue(fri.getCurrentTextColor() != 0xFF33CCCC && fri.getCurrentTextColor() != 0xFFFF9900);
	}

	@Test
	public void deleteRemovesTheLongPressedNote() {
		ReadActivity read = readWithThreeNotes();
		ListView list = list(read);
		// Child 1 is the Saturday note, 20240106.
		list.getChildAt(1).performLongClick();
		assertEquals("Is a diary edited?", dialogText(latestDialog()));
		// In this dialog the neutral button deletes the note.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("20240105|Fri|1200|friday\n20240107|Sun|905|sunday\n", rows());
		// The list is laid out again after the deletion, so child 1 is now 20240105.
		list = list(read);
		assertEquals(2, list.getChildCount());
		assertEquals("20240105", rowText(list, 1, R.id.read_row_date));
	}

	@Test
	public void editUpdatesTheLongPressedNote() {
		ReadActivity read = readWithThreeNotes();
		// Child 2 is the Friday note. The positive button starts ModificationActivity with the
		// date passed as the string extra modDate.
		list(read).getChildAt(2).performLongClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent next = shadowOf(read).getNextStartedActivity();
		assertEquals("20240105", next.getStringExtra("modDate"));
		ModificationActivity mod = open(ModificationActivity.class, next);
		assertEquals("2024/01/05", text(mod, R.id.modification_timetext));
		assertEquals("friday", text(mod, R.id.modification_edittext));
		// "friday" has 6 characters.
		assertEquals("6", text(mod, R.id.modification_lengthtext1));

		type(mod, R.id.modification_edittext, "");
		mod.findViewById(R.id.modification_menu_table2).performClick();
		assertEquals("The diary is not written.", toastText());
		// An empty save is rejected and the stored row is unchanged.
		assertTrue(rows().startsWith("20240105|Fri|1200|friday\n"));

		type(mod, R.id.modification_edittext, "edited");
		pressBack(mod);
		assertEquals("Does it end without saving?", dialogText(latestDialog()));
		// The negative answer keeps editing, so the following save goes through.
		answer(AlertDialog.BUTTON_NEGATIVE);
		int before = nowTime();
		mod.findViewById(R.id.modification_menu_table2).performClick();
		assertEquals("The diary was saved.", toastText());
		// Row 0 is 20240105 because rows() sorts ascending. The date and week stay the same while
		// the time becomes the save time.
		assertSavedNow("20240105|Fri|%d|edited", rows().split("\n")[0], before);
		pressBack(mod);
		// After a save, back finishes the modification screen without a dialog.
		assertTrue(mod.isFinishing());

		// Resuming the read screen shows the edited note at the same position, child 2.
		readScreen.pause().resume();
		assertEquals("edited", rowText(list(read), 2, R.id.read_row_diary));
	}

	// --- how to use and the options menu ---

	@Test
	public void howToUseShowsItsTitlesInTheAssetFont() {
		HowToUseActivity how = fromHome(R.id.main_menu_table3, HowToUseActivity.class);
		assertAssetFont(how, R.id.howtouse_titiletext1, R.id.howtouse_titiletext2,
				R.id.howtouse_titiletext3_1e, R.id.howtouse_titiletext3_2e, R.id.howtouse_titiletext3_3e);
		assertTrue(text(how, R.id.howtouse_titiletext3_3e).contains("Long press"));
	}

	@Test
	public void optionsMenuHoldsSettings() {
		// Built directly with a modDate extra, without going through the read screen. No Note row
		// exists for that date in this test.
		Intent edit = new Intent(context, ModificationActivity.class).putExtra("modDate", "20240105");
		for (Activity a : new Activity[] { fromHome(R.id.main_menu_table1, WriteActivity.class),
				open(ModificationActivity.class, edit),
				fromHome(R.id.main_menu_table3, HowToUseActivity.class) }) {
			Menu menu = new RoboMenu(a);
			// The activity fills the RoboMenu itself and must return true for the menu to be
			// shown.
			assertTrue(a.onCreateOptionsMenu(menu));
			assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
		}
	}

	// --- MyAlarmManager ---

	@Test
	public void myAlarmManagerSetsAndCancelsARepeatingAlarm() {
		// Request code 1 with flags 0.
		PendingIntent pi = PendingIntent.getActivity(context, 1, new Intent(context, WriteActivity.class), 0);
		MyAlarmManager manager = new MyAlarmManager(context, pi, 123456789L, 60000L);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// The constructor alone schedules the alarm, since nothing else is called before this
		// check.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// A wall-clock RTC alarm with the given start time, repeating every 60000 ms and carrying
		// the given PendingIntent.
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(123456789L, alarm.getTriggerAtMs());
		assertEquals(60000L, alarm.getIntervalMs());
		assertEquals(pi, alarm.operation);
		manager.AlarmCancel();
		// After AlarmCancel no alarm remains scheduled.
		assertNull(alarms.getNextScheduledAlarm());
	}
}
