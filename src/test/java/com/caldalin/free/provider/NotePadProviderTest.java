/*
 * Checks NotePadProvider through the application's ContentResolver: the defaults of an insert with
 * no values, the MIME types of the collection and of a single note, that a single-note URI
 * combines its id with any extra selection in query, update and delete, and that an insert on a
 * note URI and any unmatched path raise IllegalArgumentException.
 */
package com.caldalin.free.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotePadProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri insert(String title) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		return resolver.insert(NotePad.Notes.CONTENT_URI, v);
	}

	private int count(Uri uri, String selection) {
		Cursor c = resolver.query(uri, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void insertWithoutValuesGivesDefaults() {
		long before = System.currentTimeMillis();
		// Null values are accepted; the provider must fill in title, note and both timestamps
		// itself.
		Uri uri = resolver.insert(NotePad.Notes.CONTENT_URI, null);

		Cursor c = resolver.query(uri, new String[] { "title", "note", "created", "modified" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("", c.getString(0));
		assertEquals("", c.getString(1));
		// The creation time must fall between the clock read before the insert and now.
		assertTrue(c.getLong(2) >= before && c.getLong(2) <= System.currentTimeMillis());
		// A new note's modified time equals its created time.
		assertEquals(c.getLong(2), c.getLong(3));
		c.close();
		assertEquals(NotePadProvider.CONTENT_ITEM_TYPE, resolver.getType(uri));
		assertEquals(NotePadProvider.CONTENT_TYPE, resolver.getType(NotePad.Notes.CONTENT_URI));
	}

	@Test
	public void noteUrisReachOnlyTheirNoteWithAnyExtraSelection() {
		Uri a = insert("a");
		Uri b = insert("b");
		// Expects the provider to start empty in each test, so the two inserts are the only notes.
		assertEquals(2, count(NotePad.Notes.CONTENT_URI, null));
		assertEquals(1, count(a, null));
		// Zero rows means the selection is added to the id of a rather than replacing it, so note
		// b cannot be reached through a's URI.
		assertEquals(0, count(a, "title='b'"));

		ContentValues v = new ContentValues();
		v.put("note", "changed");
		// The id of a and the selection title='b' match no row, so nothing is updated.
		assertEquals(0, resolver.update(a, v, "title=?", new String[] { "b" }));
		assertEquals(1, resolver.update(a, v, "title=?", new String[] { "a" }));
		assertEquals(1, count(NotePad.Notes.CONTENT_URI, "note='changed'"));

		assertEquals(1, resolver.delete(b, null, null));
		assertEquals(0, count(b, null));
		assertEquals(1, count(a, null));
		assertEquals(1, resolver.delete(NotePad.Notes.CONTENT_URI, "title='a'", null));
	}

	@Test
	public void unknownUrisAreRefused() {
		Uri note = ContentUris.withAppendedId(NotePad.Notes.CONTENT_URI, 1);
		// This path is not a notes path, so query and getType must both reject it.
		Uri other = Uri.parse("content://com.caldalin.free.provider.NotePad/folders");
		try {
			resolver.insert(note, new ContentValues());
			fail("insert on a note");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.query(other, null, null, null, null);
			fail("query of another path");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.getType(other);
			fail("type of another path");
		} catch (IllegalArgumentException expected) {
		}
	}
}
