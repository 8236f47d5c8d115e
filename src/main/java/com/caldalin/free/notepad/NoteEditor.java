/*
 * Edits one row of the notes content provider, either opened on an existing note URI or, for an
 * insert, on an empty row it creates at start-up. onCreate picks the starting state and queries
 * the row, and onResume copies the row's text and modified time into the editor. A text watcher
 * and focus and click listeners then drive a small state table (setState), and updateAppBar
 * installs the app-bar layout and button listeners for the resulting state. Saving writes the
 * text, a title taken from the first visible line and a fresh modified time back through the
 * content resolver; the prev and next buttons find neighbours by comparing modified times. mState
 * and mLazyState together decide, on pause, stop and navigation, whether a note created here is
 * deleted, saved or left alone.
 */
package com.caldalin.free.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalin.free.notepad.common.ApplestyleDialog;
import com.caldalin.free.notepad.common.ApplicationBar;
import com.caldalin.free.provider.NotePad;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A generic activity for editing a note in a database. This can be used either
 * to view and edit a note {@link Intent#ACTION_EDIT}, or create a new note
 * {@link Intent#ACTION_INSERT}.
 */
public class NoteEditor extends Activity {

    /**
     * The columns we are interested in from the database
     */
    private static final String[] PROJECTION = new String[] { "_id",
	    "note", // 1
	    "modified", // 2
	    "title", // 3
    };

    /**
     * Display modes for getDateTimeStr. RELATIVE_DATE picks ABSOLUTE_TIME for a time within the
     * current day and ABSOLUTE_DATE otherwise; combineDateTimeStr uses the other three for its
     * three columns.
     */
    public static final int ABSOLUTE_DATE = 1;
    public static final int RELATIVE_DATE = 2;
    public static final int ABSOLUTE_TIME = 3;
    public static final int RELATIVE_DESCRIPTIVE_DATE = 4;

    // The different distinct states the activity can be run in.
    private static final int STATE_UNKNOWN = -1;
    /**
     * These states are row indices into the table in setState, so they must stay 0 through 4 in
     * this order. STATE_UNKNOWN marks a table cell that leaves the state unchanged and is never
     * stored.
     */
    private static final int STATE_EDIT = 0;
    private static final int STATE_INSERT = 1;
    private static final int STATE_PREMODIFIED = 2;
    private static final int STATE_MODIFIED = 3;
    private static final int STATE_SAVED = 4;
    private static final int STATE_MAX = 5;

    // the cause
    private static final int CAUSE_KEY_IN = 0;
    /**
     * Causes are column indices into the setState table. Callers also pass STATE_EDIT,
     * STATE_INSERT and STATE_PREMODIFIED as causes, and these select columns 0, 1 and 2 just as
     * these constants do.
     */
    private static final int CAUSE_MOTIONEVENT_ACTION_DOWN = 1;
    private static final int CAUSE_MANUAL_SAVE = 2;
    private static final int CAUSE_MAX = 3;

    // why the activity was finished
    private static final int FINISHED_BY_HOME_KEY = 0;
    /**
     * Records why the activity ended; it is set through setFinishCause before finish() and read
     * through getFinishCause. It stays FINISHED_BY_HOME_KEY when no other path sets it.
     */
    private static final int FINISHED_BY_INTERNAL_ERROR = 1;
    private static final int FINISHED_BY_BACK_BUTTON = 2;
    private static final int FINISHED_BY_SAVING_AS_NIL = 3;
    private static final int FINISHED_BY_ADD_NEW_NOTE = 4;
    private static final int FINISHED_BY_NAVI = 5;
    private static final int FINISHED_BY_DELETION = 6;
    private static final int FINISHED_BY_CANCELLATION = 7;

    // This is our state data that is stored when freezing.
    private static final String ORIGINAL_CONTENT = "origContent";

    // Identifiers for our menu items.
    private static final int REVERT_ID = Menu.FIRST;
    private static final int DISCARD_ID = Menu.FIRST + 1;
    private static final int DELETE_ID = Menu.FIRST + 2;

    /**
     * Cursor over the single note row at mUri. deleteNote and cancelNote close it and set it to
     * null, and their null checks make a second call do nothing to the row.
     */
    private Cursor mCursor;
    // The mText is a EditText for showing the note itself.
    private EditText mText;
    /**
     * Note text as first loaded, kept across process death through onSaveInstanceState; cancelNote
     * writes it back for an existing note.
     */
    private String mOriginalContent;
    private int mState;
    private int mFinishCause = FINISHED_BY_HOME_KEY;
    private long mModifiedDate;
    private Uri mUri;
    private ApplicationBar mAppBar;

    private NoteEditor_AppBar_Edit_ClickListener mAppbarEditListener;
    private NoteEditor_AppBar_New_ClickListener mAppbarNewListener;
    /**
     * Copy of the starting state. For a note created by this activity it stays STATE_INSERT until
     * a manual save moves mState to STATE_SAVED, so onPause, onStop, cancelNote and the Next
     * button can still recognise an unsaved new note after mState has moved on.
     */
    private int mLazyState;
    private boolean mNoteOnly = false;
    /**
     * True until the first onResume finishes, so text set while loading counts as the STATE_INSERT
     * cause rather than the STATE_EDIT (key-in) cause.
     */
    private boolean mTextChangeTriggeredByResume = true;
    // a flag to avoid the focus to be moved from the EditText when first show
    // the activity after creation.
    private boolean mFirstShowOnCreate = true;

    /**
     * Same brown as the ruled lines drawn by LinedEditText.
     */
    private static final int COLOR_TEXT_DATE_TIME = Color.rgb(185, 140, 110);

    protected View mChildPrev;
    protected View mChildNext;
    protected View mChildEmail;
    protected View mChildTrash;
    protected TextView mChildEditDT;
    private View mBottomView;

    public final int TOO_MANY_BYTES_DIALOG = 1;
    /**
     * The limit is counted at two bytes per character, so 4096 bytes allows 2048 characters.
     */
    public final int MAX_BYTES_FOR_NOTE = 4096;

    /**
     * Set when an over-long note is truncated; onPrepareDialog adds the cut warning once and
     * clears it.
     */
    private boolean mOriginalTextBeenCut = false;

    /**
     * App-bar listener while the note is new or being changed: the left button goes back to the
     * notes list and the right button saves.
     */
    public class NoteEditor_AppBar_New_ClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	    int id = v.getId();
	    switch (id) {
	    case R.id.application_bar_leftButton:
		// Hides the keyboard and closes this editor, then opens NotesList by explicit class name.
		// onPause and onStop still run after finish() and clean up an unsaved new note.
		setFinishCause(FINISHED_BY_BACK_BUTTON);
		beforeFinish();
		finish();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("com.caldalin.free.notepad",
			"com.caldalin.free.notepad.NotesList");
		startActivity(intent);
		break;
	    case R.id.application_bar_rightButton:
		// A note with no visible character has no title, so it is deleted instead of saved; text
		// made only of spaces and newlines takes this branch.
		String text = mText.getText().toString();
		if (text == null || text.length() <= 0
			|| getNoteTitle() == null) {
		    // what it is then? delete the note rather than save it
		    deleteNote();
		    setFinishCause(FINISHED_BY_SAVING_AS_NIL);
		    beforeFinish();
		    finish();
		    break;
		}
		// saveNote refreshes mModifiedDate when the text changed, so the date label and the prev
		// and next icons below are recomputed from the new time.
		saveNote();
		mChildEditDT.setTextColor(COLOR_TEXT_DATE_TIME);
		mChildEditDT.setText(combineDateTimeStr(new Date(mModifiedDate)));
		// The manual-save cause moves every state except STATE_SAVED to STATE_SAVED, which also
		// releases mLazyState from STATE_INSERT, so leaving no longer deletes the note.
		setState(CAUSE_MANUAL_SAVE);
		if (!isPrevAble()) {
		    ((ImageView) mChildPrev)
			    .setImageResource(R.drawable.prev_disabled);
		} else {
		    ((ImageView) mChildPrev).setImageResource(R.drawable.prev);
		}

		if (!isNextAble()) {
		    ((ImageView) mChildNext)
			    .setImageResource(R.drawable.next_disabled);
		} else {
		    ((ImageView) mChildNext).setImageResource(R.drawable.next);
		}

		updateAppBar();
		hideSoftKeyboard();
		break;
	    }
	}

    };

    /**
     * App-bar listener for an untouched or saved note: the left button returns to the list and the
     * right button closes this editor and starts a fresh one.
     */
    public class NoteEditor_AppBar_Edit_ClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	    int id = v.getId();
	    switch (id) {
	    case R.id.application_bar_leftButton:
		setFinishCause(FINISHED_BY_BACK_BUTTON);
		beforeFinish();
		finish();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("com.caldalin.free.notepad",
			"com.caldalin.free.notepad.NotesList");
		startActivity(intent);
		break;
	    case R.id.application_bar_rightButton:
		setFinishCause(FINISHED_BY_ADD_NEW_NOTE);
		beforeFinish();
		finish();
		// ACTION_INSERT on the notes content URI makes the new editor's onCreate insert an empty
		// row before showing it.
		Intent intent_new_note = new Intent(
			Intent.ACTION_INSERT);
		intent_new_note.setClassName(
			"com.caldalin.free.notepad",
			"com.caldalin.free.notepad.NoteEditor");
		intent_new_note.setData(NotePad.Notes.CONTENT_URI);
		startActivity(intent_new_note);
		break;
	    }
	}

    };

    /**
     * Handles the bottom-bar buttons. Prev and next walk notes ordered by modified time, with
     * newer notes as prev and older notes as next.
     */
    public class NoteSubFunctionClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	    int id = v.getId();
	    switch (id) {
	    case R.id.prev:
		Intent prevIntent = new Intent(getIntent());
		prevIntent.setData(NotePad.Notes.CONTENT_URI);
		// Newer notes are sorted newest first, so the last row is the one just newer than this
		// note. For modified times 300, 200 and 100 with this note at 100, the last row is 200.
		String where = "modified>" + mModifiedDate;
		Cursor cursor = getContentResolver().query(prevIntent.getData(), PROJECTION,
			where, null, "modified DESC");
		cursor.moveToLast();
		if (cursor.getCount() > 0) {
		    setFinishCause(FINISHED_BY_NAVI);
		    // finish() does not end this method, so the id is still read and the neighbour's
		    // editor started afterwards.
		    finish();
		    long cid = cursor.getLong(0);
		    Uri uri = ContentUris.withAppendedId(prevIntent.getData(),
			    cid);
		    startActivity(new Intent(Intent.ACTION_EDIT, uri));
		}
		cursor.close();
		break;
	    case R.id.email:
		// Saving first makes the emailed text match the stored row, and the save cause moves the
		// state to STATE_SAVED.
		saveNote();
		setState(CAUSE_MANUAL_SAVE);
		sendNoteByEmail();
		break;
	    case R.id.trash:
		promptDeletionConfirmation();
		break;
	    case R.id.next:
		// delete the note first if we are leaving an new note with
		// empty content
		if (mState == STATE_INSERT) {
		    deleteNote();
		} else if (mLazyState == STATE_INSERT) {
		    deleteNote();
		}
		Intent nextIntent = new Intent(getIntent()); 
		nextIntent.setData(NotePad.Notes.CONTENT_URI);
		where = "modified<" + mModifiedDate;
		cursor = getContentResolver().query(nextIntent.getData(), PROJECTION, where,
			null, "modified DESC");
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
		    long cid = cursor.getLong(0);
		    // An id of zero or less is not opened.
		    if(cid>0){
			setFinishCause(FINISHED_BY_NAVI);
			finish();
			Uri uri = ContentUris.withAppendedId(
				nextIntent.getData(), cid);
			startActivity(new Intent(Intent.ACTION_EDIT, uri));
		    }
		}
		cursor.close();
		break;
	    }
	}
    };

    public class NoteEdit_Note_ClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	    // Tapping the text passes STATE_INSERT as a cause (column 1), which turns an untouched or
	    // saved note into STATE_PREMODIFIED so the app bar offers Save; a note already in
	    // STATE_MODIFIED stays there.
	    setState(STATE_INSERT);
	    updateAppBar();
	}
    }

    public class NoteEdit_Note_TextWatcher implements TextWatcher {
	/**
	 * Records where the last change happened so afterTextChanged can undo it if the note grows
	 * past the limit.
	 */
	int last_start = -1;
	int last_count = 0; // 'count' is the length of the inserted text

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
		int count) {
	    // count is the length of the text just inserted at start, so start to start + count is
	    // exactly the range checkMaxBytesLimitOfNote removes when the limit is hit.
	    last_count = count;
	    last_start = start;
	}

	@Override
	public void afterTextChanged(Editable s) {
	    // The limit check runs first, while mState still holds the state from before this change.
	    // For the text loaded in onResume, mState is STATE_EDIT, which makes the check truncate
	    // instead of undoing.
	    checkMaxBytesLimitOfNote(s, last_start, last_count);
	    // Loading in onResume uses the STATE_INSERT cause, so an opened note becomes
	    // STATE_PREMODIFIED. Typing uses the STATE_EDIT cause (column 0), which moves every state
	    // to STATE_MODIFIED.
	    if (mTextChangeTriggeredByResume) {
		// this is caused by resume()
		setState(STATE_INSERT);
	    } else {
		// this is caused by a real key-in change from UI.
		setState(STATE_EDIT);
	    }
	    updateAppBar();
	    updateEmailBtn();

	}
    }

    /**
     * A custom EditText that draws lines between each line of text that is
     * displayed.
     */
    public static class LinedEditText extends EditText {
	private Rect mRect;
	private Paint mPaint;

	// This constant is required to remove "add to dictionary" item from the
	// context menu
	protected static final int ID_ADD_TO_DICTIONARY = android.R.id.addToDictionary;

	/**
	 * Left padding in pixels. onDraw starts each rule this far left of the text, so the rule also
	 * spans the padding.
	 */
	protected int PADDING_LEFT = 30;

	/**
	 * Line count at which configLines stops fixing the height and lets the view grow.
	 */
	public final int LINES_ONE_PAGE = 15;

	public LinedEditText(Context context, AttributeSet attrs) {
	    super(context, attrs);

	    mRect = new Rect();
	    mPaint = new Paint();
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setColor(Color.rgb(185, 140, 110));
	    // Replaces only the left padding and keeps the other three sides from the layout.
	    setPadding(PADDING_LEFT, getPaddingTop(), getPaddingRight(),
		    getPaddingBottom());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Sizing is set before each measure pass so that setHeight or setMaxLines takes effect in
	    // that pass.
	    configLines();
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    int count = getLineCount();
	    Rect r = mRect;
	    Paint paint = mPaint;

	    View parentView = (View) getParent();
	    int visible_height = parentView.getHeight();

	    // At least 20 rules are drawn even for short notes, so an empty note still shows a full
	    // page of lines; longer notes get one rule per text line.
	    if (getLineCount() < 20) {
		count = 20;
	    }

	    int baseline = 0;
	    for (int i = 0; i < count; i++) {
		// Only the first baseline is asked of the layout; the rest are spaced by getLineHeight,
		// which also places the filler rules past the last text line. getLineBounds fills r, and
		// its left and right edges are reused for every rule.
		if (i == 0) {
		    baseline = getLineBounds(i, r);
		} else {
		    baseline += getLineHeight();
		}
		// Each rule is drawn one pixel below its baseline, from the start of the padding to the
		// right edge shifted by the horizontal scroll.
		canvas.drawLine(r.left - PADDING_LEFT, baseline + 1, r.right
			+ getScrollX(), baseline + 1, paint);
	    }
	    super.onDraw(canvas);
	}

	/**
	 * Under 15 lines the view is fixed at 400 pixels high; at 15 or more the line cap is lifted so
	 * the view grows with its content.
	 */
	public void configLines() {
	    if (getLineCount() >= LINES_ONE_PAGE)
		setMaxLines(Integer.MAX_VALUE);
	    else
		setHeight(400);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	    super.onCreateContextMenu(menu);
	    // Add to dict is not supported
	    menu.removeItem(ID_ADD_TO_DICTIONARY);
	}

    }

    /**
     * This method is called by Android when the Activity is first started. From
     * the incoming Intent, it determines what kind of editing we will be doing
     * (EDIT or INSERT).
     * 
     * @param icicle
     *            An Activity persistent data bundle, containing the mText
     *            previously shown. Note: this is NOT the data being edited.
     */
    @Override
    protected void onCreate(Bundle icicle) {

	// Window features must be requested before content is set, so this call comes first.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(icicle);

	final Intent intent = getIntent();

	setContentView(R.layout.note_editor);
	mAppBar = (ApplicationBar) findViewById(R.id.applicationbar_viewcontact);
	mAppbarEditListener = new NoteEditor_AppBar_Edit_ClickListener();
	mAppbarNewListener = new NoteEditor_AppBar_New_ClickListener();

	// Do some setup based on the action being performed.
	Log.d(TAG, "onCreate()");
	final String action = intent.getAction();

	if (Intent.ACTION_EDIT.equals(action)) {
	    // Requested to edit: set that state, and the data being edited.
	    mState = STATE_EDIT;
	    mUri = intent.getData();
	} else if (Intent.ACTION_INSERT.equals(action)) {
	    // Requested to insert: set that state, and create a new entry
	    // in the container.
	    mState = STATE_INSERT;
	    // Inserts an empty row at once so the editor always works on a real URI. The row is
	    // deleted again on exit if the note stays new and unsaved.
	    mUri = getContentResolver().insert(intent.getData(), null);

	    // If we were unable to create a new note, then just finish
	    // this activity. A RESULT_CANCELED will be sent back to the
	    // original activity if they requested a result.
	    if (mUri == null) {
		Log.e(TAG, "Failed to insert new note into "
			+ getIntent().getData());
		setFinishCause(FINISHED_BY_INTERNAL_ERROR);
		finish();
		return;
	    }
	    // The new entry was created, so assume all will end well and
	    // set the result to be returned.
	    setResult(RESULT_OK, (new Intent()).setAction(mUri.toString()));
	} else {
	    // Whoops, unknown action! Bail.
	    Log.e(TAG, "Unknown action, exiting");
	    setFinishCause(FINISHED_BY_INTERNAL_ERROR);
	    finish();
	    return;
	}

	// Starts equal to mState; only setState changes it later, and only from STATE_INSERT to
	// STATE_SAVED.
	mLazyState = mState;

	// The text view for our note, identified by its ID in the XML file.
	// It is a self-customized EditText
	mText = (EditText) findViewById(R.id.note);
	mText.setOnClickListener(new NoteEdit_Note_ClickListener());
	mText.addTextChangedListener(new NoteEdit_Note_TextWatcher());

	mChildPrev = findViewById(R.id.prev);
	mChildPrev.setOnClickListener(new NoteSubFunctionClickListener());
	mChildNext = findViewById(R.id.next);
	mChildNext.setOnClickListener(new NoteSubFunctionClickListener());
	mChildEmail = findViewById(R.id.email);
	mChildEmail.setOnClickListener(new NoteSubFunctionClickListener());
	mChildTrash = findViewById(R.id.trash);
	mChildTrash.setOnClickListener(new NoteSubFunctionClickListener());

	// The parent of the prev button is the bottom bar. It stays hidden until onResume finds the
	// text unfocused or a save moves the state to STATE_SAVED.
	mBottomView = (View)mChildPrev.getParent();
	mBottomView.setVisibility(View.GONE);

	mChildEditDT = (TextView) findViewById(R.id.date);
	mChildEditDT.setText("    ");

	// An existing note gives focus to the date label rather than the text, so onResume finds the
	// text unfocused and shows the bottom bar. A new note focuses the text at once; the focus
	// listener is not attached yet when this call runs.
	if (mState == STATE_EDIT)
	    mChildEditDT.requestFocus();
	else
	    mText.requestFocus();
	mText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus passes STATE_INSERT as a cause, moving the note to STATE_PREMODIFIED
		// unless it is already STATE_MODIFIED.
		if (hasFocus)
		    setState(STATE_INSERT);
		updateAppBar();
	    }

	});

	// managedQuery ties this cursor to the activity's lifecycle, which is why deleteNote stops
	// managing it before closing it.
	mCursor = managedQuery(mUri, PROJECTION, null, null, null);

	// If an instance of this activity had previously stopped, we can
	// get the original text it started with.
	if (icicle != null) {
	    mOriginalContent = icicle.getString(ORIGINAL_CONTENT);
	}

    }

    @Override
    protected void onStart() {
	Log.d(TAG, "onStart()");
	super.onStart();
    }

    @Override
    protected void onRestart() {
	Log.d(TAG, "onRestart()");
	super.onRestart();
    }

    @Override
    protected void onResume() {
	Log.d(TAG, "onResume()");
	super.onResume();

	// The cursor was just re-queried, so we need to move to the
	// first (and only) record it contains.
	if (mCursor != null) {
	    mCursor.moveToFirst();

	    if (mState == STATE_EDIT) {
		// An existing note shows its stored time. A new one shows the current time, which also
		// becomes the reference point for the prev and next checks.
		mModifiedDate = mCursor.getLong(COLUMN_INDEX_MODIFIED_DATE);
		mChildEditDT.setTextColor(COLOR_TEXT_DATE_TIME);
		mChildEditDT.setText(combineDateTimeStr(new Date(mModifiedDate)));
	    } else if (mState == STATE_INSERT) {
		mModifiedDate = System.currentTimeMillis();
		mChildEditDT.setTextColor(COLOR_TEXT_DATE_TIME);
		mChildEditDT.setText(combineDateTimeStr(new Date(mModifiedDate)));
	    }

	    String note = mCursor.getString(COLUMN_INDEX_NOTE);
	    if (mState == STATE_EDIT) {
		// Only existing notes load text. This fires the text watcher while
		// mTextChangeTriggeredByResume is still true.
		mText.setTextKeepState(note);
	    }

	    // Keeps the first loaded text across resumes, unless onCreate already restored it from the
	    // saved instance state.
	    if (mOriginalContent == null) {
		mOriginalContent = note;
	    }

	    // With the text unfocused, which happens for an opened existing note, the bottom bar is
	    // shown. Passing STATE_PREMODIFIED (value 2) selects the save column, so STATE_PREMODIFIED
	    // becomes STATE_SAVED and the app bar switches to the saved layout.
	    if (!mText.isFocused()) {
		mBottomView.setVisibility(View.VISIBLE);
		if (mState == STATE_PREMODIFIED) {
		    setState(STATE_PREMODIFIED);
		}
	    }
	    updateAppBar();
	    updateEmailBtn();

	    // The neighbour checks query the provider with mModifiedDate, so they must come after it
	    // is set above.
	    if (!isPrevAble()) {
		((ImageView) mChildPrev).setImageResource(R.drawable.prev_disabled);
	    }
	    if (!isNextAble()) {
		((ImageView) mChildNext).setImageResource(R.drawable.next_disabled);
	    }

	    // From here on, text changes count as key-ins.
	    mTextChangeTriggeredByResume = false;

	} else {
	    setTitle(getText(R.string.error_title));
	    mText.setText(getText(R.string.error_message));
	}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	// Runs once, on the first window focus, sending a DPAD_UP press and release through the
	// activity so that focus moves as it would from a real key.
	if (mFirstShowOnCreate) {
	    // simulate a DPAD_UP key press to settle the initial focus
	    KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
		    KeyEvent.KEYCODE_DPAD_UP);
	    dispatchKeyEvent(downEvent);

	    KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
		    KeyEvent.KEYCODE_DPAD_UP);
	    dispatchKeyEvent(upEvent);
	    mFirstShowOnCreate = false;
	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	// Save away the original mText, so we still have it if the activity
	// needs to be killed while paused.
	super.onSaveInstanceState(outState);
	outState.putString(ORIGINAL_CONTENT, mOriginalContent);
	Log.d(TAG, "onSaveInstanceState() outState = " + (outState != null));
    }

    @Override
    protected void onPause() {
	Log.d(TAG, "onPause()");
	super.onPause();
	if (mCursor != null) {
	    String text = mText.getText().toString();
	    int length = text.length();

	    // When the activity is finishing with empty text and the note was created here and never
	    // saved, its row is deleted and the caller gets RESULT_CANCELED instead of the RESULT_OK
	    // set in onCreate.
	    if (isFinishing() && (length == 0) && !mNoteOnly
		    && (mState == STATE_INSERT || mLazyState == STATE_INSERT)) {
		setResult(RESULT_CANCELED);
		deleteNote();
	    }
	}
    }

    @Override
    protected void onStop() {
	Log.d(TAG, "onStop()");
	// Changed text is saved on stop if it has a title; text with no visible character deletes the
	// row instead.
	if (mState == STATE_MODIFIED) {
	    // this existed note has been modified
	    if (getNoteTitle() != null) {
		saveNote();
	    } else {
		// what it is then? delete the note rather than save it
		deleteNote();
	    }
	    hideSoftKeyboard();

	} else if (mState == STATE_INSERT || mLazyState == STATE_INSERT) {
	    cancelNote();
	}
	super.onStop();
    }

    @Override
    protected void onDestroy() {
	Log.d(TAG, "onDestroy()");
	super.onDestroy();
    }

    /**
     * Take care of canceling work on a note. Deletes the note if we had created
     * it, otherwise reverts to the original mText.
     */
    private final void cancelNote() {
	if (mCursor != null) {
	    // The cursor is closed and cleared before the update, so later null checks skip it.
	    if (mState == STATE_EDIT) {
		// Put the original note text back into the database
		mCursor.close();
		mCursor = null;
		ContentValues values = new ContentValues();
		values.put("note", mOriginalContent);
		getContentResolver().update(mUri, values, null, null);
	    } else if (mState == STATE_INSERT || mLazyState == STATE_INSERT) {
		// We inserted an empty note, make sure to delete it
		deleteNote();
	    }
	}
	// The result is RESULT_CANCELED on every path, even when the cursor was already gone.
	setResult(RESULT_CANCELED);
	setFinishCause(FINISHED_BY_CANCELLATION);
	beforeFinish();
	finish();
    }

    /**
     * Take care of deleting a note. Simply deletes the entry.
     */
    private final void deleteNote() {
	if (mCursor != null) {
	    // Managing is stopped before closing, so the activity does not try to requery a closed
	    // cursor. Clearing the text afterwards runs the text watcher again.
	    stopManagingCursor(mCursor);
	    mCursor.close();
	    mCursor = null;
	    getContentResolver().delete(mUri, null, null);
	    mText.setText("");
	}
    }


    private void saveNote() {
	// Get out updates into the provider.
	String text = mText.getText().toString();
	if (mCursor != null) {
	    // Nothing is written when the text matches the stored note, so mModifiedDate stays
	    // unchanged and the note keeps its place in the prev and next order.
	    mCursor.moveToFirst();
	    String note = mCursor.getString(COLUMN_INDEX_NOTE);
	    if (text.equals(note)) {
		return;
	    }
	}

	ContentValues values = new ContentValues();

	if (!mNoteOnly) {
	    // The assignment inside put also updates mModifiedDate, which the date label and the prev
	    // and next queries read.
	    values.put("modified",
		    mModifiedDate = System.currentTimeMillis());
	    String title = getNoteTitle();
	    values.put("title", title);

	}

	values.put("note", text);

	getContentResolver().update(mUri, values, null, null);
    }

    /**
     * Picks the first line that holds a character other than space, tab or newline and passes it
     * through NoteAst.trimLeft; with no such line, null is passed. For "\n  \nHello\nWorld", the
     * empty first line and the blank second line are skipped and "Hello" is chosen.
     */
    protected String getNoteTitle() {
	String title = null;
	String text = mText.getText().toString();


	int length = text.length();
	if (length > 0) {
	    // the title is the first line that contains a visible character
	    int lastCarriage = -1;
	    int currentCarriage = 0;
	    while (currentCarriage >= 0) {
		currentCarriage = text.indexOf("\n", lastCarriage + 1);
		if (currentCarriage >= 0) {
		    // Equal indices mean an empty line between two consecutive newlines, which is skipped
		    // without taking a substring.
		    if (lastCarriage + 1 != currentCarriage) {
			String temp = text.substring(lastCarriage + 1,
				currentCarriage);
			if (isStringVisible(temp)) {
			    title = temp;
			    break;
			}

		    }
		} else if ((lastCarriage + 1) < length) {
		    // Checks the text after the last newline, that is, a final line without one. The loop
		    // then ends because currentCarriage is -1.
		    String temp = text.substring(lastCarriage + 1);
		    if (isStringVisible(temp)) {
			title = temp;
		    }
		}
		lastCarriage = currentCarriage;
	    }

	    if (title == null) {
		if (isStringVisible(text)) {
		    title = text;
		}
	    }
	}

	return NoteAst.trimLeft(title);
    }

    /**
     * Returns true as soon as any character is not a space, tab or newline; null or empty input
     * gives false. So "  x" is visible and " \t\n" is not.
     */
    protected boolean isStringVisible(String s) {
	boolean b = false;
	if (s != null) {
	    int len = s.length();
	    for (int i = 0; i < len; i++) {
		char c = s.charAt(i);
		if (c != ' ' && c != '\t' && c != '\n')
		    return true;
	    }
	}
	return b;
    }

    /**
     * Looks up the next state by current state (row) and cause (column) and returns the previous
     * state. From STATE_INSERT (row 1), a key-in (column 0) gives STATE_MODIFIED, and a later
     * manual save (column 2) gives STATE_SAVED. mState must be 0 to 4 and cause 0 to 2 for the
     * lookup to stay in bounds.
     */
    private int setState(int cause) {
	int old_state = mState;
	// rows are the current state, columns the cause
	int[][] table = { { STATE_MODIFIED, STATE_PREMODIFIED, STATE_SAVED },
		{ STATE_MODIFIED, STATE_PREMODIFIED, STATE_SAVED },
		{ STATE_MODIFIED, STATE_PREMODIFIED, STATE_SAVED },
		{ STATE_MODIFIED, STATE_MODIFIED, STATE_SAVED },
		{ STATE_MODIFIED, STATE_PREMODIFIED, STATE_UNKNOWN } };

	int next_state = table[mState][cause];
	// STATE_UNKNOWN in the table means the state does not change; it occurs only for a manual save
	// while already saved.
	if (next_state != STATE_UNKNOWN) {
	    mState = next_state;
	}
	// The first manual save of a new note clears its insert marker, after which the exit paths
	// treat it as an existing note.
	if(this.mLazyState == STATE_INSERT && this.mState == STATE_SAVED){
	    mLazyState = this.mState;
	}
	return old_state;
    }

    /**
     * Indices into PROJECTION. Keep them in step with its column order of _id, note, modified,
     * title.
     */
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_NOTE = 1;
    private static final int COLUMN_INDEX_MODIFIED_DATE = 2;
    private static final int COLUMN_INDEX_TITLE = 3;

    /**
     * Formats d in one of four modes. An unknown mode returns an empty string, and
     * RELATIVE_DESCRIPTIVE_DATE also returns one for a time after now.
     */
    public String getDateTimeStr(Date d, int retrieval_mode) {
	String ret = "";

	Date now = new Date();

	GregorianCalendar now_gregorian = new GregorianCalendar();
	now_gregorian.setGregorianChange(now);
	int now_day = now_gregorian.get(GregorianCalendar.DAY_OF_MONTH);
	// today is midnight at the start of the current day and tomorrow is 23:59:59 of that same day.
	// yesterday and the_day_before_yesterday step back whole days of 86400000 ms from that
	// midnight.
	Date today = new Date(now.getYear(), now.getMonth(), now_day, 0, 0, 0);
	Date tomorrow = new Date(now.getYear(), now.getMonth(), now_day, 23,
		59, 59);
	Date yesterday = new Date(today.getTime() - 1 * 86400000);
	Date the_day_before_yesterday = new Date(yesterday.getTime()
		- 1 * 86400000);

	switch (retrieval_mode) {
	case ABSOLUTE_TIME:
	    // A 12-hour clock uses hh with an AM/PM marker; a 24-hour clock uses kk.
	    if (!DateFormat.is24HourFormat(this)) {
		ret = DateFormat.format("hh:mm AA", d).toString();
	    } else
		ret = DateFormat.format("kk:mm", d).toString();
	    break;
	case RELATIVE_DESCRIPTIVE_DATE:
	    if (now.after(d) || now.equals(d)) {
		// A time at 10:00 on the previous day falls between yesterday and today and gives the
		// yesterday string. Anything up to 23:59:59 of the current day gives today.
		if (d.getTime() >= today.getTime()
			&& d.getTime() <= tomorrow.getTime()) {
		    ret = getString(R.string.today);
		} else if (d.getTime() >= yesterday.getTime()
			&& d.getTime() < today.getTime()) {
		    ret = getString(R.string.yesterday);
		} else if (d.getTime() >= the_day_before_yesterday.getTime()
			&& d.getTime() < yesterday.getTime()) {
		    ret = getString(R.string.the_day_before_yesterday);
		}
		else if (NoteAst.lastNDay(today, d) < 7) {
		    ret = getString(R.string.last_n_day,
			    Integer.valueOf(NoteAst.lastNDay(today, d)));
		} else if (NoteAst.lastNMonth(today, d) == 0) {
		    ret = getString(R.string.this_month);
		} else if (NoteAst.lastNMonth(today, d) == 1) {
		    ret = getString(R.string.last_month);
		} else if (NoteAst.lastNMonth(today, d) < 12
			&& today.getYear() == d.getYear()) {
		    ret = getString(R.string.last_n_month,
			    Integer.valueOf(NoteAst.lastNMonth(today, d)));
		} else if (NoteAst.lastNYear(today, d) == 1) {
		    ret = getString(R.string.last_year);
		} else {
		    ret = DateFormat.format("yyyy", d).toString();
		}
	    }
	    break;
	case ABSOLUTE_DATE:
	    // Chinese locales get a numeric day and month, and other locales get an abbreviated month
	    // name. A NoteAst.getDateFormat value of 3 puts the day first in both cases.
	    if (this.getResources().getConfiguration().locale.getLanguage()
		    .equals(Locale.CHINESE.getLanguage())) {
		if (NoteAst.getDateFormat(getBaseContext()) == 3) {
		    ret = DateFormat.format("dd/MM", d).toString();
		} else
		    ret = DateFormat.format("MM/dd", d).toString();
	    } else {
		if (NoteAst.getDateFormat(getBaseContext()) == 3) {
		    ret = DateFormat.format("dd MMM", d).toString();
		} else
		    ret = DateFormat.format("MMM dd", d).toString();

	    }
	    break;
	case RELATIVE_DATE:
	    // Within the current day the time is shown, otherwise the date; both come from recursive
	    // calls.
	    if (d.getTime() >= today.getTime()
		    && d.getTime() <= tomorrow.getTime()) {
		ret = getDateTimeStr(d, ABSOLUTE_TIME);
	    } else {
		ret = getDateTimeStr(d, ABSOLUTE_DATE);
	    }
	    break;
	}

	return ret;
    }

    /**
     * Builds one line of three columns (relative description, date and time), padded with spaces
     * measured with the date label's paint. The label width is split 6:3:3, so a width of 240
     * pixels gives 120, 60 and 60, with 8 more pixels for the time column on a 12-hour clock. A
     * null date gives an empty string.
     */
    protected String combineDateTimeStr(Date d) {
	String ret = "";
	if (d != null) {

	    int COL1_SHARE = 6;
	    int COL2_SHARE = 3;
	    int COL3_SHARE = 3;

	    int TOTAL = COL1_SHARE + COL2_SHARE + COL3_SHARE;

	    int textview_width = (int) getResources().getDimension(
		    R.dimen.editor_date_time_textview_width);

	    int col1_width = textview_width * COL1_SHARE / TOTAL;
	    int col2_width = textview_width * COL2_SHARE / TOTAL;
	    // The last column takes the remainder, so integer rounding never loses pixels.
	    int col3_width = textview_width - (col1_width + col2_width);

	    if (!DateFormat.is24HourFormat(this)) {
		col3_width += 8;
	    }

	    String col1_text = getDateTimeStr(d, RELATIVE_DESCRIPTIVE_DATE);
	    String col2_text = getDateTimeStr(d, ABSOLUTE_DATE);
	    String col3_text = getDateTimeStr(d, ABSOLUTE_TIME);

	    String col1_sp = getSPString(col1_width, col1_text,
		    mChildEditDT.getPaint());
	    String col2_sp = getSPString(col2_width, col2_text,
		    mChildEditDT.getPaint());
	    String col3_sp = getSPString(col3_width, col3_text,
		    mChildEditDT.getPaint());

	    // The time's padding goes before it, so the time sits at the right end of its column while
	    // the first two columns are left-aligned.
	    ret = col1_text + col1_sp + col2_text + col2_sp + col3_sp
		    + col3_text;
	}
	return ret;
    }

    // Returns the spaces needed to pad partner to pixels_total pixels.
    private String getSPString(int pixels_total, String partner, Paint pt) {
	String ret = "";
	if (partner != null && pt != null) {
	    String SP = " ";
	    int partner_width = (int) pt.measureText(partner);
	    if (pixels_total > partner_width) {
		int SP_width = (int) pt.measureText(SP);
		// Only whole spaces are added, rounded down: 120 pixels for text 70 wide with 5-pixel
		// spaces gives 10 spaces. Text wider than its column gets no padding.
		int total_sp = (pixels_total - partner_width) / SP_width;
		while (total_sp-- != 0) {
		    ret += SP;
		}
	    }
	}
	return ret;
    }

    private static final String TAG = "Notes";

    /**
     * The email icon follows isEmailAble, so it is enabled only when the note has a visible title.
     */
    private void updateEmailBtn() {
	if (isEmailAble()) {
	    ((ImageView) mChildEmail).setImageResource(R.drawable.email);
	} else {
	    ((ImageView) mChildEmail)
		    .setImageResource(R.drawable.email_disabled);
	}
    }

    /**
     * Maps mState to an app-bar layout and its button listeners. STATE_EDIT and STATE_SAVED use
     * the edit listener, whose right button starts a new note. STATE_INSERT, STATE_PREMODIFIED and
     * STATE_MODIFIED use the new listener, whose right button saves. The bottom bar is shown only
     * in STATE_SAVED.
     */
    private void updateAppBar() {
	if (mAppBar != null) {
	    switch (mState) {
	    case STATE_EDIT:
		mBottomView.setVisibility(View.GONE);
		// The title of an untouched existing note comes from the stored title column, so mCursor
		// must still be open here.
		mAppBar.updateState(ApplicationBar.NOTEEDIT_EDIT_NOTE,
			mCursor.getString(COLUMN_INDEX_TITLE));
		mAppBar.setLeftBtnListener(mAppbarEditListener);
		mAppBar.setRightBtnListener(mAppbarEditListener);
		break;
	    case STATE_INSERT:
		mBottomView.setVisibility(View.GONE);
		mAppBar.updateState(ApplicationBar.NOTEEDIT_NEW_NOTE, null);
		mAppBar.setLeftBtnListener(mAppbarNewListener);
		mAppBar.setRightBtnListener(mAppbarNewListener);
		break;
	    case STATE_PREMODIFIED:
		mBottomView.setVisibility(View.GONE);
		mAppBar.updateState(ApplicationBar.NOTEEDIT_MODIFIED_NOTE, getNoteTitle());
		mAppBar.setLeftBtnListener(mAppbarNewListener);
		mAppBar.setRightBtnListener(mAppbarNewListener);
		break;
	    case STATE_MODIFIED:
		mBottomView.setVisibility(View.GONE);
		mAppBar.updateState(ApplicationBar.NOTEEDIT_MODIFIED_NOTE, getNoteTitle());
		mAppBar.setLeftBtnListener(mAppbarNewListener);
		mAppBar.setRightBtnListener(mAppbarNewListener);
		break;
	    case STATE_SAVED:
		mBottomView.setVisibility(View.VISIBLE);
		mAppBar.updateState(ApplicationBar.NOTEEDIT_SAVED_NOTE, getNoteTitle());
		mAppBar.setLeftBtnListener(mAppbarEditListener);
		mAppBar.setRightBtnListener(mAppbarEditListener);
		break;
	    }
	}
    }

    /**
     * Logs the combined string for a fixed spread of dates reaching back over several years. The
     * deprecated Date constructor takes years counted after 1900 and zero-based months.
     */
    private void test_combineDateTimeStr() {
	Date d = new Date(110, 0, 1, 0, 0, 0);
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));
	d = new Date(110, 11, 31, 23, 0, 0);
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));

	d = new Date(111, 2, 15, 0, 0, 0);
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));

	d = new Date(111, 1, 14, 0, 0, 0); // Feb 14 2011 00:00:00
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));

	d = new Date(111, 1, 13, 23, 59, 59); // Feb 13 23:59:59 2011
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));

	d = new Date(111, 1, 9, 0, 0, 0); // Feb 9 00:00:00 2011
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));

	d = new Date(111, 1, 10, 0, 0, 0);
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));

	d = new Date(111, 1, 11, 0, 0, 0);
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));
	d = new Date(111, 1, 1, 0, 0, 0);
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));
	d = new Date(111, 0, 9, 0, 0, 0);
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));

	d = new Date(110, 8, 9, 2, 34, 0);
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));

	d = new Date(109, 8, 9, 2, 34, 0);
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));

	d = new Date(107, 8, 9, 2, 34, 0);
	Log.d(TAG, "test_combineDateTimeStr() date is " + d.toString()
		+ " string is " + combineDateTimeStr(d));
    }

    /**
     * True when any note has a later modified time than this one, using the same query as the Prev
     * button.
     */
    boolean isPrevAble() {
	Intent prevIntent = new Intent(getIntent());
	prevIntent.setData(NotePad.Notes.CONTENT_URI);
	String where = "modified>" + mModifiedDate;
	Cursor cursor = getContentResolver().query(prevIntent.getData(), PROJECTION, where,
		null, "modified DESC");
	cursor.moveToLast();
	boolean result;
	if (cursor.getCount() > 0) {
	    cursor.close();
	    result = true;
	} else {
	    cursor.close();
	    result = false;
	}
	return result;
    }

    /**
     * True when an older note exists whose id is positive. While this note is a new unsaved one,
     * the id is first lowered by one, so an older note with id 1 yields 0 and is not counted.
     */
    boolean isNextAble() {
	Intent nextIntent = new Intent(getIntent());
	nextIntent.setData(NotePad.Notes.CONTENT_URI);
	String where = "modified<" + mModifiedDate;
	Cursor cursor = getContentResolver().query(nextIntent.getData(), PROJECTION, where,
		null, "modified DESC");
	cursor.moveToFirst();
	if (cursor.getCount() > 0) {
	    long cid = cursor.getLong(0);//0 for id
	    if(this.mLazyState == STATE_INSERT)
		cid = cid - 1;
	    if (cid > 0) {
		cursor.close();
		return true;
	    }
	}
	cursor.close();
	return false;
    }

    /**
     * Needs non-empty text with a visible line, so whitespace-only text gives false.
     */
    boolean isEmailAble() {
	boolean able = false;
	String text = mText.getText().toString();
	if (text != null && text.length() > 0 && getNoteTitle() != null) {
	    able = true;
	}
	return able;
    }

    /**
     * Hides the keyboard attached to mText's window.
     */
    private void hideSoftKeyboard() {
	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	inputMethodManager.hideSoftInputFromWindow(mText.getWindowToken(), 0);

    }

    private void showSoftKeyboard() {
	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	inputMethodManager.showSoftInputFromInputMethod(mText.getWindowToken(),
		0);
    }

    /**
     * Offers the note to any app handling plain-text ACTION_SEND, with the title as the subject.
     * Empty text sends nothing, and a failure to start, such as no matching app, shows a toast.
     */
    private void sendNoteByEmail() {
	Intent intent;
	String text = mText.getText().toString();
	if (text != null && text.length() > 0) {
	    intent = new Intent(Intent.ACTION_SEND);
	    intent.putExtra(Intent.EXTRA_TEXT, text);
	    intent.putExtra(Intent.EXTRA_SUBJECT, getNoteTitle());
	    intent.setType("text/plain");
	    try {
		startActivity(intent);
	    } catch (Exception e) {
		Toast.makeText(NoteEditor.this,
			getString(R.string.not_app_to_send), Toast.LENGTH_LONG)
			.show();
	    }
	}
    }

    /**
     * Shows an ApplestyleDialog carrying the delete label. A click reaching its listener deletes
     * the row, dismisses the dialog and finishes the activity.
     */
    void promptDeletionConfirmation() {
	ArrayList<String> rightText = new ArrayList<String>();
	rightText.add(getResources().getString(R.string.menu_delete));
	ApplestyleDialog dialog = new ApplestyleDialog(this,
		1, null, rightText, null);
	dialog.setOnClickListener(new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface v, int which) {
		deleteNote();
		v.dismiss();
		setFinishCause(FINISHED_BY_DELETION);
		finish();
	    }
	});
	dialog.show();
	dialog.setItemBackground(R.drawable.ezui_menu_btn_red, null);
    }

    /**
     * Only hides the soft keyboard; the app-bar and cancel paths call it before finish().
     */
    void beforeFinish() {
	hideSoftKeyboard();
    }

    @Override
    public Dialog onCreateDialog(int id) {
	AlertDialog dialog = null;
	switch (id) {
	case TOO_MANY_BYTES_DIALOG:
	    AlertDialog.Builder tmbDialog = new AlertDialog.Builder(this);
	    tmbDialog.setTitle(R.string.editor_dialog_too_many_bytes_title);
	    tmbDialog.setMessage(getString(
		    R.string.editor_dialog_too_many_bytes_msg,
		    Integer.valueOf(MAX_BYTES_FOR_NOTE)));
	    dialog = tmbDialog.create();
	    break;
	default:
	    break;
	}

	return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
	switch (id) {
	case TOO_MANY_BYTES_DIALOG:
	    super.onPrepareDialog(id, dialog);
	    AlertDialog tmbDialog = (AlertDialog) dialog;
	    String msg = getString(R.string.editor_dialog_too_many_bytes_msg,
		    Integer.valueOf(MAX_BYTES_FOR_NOTE));
	    String msg2 = "";
	    // The cut warning is added while the state is STATE_EDIT or after a truncation, and the
	    // flag is cleared so it appears once per cut.
	    if (mState == STATE_EDIT
		    || mOriginalTextBeenCut) {
		msg2 = getString(R.string.editor_dialog_too_many_bytes_warning_being_cut);
		mOriginalTextBeenCut = false;
	    }

	    tmbDialog.setMessage(msg + msg2);
	    break;
	default:
	    break;
	}
    }

    void disableInputMethod() {
	hideSoftKeyboard();
    }

    /**
     * Allows up to 2048 characters. Beyond that, text loaded in STATE_EDIT is cut to its first
     * 2048 characters; otherwise the last inserted range is removed, so pasting 10 characters into
     * a note of 2045 removes all 10 rather than 7. In both cases the warning is shown and the
     * keyboard hidden.
     */
    void checkMaxBytesLimitOfNote(Editable s, int last_start, int last_count) {
	// every character is counted as two bytes
	if (s != null && s.length() * 2 > MAX_BYTES_FOR_NOTE) {
	    if (mState == STATE_EDIT) {
		// The delete changes the Editable again, which runs the text watcher once more; the new
		// length is within the limit, so that pass does no cutting.
		s.delete(MAX_BYTES_FOR_NOTE / 2, s.length());
		mOriginalTextBeenCut = true;
	    } else {
		s.delete(last_start, last_start + last_count);
	    }
	    showDialog(TOO_MANY_BYTES_DIALOG);
	    disableInputMethod();
	}

    }

    void setFinishCause(int cause) {
	mFinishCause = cause;
    }

    int getFinishCause() {
	return mFinishCause;
    }
    
    /**
     * Only logs; mOriginalContent is restored in onCreate instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	Log.d(TAG,
		"onRestoreInstanceState(), savedInstanceState = "
			+ (savedInstanceState != null));
	super.onRestoreInstanceState(savedInstanceState);
    }

}
