/*
 * Stores notes in one SQLite table and serves them through two URI shapes, the notes directory and
 * a single note by id. Query, update and delete first turn the URI and the caller's selection into
 * a Selection, which adds the note's id as a bound parameter for a single-note URI. Insert takes
 * only the directory URI and fills in any missing dates, title and text. Each write notifies its
 * URI, and each query cursor watches its own URI, so open lists refresh after a change.
 */
package com.caldalin.free.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Provides access to the notes in NotePad.Notes.CONTENT_URI: the directory (…/notes) and one note
 * (…/notes/<id>), kept in one SQLite table.
 */
public class NotePadProvider extends ContentProvider {
	private static final String DATABASE_NAME = "note_pad.db";
	private static final int DATABASE_VERSION = 1;
	private static final String NOTES_TABLE_NAME = "notes";

	/** The MIME types that the manifest's intent filters name. */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.caldalin.free.note";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.caldalin.free.note";

	private static final int NOTES = 1;
	private static final int NOTE_ID = 2;

	/**
	 * The '#' matches only digits, so notes/7 gives NOTE_ID while notes/abc matches nothing; each
	 * method that matches a URI throws IllegalArgumentException on an unmatched one.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String authority = NotePad.Notes.CONTENT_URI.getAuthority();
		sUriMatcher.addURI(authority, "notes", NOTES);
		sUriMatcher.addURI(authority, "notes/#", NOTE_ID);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + NOTES_TABLE_NAME + " ("
					+ NotePad.Notes._ID + " INTEGER PRIMARY KEY,"
					+ NotePad.Notes.TITLE + " TEXT,"
					+ NotePad.Notes.NOTE + " TEXT,"
					+ NotePad.Notes.CREATED_DATE + " INTEGER,"
					+ NotePad.Notes.MODIFIED_DATE + " INTEGER"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Selection where = new Selection(uri, selection, selectionArgs);
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = NotePad.Notes.DEFAULT_SORT_ORDER;
		}
		Cursor c = mOpenHelper.getReadableDatabase().query(NOTES_TABLE_NAME, projection,
				where.clause, where.args, null, null, sortOrder);
		// Watch the URI, so that a managed cursor sees the changes that are notified on it
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case NOTES:
			return CONTENT_TYPE;
		case NOTE_ID:
			return CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (sUriMatcher.match(uri) != NOTES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Works on a copy, so the defaults put below never change the caller's object; null values
		// give a row made only of defaults.
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		// One timestamp serves both dates, so a new note's created and modified times are equal
		// unless the caller supplied one.
		Long now = Long.valueOf(System.currentTimeMillis());
		if (!values.containsKey(NotePad.Notes.CREATED_DATE)) {
			values.put(NotePad.Notes.CREATED_DATE, now);
		}
		if (!values.containsKey(NotePad.Notes.MODIFIED_DATE)) {
			values.put(NotePad.Notes.MODIFIED_DATE, now);
		}
		if (!values.containsKey(NotePad.Notes.TITLE)) {
			values.put(NotePad.Notes.TITLE, "");
		}
		if (!values.containsKey(NotePad.Notes.NOTE)) {
			values.put(NotePad.Notes.NOTE, "");
		}

		long rowId = mOpenHelper.getWritableDatabase().insert(NOTES_TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure, and then nothing is notified and the caller
		// gets null.
		if (rowId < 0) {
			return null;
		}
		Uri noteUri = ContentUris.withAppendedId(NotePad.Notes.CONTENT_URI, rowId);
		// Cursors watch their notification URI together with its descendants, so a list cursor on
		// the directory also hears this new note's URI.
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Selection where = new Selection(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().delete(NOTES_TABLE_NAME, where.clause, where.args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Selection where = new Selection(uri, selection, selectionArgs);
		// The values go in as given, so the modified date changes only when the caller puts it.
		int count = mOpenHelper.getWritableDatabase().update(NOTES_TABLE_NAME, values, where.clause, where.args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The caller's selection, limited to the note's id for a note URI; the id goes in as a
	 * parameter.
	 */
	private static class Selection {
		final String clause;
		final String[] args;

		/**
		 * For …/notes/7 with selection "title=?" and args {"A"}, clause becomes the id column "=?
		 * AND (title=?)" and args {"7", "A"}; the id comes first to fill the first placeholder,
		 * and the parentheses keep an OR in the caller's selection from escaping the id limit.
		 */
		Selection(Uri uri, String selection, String[] selectionArgs) {
			switch (sUriMatcher.match(uri)) {
			case NOTES:
				// For the directory the caller's selection and args pass through unchanged, and a
				// null selection covers every row.
				clause = selection;
				args = selectionArgs;
				break;
			case NOTE_ID:
				clause = NotePad.Notes._ID + "=?"
						+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
				int extra = selectionArgs == null ? 0 : selectionArgs.length;
				args = new String[1 + extra];
				// Segment 0 is "notes" and segment 1 is the digits that the matcher's '#'
				// accepted.
				args[0] = uri.getPathSegments().get(1);
				if (extra > 0) {
					System.arraycopy(selectionArgs, 0, args, 1, extra);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
	}
}
