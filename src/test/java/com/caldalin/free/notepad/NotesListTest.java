/*
 * Drives NotesList under Robolectric with real notes in the provider. The tests cover newest-first
 * order, titles, dates and the count in the app bar, new notes from the app bar and the menu,
 * deletion by swipe and by the long-press menu, when the search bar hides, prefix search, cursor
 * state across a restart, and picking a note for a caller. The static helpers here are shared with
 * NoteEditorTest: addNote writes a row straight through the content resolver, and the touch
 * helpers dispatch motion events to the activity and then drain the main looper before any assert
 * runs.
 */
package com.caldalin.free.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalin.free.provider.NotePad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {
	/**
	 * One day in milliseconds; tests subtract multiples of it to set a note's age and its place in
	 * the order.
	 */
	static final long DAY = 86400000L;

	/**
	 * The title is the text's first line, as the editor stores it; the modified time is set by the
	 * test to control order and age, and the provider fills in the created date.
	 */
	static Uri addNote(String text, long modified) {
		ContentValues v = new ContentValues();
		v.put("title", text.split("\n")[0]);
		v.put("note", text);
		v.put("modified", modified);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(NotePad.Notes.CONTENT_URI, v);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String rowTitle(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.note_title)).getText().toString();
	}

	static void idle() {
		// Runs the work queued on the main thread, such as a list refresh after a content change,
		// so that asserts see its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Like the platform, with the touch in window coordinates
	static void touch(Activity a, long downTime, int action, int x, int y) {
		// Each event is stamped with the current time but keeps the gesture's down time, so the
		// moves and the up count as one gesture; the meta state is 0.
		a.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
		idle();
	}

	static void drag(Activity a, int x, int y0, int y1) {
		long down = SystemClock.uptimeMillis();
		touch(a, down, MotionEvent.ACTION_DOWN, x, y0);
		// Ten moves 100 ms apart, each a tenth of the way, spread the drag over a second of the
		// paused clock; the three idle seconds after the up let any remaining scroll finish.
		for (int i = 1; i <= 10; i++) {
			SystemClock.sleep(100);
			touch(a, down, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10);
		}
		touch(a, down, MotionEvent.ACTION_UP, x, y1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	// NotesList takes 25 px off a touch's y for the signal bar, so a row's touch lies that much lower
	static int rowY(ListView list, View row, int yInRow) {
		// For example, a list at top 50 and a row at top 60, touched 30 px down, gives 50 + 25 +
		// 60 + 30 = 165.
		return list.getTop() + 25 + row.getTop() + yInRow;
	}

	// "Keep" is the first row and "Drop", a day older, the second
	static NotesList listWithKeepAndDrop() {
		long now = System.currentTimeMillis();
		addNote("Keep", now);
		addNote("Drop", now - DAY);
		return Robolectric.buildActivity(NotesList.class).setup().get();
	}

	static void assertOnlyKeepLeft(NotesList activity) {
		ListView list = activity.getListView();
		// The row count, the first row's title and the count in the app bar must all show that
		// Drop is gone.
		assertEquals(1, list.getCount());
		assertEquals("Keep", rowTitle(list, 0));
		assertEquals("Notes (1)", text(activity, R.id.application_bar_title));
	}

	@Test
	public void listShowsTitlesAndDatesNewestFirstWithCount() {
		// the phone's clock, which DateUtils.isToday reads, is set to now
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		long now = System.currentTimeMillis();
		long older = now - 40 * DAY;
		addNote("Older\nbody", older);
		addNote("Newer", now);

		NotesList activity = Robolectric.buildActivity(NotesList.class).setup().get();

		assertEquals("Notes (2)", text(activity, R.id.application_bar_title));
		ListView list = activity.getListView();
		assertEquals("Newer", rowTitle(list, 0));
		assertEquals("Older", rowTitle(list, 1));
		String today = ((TextView) list.getChildAt(0).findViewById(R.id.dt)).getText().toString();
		// A note from today shows a time of day as HH:mm, possibly followed by more text, while
		// the 40-day-old note shows its month and day.
		assertTrue(today, today.matches("\\d\\d:\\d\\d.*"));
		assertEquals(DateFormat.format("MMM dd", older).toString(),
				((TextView) list.getChildAt(1).findViewById(R.id.dt)).getText().toString());
	}

	@Test
	public void newNoteFromAppBarOrMenuIsSavedAndListed() {
		ActivityController<NotesList> controller = Robolectric.buildActivity(NotesList.class).setup();
		NotesList activity = controller.get();
		ShadowActivity shadow = shadowOf(activity);
		// Both the menu item and the app bar's right button start an insert on the notes
		// directory.
		shadow.clickMenuItem(NotesList.MENU_ITEM_INSERT);
		Intent fromMenu = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, fromMenu.getAction());
		activity.findViewById(R.id.application_bar_rightButton).performClick();
		Intent insert = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(NotePad.Notes.CONTENT_URI, insert.getData());
		// as the platform does, the type comes from the provider
		Intent typed = new Intent(insert).setDataAndType(insert.getData(), insert.resolveType(activity));
		// Once typed, the insert must resolve to NoteEditor and not to another activity.
		assertEquals(NoteEditor.class.getName(), activity.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
		// The list is stopped while the editor runs and is restarted afterwards, as when the user
		// comes back to it.
		controller.pause().stop();

		NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, insert).setup().get();
		((EditText) editor.findViewById(R.id.note)).setText("\n  \nShopping\nmilk");
		// The text starts with blank lines, so the title that the list shows must be the first
		// line that has text.
		editor.findViewById(R.id.application_bar_rightButton).performClick();
		controller.restart().start().resume();
		idle();

		assertEquals("Notes (1)", text(activity, R.id.application_bar_title));
		assertEquals("Shopping", rowTitle(activity.getListView(), 0));
	}

	@Test
	public void swipeShowsDeleteButtonThatDeletesTheNote() {
		NotesList activity = listWithKeepAndDrop();
		ListView list = activity.getListView();
		View row = list.getChildAt(1);
		View delete = row.findViewById(R.id.delete_this);
		assertEquals(View.INVISIBLE, delete.getVisibility());

		long down = SystemClock.uptimeMillis();
		int y = rowY(list, row, row.getHeight() / 2);
		touch(activity, down, MotionEvent.ACTION_DOWN, 200, y);
		// A 35 px move to the left on the second row shows its delete button and turns the app
		// bar's right button into cancel.
		touch(activity, down, MotionEvent.ACTION_MOVE, 165, y);
		touch(activity, down, MotionEvent.ACTION_UP, 165, y);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(activity.getString(R.string.cancel), text(activity, R.id.application_bar_rightButton));

		// x is the delete button's centre in window coordinates and gets no 25 px shift; only y is
		// shifted, through rowY.
		int x = list.getLeft() + row.getLeft() + (delete.getLeft() + delete.getRight()) / 2;
		y = rowY(list, row, (delete.getTop() + delete.getBottom()) / 2);
		down = SystemClock.uptimeMillis();
		touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, down, MotionEvent.ACTION_UP, x, y);

		assertOnlyKeepLeft(activity);
	}

	@Test
	public void longPressMenuDeletesThatRowsNote() {
		NotesList activity = listWithKeepAndDrop();
		ListView list = activity.getListView();

		// The long-press menu opens as a dialog with a single item, delete, which removes the note
		// of the pressed row.
		assertTrue(list.getChildAt(1).showContextMenu());
		idle();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(1, menu.getCount());
		assertEquals(activity.getString(R.string.menu_delete), menu.getAdapter().getItem(0).toString());
		menu.performItemClick(menu.getChildAt(0), 0, menu.getAdapter().getItemId(0));
		idle();

		assertOnlyKeepLeft(activity);
	}

	@Test
	public void searchBarHidesWhenScrolledAwayAndWhenTheLastNoteIsGone() {
		long now = System.currentTimeMillis();
		// Fifteen notes give the list enough rows to scroll away from its top.
		for (int i = 0; i < 15; i++) {
			addNote("Note " + i, now - i * 1000);
		}
		NotesList activity = Robolectric.buildActivity(NotesList.class).setup().get();
		View searchBar = activity.findViewById(R.id.search_bar);
		assertEquals(View.VISIBLE, searchBar.getVisibility());

		// A 250 px upward drag scrolls past the first row and hides the bar; two downward drags
		// bring the list back to the top and the bar back with it.
		drag(activity, 100, 400, 150);
		assertTrue(activity.getListView().getFirstVisiblePosition() > 0);
		assertEquals(View.GONE, searchBar.getVisibility());
		drag(activity, 100, 150, 450);
		drag(activity, 100, 150, 450);
		assertEquals(0, activity.getListView().getFirstVisiblePosition());
		assertEquals(View.VISIBLE, searchBar.getVisibility());

		// Deleting every note through the provider empties the list, and that also hides the bar.
		activity.getContentResolver().delete(NotePad.Notes.CONTENT_URI, null, null);
		idle();
		assertEquals(View.GONE, searchBar.getVisibility());
	}

	@Test
	public void searchFiltersTitlesByPrefixAndCancelShowsAll() {
		long now = System.currentTimeMillis();
		// "O" matches O'Brien and Other but not Apple, and a search text containing the quote
		// still matches O'Brien alone.
		addNote("O'Brien", now);
		addNote("Other", now - 1000);
		addNote("Apple", now - 2000);
		NotesList activity = Robolectric.buildActivity(NotesList.class).setup().get();
		ListView list = activity.getListView();
		EditText search = (EditText) activity.findViewById(R.id.search_editview);

		activity.findViewById(R.id.search_bar).performClick();
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setText("O");
		idle();
		assertEquals(2, list.getCount());
		search.setText("O'B");
		idle();
		assertEquals(1, list.getCount());
		assertEquals("O'Brien", rowTitle(list, 0));

		// Cancel hides the search field and brings back all three notes.
		activity.findViewById(R.id.search_cancel).performClick();
		idle();
		assertEquals(View.INVISIBLE, search.getVisibility());
		assertEquals(3, list.getCount());
	}

	// The platform requeries the cursors an activity manages when it restarts, and on a target of 14 or
	// more a closed one throws, so none may be closed while still managed
	static void assertManagedCursorsOpen(Activity a) {
		for (Cursor c : shadowOf(a).getManagedCursors()) {
			assertFalse(c.isClosed());
		}
	}

	@Test
	public void filteredListKeepsItsCursorsOpenWhenLeftAndReturnedTo() {
		long now = System.currentTimeMillis();
		addNote("Other", now);
		addNote("Apple", now - 1000);
		ActivityController<NotesList> controller = Robolectric.buildActivity(NotesList.class).setup();
		NotesList activity = controller.get();
		activity.findViewById(R.id.search_bar).performClick();
		((EditText) activity.findViewById(R.id.search_editview)).setText("O");
		idle();

		controller.pause().stop().restart().start().resume();
		idle();

		assertManagedCursorsOpen(activity);
		// After the restart the filter still applies, showing one row, while the app bar still
		// counts both notes.
		assertEquals(1, activity.getListView().getCount());
		assertEquals("Notes (2)", text(activity, R.id.application_bar_title));
	}

	@Test
	public void pickReturnsTheNoteUriInsteadOfEditing() {
		Uri note = addNote("Chosen", System.currentTimeMillis());
		NotesList activity = Robolectric.buildActivity(NotesList.class,
				new Intent(Intent.ACTION_PICK, NotePad.Notes.CONTENT_URI)).setup().get();
		ListView list = activity.getListView();

		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

		ShadowActivity shadow = shadowOf(activity);
		// With ACTION_PICK, a row click sets the result to that note's URI and starts no editor.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(note, shadow.getResultIntent().getData());
		assertNull(shadow.getNextStartedActivity());
	}
}
