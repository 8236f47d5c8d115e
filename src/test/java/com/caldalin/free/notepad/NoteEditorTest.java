/*
 * Drives NoteEditor under Robolectric against the real notes provider. The tests cover when a new
 * note is kept or dropped, saving on the done button and on stop, deletion through the trash
 * dialog, moving to neighbouring notes, e-mail sharing, the paste size limit and the age wording
 * in the date line. The helpers read rows back through the content resolver, so each check sees
 * what the provider holds rather than what the screen shows.
 */
package com.caldalin.free.notepad;

import static com.caldalin.free.notepad.NotesListTest.DAY;
import static com.caldalin.free.notepad.NotesListTest.addNote;
import static com.caldalin.free.notepad.NotesListTest.assertManagedCursorsOpen;
import static com.caldalin.free.notepad.NotesListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalin.free.provider.NotePad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

	/**
	 * setup() runs the editor through create, start and resume until it is visible; tests that
	 * stop or restart it later keep the returned controller.
	 */
	static ActivityController<NoteEditor> editor(String action, Uri uri) {
		return Robolectric.buildActivity(NoteEditor.class, new Intent(action, uri)).setup();
	}

	static EditText note(NoteEditor editor) {
		return (EditText) editor.findViewById(R.id.note);
	}

	// the stored note's title and text, or null when it is gone
	static String stored(Uri uri) {
		// Title and text are joined as title|text so that one string checks both columns, for
		// example "Beta|Beta\nbody".
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(c.getColumnIndex("title")) + "|" + c.getString(c.getColumnIndex("note")) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Counts every row in the directory, including the one an insert editor creates as it opens.
	 */
	static int noteCount() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NotePad.Notes.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static int imageOf(NoteEditor editor, int id) {
		// Gives the resource id the shown drawable came from, which tells an enabled icon apart
		// from its disabled twin.
		return shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void emptyOrBlankNewNoteIsNotKept() {
		NoteEditor done = editor(Intent.ACTION_INSERT, NotePad.Notes.CONTENT_URI).get();
		// Opening an insert editor already creates a row, and the done button removes it again
		// because the text is empty.
		assertEquals(1, noteCount());
		done.findViewById(R.id.application_bar_rightButton).performClick();
		assertTrue(done.isFinishing());
		assertEquals(0, noteCount());

		NoteEditor blank = editor(Intent.ACTION_INSERT, NotePad.Notes.CONTENT_URI).get();
		// Spaces, tabs and newlines alone count as blank, so this row is dropped too.
		note(blank).setText("  \n\t\n ");
		blank.findViewById(R.id.application_bar_rightButton).performClick();
		assertEquals(0, noteCount());

		ActivityController<NoteEditor> left = editor(Intent.ACTION_INSERT, NotePad.Notes.CONTENT_URI);
		// Leaving by back and then stopping must also leave no row behind.
		left.get().onBackPressed();
		left.pause().stop();
		assertEquals(0, noteCount());
	}

	@Test
	public void rowClickEditsAndChangesAreSavedOnDoneAndOnLeaving() {
		Uri uri = addNote("Alpha\nbody", System.currentTimeMillis() - DAY);
		NotesList list = Robolectric.buildActivity(NotesList.class).setup().get();
		ListView rows = list.getListView();
		// The click carries the row's id, which the list turns into the edit URI checked next.
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(uri, edit.getData());

		ActivityController<NoteEditor> controller = Robolectric.buildActivity(NoteEditor.class, edit).setup();
		NoteEditor editor = controller.get();
		// The app bar shows the first line of the note's text as its title.
		assertEquals("Alpha", text(editor, R.id.application_bar_title));
		note(editor).performClick();
		note(editor).setText("Beta\nbody");
		// After a tap on the text, the right button reads as the finish label, and the test then
		// uses it to save.
		assertEquals(editor.getString(R.string.appbar_finish), text(editor, R.id.application_bar_rightButton));
		editor.findViewById(R.id.application_bar_rightButton).performClick();
		// The stored title is the new first line, and the full text keeps its newline.
		assertEquals("Beta|Beta\nbody", stored(uri));

		note(editor).setText("Gamma");
		// Stopping without the done button also saves, taking the one-line text as the title.
		controller.pause().stop();
		assertEquals("Gamma|Gamma", stored(uri));
	}

	@Test
	public void trashAsksThenDeletesOrKeeps() {
		Uri uri = addNote("Doomed", System.currentTimeMillis());
		NoteEditor editor = editor(Intent.ACTION_EDIT, uri).get();

		editor.findViewById(R.id.trash).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The cancel view is found by its tag; it closes the dialog and leaves both the editor and
		// the note as they were.
		dialog.getWindow().getDecorView().findViewWithTag("cancel").performClick();
		assertFalse(dialog.isShowing());
		assertFalse(editor.isFinishing());
		assertEquals("Doomed|Doomed", stored(uri));

		editor.findViewById(R.id.trash).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// The delete item is the parent of its label, so the click lands on the whole item as a
		// tap would.
		View deleteItem = (View) dialog.getWindow().getDecorView().findViewById(R.id.ezui_dialog_btn_righttext).getParent();
		assertEquals(editor.getString(R.string.menu_delete), itemText(deleteItem));
		deleteItem.performClick();
		assertTrue(editor.isFinishing());
		assertNull(stored(uri));
	}

	static String itemText(View item) {
		return ((TextView) item.findViewById(R.id.ezui_dialog_btn_righttext)).getText().toString();
	}

	@Test
	public void prevAndNextOpenTheNeighboursAndShowDisabledAtTheEnds() {
		long now = System.currentTimeMillis();
		// Three notes a day apart, shown newest first, so prev from the middle note opens the
		// newest one and next opens the oldest.
		Uri oldest = addNote("Oldest", now - 2 * DAY);
		Uri middle = addNote("Middle", now - DAY);
		Uri newest = addNote("Newest", now);

		NoteEditor editor = editor(Intent.ACTION_EDIT, middle).get();
		assertEquals(R.drawable.prev, imageOf(editor, R.id.prev));
		assertEquals(R.drawable.next, imageOf(editor, R.id.next));
		editor.findViewById(R.id.prev).performClick();
		// Moving to a neighbour finishes this editor and starts a new one on that note's URI.
		assertTrue(editor.isFinishing());
		assertEquals(newest, shadowOf(editor).getNextStartedActivity().getData());

		editor = editor(Intent.ACTION_EDIT, middle).get();
		editor.findViewById(R.id.next).performClick();
		assertEquals(oldest, shadowOf(editor).getNextStartedActivity().getData());

		// At each end of the order, the button that has no neighbour shows its disabled icon.
		assertEquals(R.drawable.prev_disabled, imageOf(editor(Intent.ACTION_EDIT, newest).get(), R.id.prev));
		assertEquals(R.drawable.next_disabled, imageOf(editor(Intent.ACTION_EDIT, oldest).get(), R.id.next));
	}

	@Test
	public void editorKeepsItsCursorsOpenWhenLeftAndReturnedTo() {
		Uri uri = addNote("Only", System.currentTimeMillis());
		ActivityController<NoteEditor> controller = editor(Intent.ACTION_EDIT, uri);
		NoteEditor editor = controller.get();
		// neither neighbour exists, so both buttons stay on this note
		editor.findViewById(R.id.prev).performClick();
		editor.findViewById(R.id.next).performClick();
		// A full leave-and-return cycle after the clicks that found no neighbour must keep the
		// text and leave every managed cursor open.
		controller.pause().stop().restart().start().resume();
		assertManagedCursorsOpen(editor);
		assertEquals("Only", note(editor).getText().toString());

		// a note emptied and left is deleted on stop
		note(editor).performClick();
		note(editor).setText("");
		controller.pause().stop();
		assertNull(stored(uri));
		// Deleting the row on stop must not close any cursor the editor still manages.
		assertManagedCursorsOpen(editor);
	}

	@Test
	public void emailSendsTheTextWithItsTitleAndIsDisabledWhenEmpty() {
		Uri uri = addNote("Trip\npack socks", System.currentTimeMillis());
		NoteEditor editor = editor(Intent.ACTION_EDIT, uri).get();
		assertEquals(R.drawable.email, imageOf(editor, R.id.email));

		editor.findViewById(R.id.email).performClick();
		Intent send = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The whole text goes out as the body and its first line as the subject.
		assertEquals("Trip\npack socks", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Trip", send.getStringExtra(Intent.EXTRA_SUBJECT));

		note(editor).setText("");
		// Emptying the text switches to the disabled icon at once, without any save.
		assertEquals(R.drawable.email_disabled, imageOf(editor, R.id.email));
	}

	@Test
	public void pastingPastTheLimitIsUndoneWithADialog() {
		NoteEditor editor = editor(Intent.ACTION_INSERT, NotePad.Notes.CONTENT_URI).get();
		// The text before the paste is 2000 'a' characters; after 100 'b' characters are inserted
		// in the middle, the editor must restore exactly that text and show a dialog that names
		// 4096.
		String text = new String(new char[2000]).replace('\0', 'a');
		note(editor).setText(text);
		note(editor).getText().insert(1000, new String(new char[100]).replace('\0', 'b'));

		assertEquals(text, note(editor).getText().toString());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(editor.getString(R.string.editor_dialog_too_many_bytes_msg, 4096),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void dateLineDescribesTheNotesAge() {
		long now = System.currentTimeMillis();
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		// Ages of up to a few days are worded in days, and a date one calendar month or one year
		// back gets the month or the year wording.
		assertEquals("today", dateLine(now));
		assertEquals("yesterday", dateLine(now - DAY));
		assertEquals("2 days ago", dateLine(now - 2 * DAY));
		assertEquals("4 days ago", dateLine(now - 4 * DAY));
		assertEquals("last month", dateLine(lastMonth.getTimeInMillis()));
		assertEquals("last year", dateLine(lastYear.getTimeInMillis()));
	}

	// the first column of the editor's date line
	static String dateLine(long modified) {
		NoteEditor editor = editor(Intent.ACTION_EDIT, addNote("Dated", modified)).get();
		// The parts of the date line are separated by two spaces, and only the first part, the age
		// wording, is compared.
		return text(editor, R.id.date).split("  ")[0];
	}
}
