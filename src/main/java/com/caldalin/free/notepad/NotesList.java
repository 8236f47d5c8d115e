/*
 * Shows the notes from the content provider in a list, newest first, where a sideways swipe on a
 * row reveals a delete button, a search bar narrows the rows to titles starting with typed text,
 * and an app bar shows the note count. Every touch passes through dispatchTouchEvent, which picks
 * one of three handlers from mLastMainAniMode. The handlers share mAniMode, mPositionDown, the
 * down and last points and mActToNextTouchEvent. The scroll listener reads the drag direction
 * recorded for each touch to show or hide the search bar. onResume registers observers and
 * restores the filter, onPause undoes both, and onStop folds any open row.
 */
package com.caldalin.free.notepad;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.caldalin.free.notepad.common.ApplicationBar;
import com.caldalin.free.notepad.common.SearchBarView;
import com.caldalin.free.provider.NotePad;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Locale;

public class NotesList extends ListActivity {
	private static final String TAG = "NotesList";
	private static final String DER = ",";
	// Menu item ids
	public static final int MENU_ITEM_DELETE = Menu.FIRST;
	public static final int MENU_ITEM_INSERT = Menu.FIRST + 1;
	// Column Name
	private static final int COLUMN_INDEX_TITLE = 1;
	// Projection array.
	private static final String[] PROJECTION = new String[] {
		"_id", // 0
		"title", // 1
		"modified" // 2
	};

	/**
	 * Minimum horizontal travel in pixels from the DOWN point before a drag on a folded row starts
	 * unfolding its delete button; e.g. DOWN at x=200 and MOVE at x=165 gives 35, which passes.
	 */
	protected final int OFFSET_HORIZONTAL_AT_LEAST        = 30;
	/**
	 * Largest vertical drift from the DOWN point allowed while a row is folded; past it the
	 * gesture is handed to the list as a scroll. dispatchTouchEventFolding also compares
	 * horizontal travel against this value to start folding.
	 */
	protected final int OFFSET_VERTICAL_AT_LEAST        = 15;

	protected final int AM_FOLDING = 1;              // NotesListItem enter animation mFoldingMode
	protected final int AM_FOLDED = 2;               // NotesListItem none animation mFoldingMode
	protected final int AM_UNFOLDING = 3;            // NotesListItem exit animation mFoldingMode
	protected final int AM_UNFOLDED = 4;             // "delete this now" visible  mFoldingMode

	protected final int ATE_NORMAL                     = 0; // event not eaten, forward super
	protected final int ATE_WAIT_UNTIL_ACTION_UP_EATEN    = 1; // event is eaten, th end action MUST be eaten too.
	protected final int ATE_WAIT_UNTIL_ACTION_UP_NOT_EATEN    = 2; // event is not eaten but it happened after a ACTION_DOWN event which was eaten.

	/**
	 * Last settled fold mode, FOLDED or UNFOLDED; dispatchTouchEvent routes on this value while
	 * mAniMode passes through the FOLDING and UNFOLDING modes.
	 */
	protected int mLastMainAniMode;
	protected int mAniMode;
	/**
	 * An adapter position, not a child index; -1 means no row is tracked, and the MOVE and UP
	 * handling then leaves every row alone.
	 */
	protected int mPositionDown;           // the position when DOWN
	protected int mXDown;                  // the X position when DOWN
	protected int mYDown;                  // the Y position when DOWN
	protected int mXLast;                  // the X position when MOVE
	protected int mYLast;                  // the Y position when MOVE
	protected int mActToNextTouchEvent;    // eat/not_eat action of next onTouch 

	/**
	 * Full width of the delete drawable; the revealed part of the button never grows past this.
	 */
	protected int mDeleteThisDrawableWidth;
	protected int mDynaDeleteThisDrawableWidth;    // auto changed during AM_UNFOLDING/AM_FOLDING, the delete-this-button's width currently.

	/**
	 * Built with a Handler on the thread that creates the activity, so onChange runs there;
	 * registered in onResume and unregistered in onPause.
	 */
	private ContentObserver mProviderContentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			onContentProviderChanged();
		}
	};

	// List item Unfolded 
	protected View ChildViewUnfolded;             // the list item which is unfolded.
	/**
	 * Set by a DOWN handled while a row is unfolded; dispatchTouchEvent hit-tests the delete
	 * button on an UP only when this is set.
	 */
	protected boolean mSessionForFolding;        // only response action_DOWN of a new foldThis action.
	protected NotesListItem_DeleteThis_ClickListener mDeleteThis_onClickInstance;

	/**
	 * Refreshes the app bar's count when the adapter's data changes; registered in onResume and
	 * unregistered in onPause.
	 */
	private DataSetObserver mNotesSetObserverInstance;
	private ApplicationBar mAppBar;

	protected final int FLING_INVALID = 9;
	protected final int FLING_TOWARDS_TOP = 10;
	protected final int FLING_TOWARDS_BOTTOM = 11;
	protected final int FLING_TOWARDS_LEFT = 12;
	protected final int FLING_TOWARDS_RIGHT = 13;
	protected final int FLING_STILL = 14;

	/**
	 * Point of the previous touch event seen by dispatchTouchEvent; -1 until the first event,
	 * which therefore skips the direction update.
	 */
	private int mXLastVGC;
	private int mYLastVGC;
	/**
	 * Direction of the latest touch step, one of the FLING_ values, computed in dispatchTouchEvent
	 * from two consecutive events.
	 */
	private int mMovementVerticalVGC;
	private int mMovementHorizontalVGC; 
	/**
	 * Snapshot of the direction taken when the list starts touch scrolling; the idle handler uses
	 * it to choose the search bar's visibility.
	 */
	private int mLastMovementVerticalVGC;
	private int mLastMovementHorizontalVGC;

	private SearchBarView mSearch;
	protected final int ATIS_CANCEL = 0;
	protected final int ATIS_PICK_NOTE = 1;
	/**
	 * Whether the UP of a gesture in search mode lets a tap through to pick a note; any MOVE
	 * switches it to ATIS_CANCEL until that UP.
	 */
	protected int mActionToInSearch;

	/**
	 * Pixels taken off list-relative y in yRaw2Adjusted before every row lookup and hit test.
	 */
	private final int SIGNALBAR_H = 25;
	/*设置搜索窗口能与否可见*/
	private boolean readyForScrollSearchBar = false;
	/**
	 * True when onScroll ran after the last touch scroll began; the idle handler then applies the
	 * saved scroll position instead of the drag direction.
	 */
	private boolean mEatenByOnScroll = false;

	/**
	 * Last non-empty search text, kept so onResume can restore the filter; null when the search
	 * text is empty.
	 */
	private String mFilterStringLastSession;
	/**
	 * True while the delete button's hide animation runs; dispatchTouchEvent swallows every touch
	 * and the scroll listener leaves the search bar alone meanwhile.
	 */
	private boolean mInDeleteThisAnimation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hide the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		//友盟SDK，自动弹出更新 
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);   
		UmengUpdateAgent.setOnDownloadListener(null);
		// init view
		setContentView(R.layout.noteslist);
		
		// Loads an ad into the banner view from the layout.
		AdView adView = (AdView)findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		
		getListView().setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.notes_list_bg));
		// A transparent cache color hint keeps the list's background drawable visible while the
		// list scrolls.
		getListView().setCacheColorHint(Color.TRANSPARENT);

		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		
		Intent intent = getIntent();
		// Without incoming data the provider's notes URI is used, so every later query, id append
		// and insert intent has a base URI.
		if (intent.getData() == null) {
			intent.setData(NotePad.Notes.CONTENT_URI);
		}

		getListView().setOnCreateContextMenuListener(this);
		getListView().setOnScrollListener(new NotesListItem_ScrollListener());
		getListView().setLongClickable(false);
		// Performs a managed query. The Activity will handle closing and requerying the cursor
		// when needed.
		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION,
				null, null, "modified DESC");

		// Creates the cursor adapter
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				// The context, which is this activity
				R.layout.noteslist_item,
				// a layout in XML for one row in the ListView
				cursor,
				// The cursor containing the query results to display in the ListView
				new String[] { "title", "modified" },
				// A string array defining which columns in the database should be displayed in the ListView
				new int[] { R.id.note_title, R.id.dt }
				// An integer array defining the views in which the data should be displayed
		);
		// Formats the two bound columns itself; returning false for any other column leaves it to
		// the adapter's default binding.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int i) {
				if(cursor.getColumnName(i).equals("title")) {
					String text = cursor.getString(i);
					// Text views get the title; image views read it as a resource id; any other
					// view type throws.
					if (view instanceof TextView) {
						((TextView)view).setText(text);
					} else if (view instanceof ImageView) {
						((ImageView)view).setImageResource(Integer.parseInt(text));
					} else {
						throw new IllegalStateException(view.getClass().getName() + " is not a " +
								" view that can be bounds by this SimpleCursorAdapter");
					}
					return true;
				} else if(cursor.getColumnName(i).equals("modified")) {
					String date ;
					long time = cursor.getLong(i);
					// Notes changed today show only the time, in 12 or 24 hour form as the device
					// is set; older ones show day and month.
					if(DateUtils.isToday(time)) {
						if (!DateFormat.is24HourFormat(getBaseContext())) {
							date = DateFormat.format("hh:mm AA", time).toString();
						} else {
							date = DateFormat.format("kk:mm", time).toString();
						}
					} else {

						Resources resources = getResources(); 
						Configuration config = resources.getConfiguration(); 
						// Chinese locales get numeric day and month, others get the abbreviated
						// month name; when NoteAst.getDateFormat returns 3 the day comes first,
						// e.g. dd/MM instead of MM/dd.
						if( config.locale.getLanguage().equals(Locale.CHINESE.getLanguage()/*"zh"*/)) {
							if (NoteAst.getDateFormat(getBaseContext()) == 3) {
								date = DateFormat.format("dd/MM", time).toString();
							} else {
					            date = DateFormat.format("MM/dd", time).toString();
							}

						} else {
							if (NoteAst.getDateFormat(getBaseContext()) == 3) {
								date = DateFormat.format("dd MMM", time).toString();
							} else {
					            date = DateFormat.format("MMM dd", time).toString();
							}
						}
					}
					// The cast relies on the modified column being bound to the dt view, a
					// TextView.
					TextView textv = (TextView)view;
					textv.setText(date);
					return true;
				}
				return false;
			}
		});
		setListAdapter(adapter);

		// Starts folded with no tracked row, no revealed width and no pending eat rule;
		// resetAniStatus returns to these same values.
		mAniMode = AM_FOLDED;
		mLastMainAniMode =mAniMode; 
		mPositionDown = -1;
		mDeleteThisDrawableWidth = getResources().getDrawable(R.drawable.delete_this).getMinimumWidth();
		mDynaDeleteThisDrawableWidth = 0;
		ChildViewUnfolded = null;
		mActToNextTouchEvent = ATE_NORMAL;
		mSessionForFolding = false;
		mDeleteThis_onClickInstance = new NotesListItem_DeleteThis_ClickListener();

		// -1 marks that no previous touch point exists yet.
		mXLastVGC = -1;
		mYLastVGC = -1;
		mMovementVerticalVGC   = FLING_INVALID;
		mMovementHorizontalVGC = FLING_INVALID;
		mLastMovementVerticalVGC = FLING_INVALID;
		mLastMovementHorizontalVGC = FLING_INVALID;

		mSearch = (SearchBarView)findViewById(R.id.search_bar);
		mSearch.setOnClickListener(new NotesList_SearchBar_ClickListener());
		mSearch.setOnSearchInfoListener(new NotesList_SearchBar_InfoListener());
		// A search gesture starts in pick mode; a MOVE cancels it.
		mActionToInSearch = ATIS_PICK_NOTE;

		mAppBar = (ApplicationBar)findViewById(R.id.applicationbar_viewcontact);
		// The title includes the note count, which comes from a provider query.
		mAppBar.updateState(ApplicationBar.NOTESLIST_NEW_NOTE, getNotesListTitle());   // normal state
		mAppBar.setRightBtnListener(new NotesList_AppBar_ClickListener());
		
		mFilterStringLastSession = null;

		mNotesSetObserverInstance = new NotesSetObserver();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The insert item gets keyboard shortcuts; onOptionsItemSelected answers it with
		// ACTION_INSERT on the list URI.
		menu.add(Menu.NONE, MENU_ITEM_INSERT, 0, R.string.menu_insert)
			 .setShortcut('3', 'a')
			 .setIcon(android.R.drawable.ic_menu_add);

		// Generate any additional actions that can be performed on the
		// overall list. This allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		// Adds entries for activities accepting CATEGORY_ALTERNATIVE on the notes URI; the caller
		// component named here is left out of them.
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, NotesList.class), null, intent, 0, null);

		return true;
	}

	/*
	 * Routes touch events according to the current fold state:
	 * - folded and not searching: dispatchTouchEventUnfolding()
	 * - folded and searching: dispatchTouchEventInSearch(), only inside the list
	 * - unfolded: dispatchTouchEventFolding(), and on ACTION_UP a hit on the
	 *   delete button deletes the note.
	 * Events that are not eaten go to super.dispatchTouchEvent().
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean eaten = false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		Rect rect = new Rect();
		int action = ev.getAction();
		Log.d(TAG,"dispatchTouchEvent() ");
		// Logs only: the raw point and the hit rectangles of the app bar, search bar, list and any
		// unfolded row.
		traceRect((int)ev.getRawX(), (int)ev.getRawY());

		// Swallow all touches while the delete button is animating away.
		if (mInDeleteThisAnimation) {
			Log.d(TAG,"dispatchTouchEvent() mInDeleteThisAnimation is TRUE! return true immediately. ");
			return true;
		}

		// The list's hit rectangle limits search handling to touches over the list; the same Rect
		// is reused below for the delete button test.
		getListView().getHitRect(rect);
		if (mLastMainAniMode == AM_FOLDED) {
			if (!mSearch.isInSearch()) {
				eaten = dispatchTouchEventUnfolding(ev);
			} else {
				// only when 'not let out from search bar area', do the search-seleting job!
				int yAdjusted = yRaw2Adjusted(y,getListView());
				// In search mode only points inside the list rectangle are handled here; others go
				// straight to super.
				if (hitTest(x, yAdjusted, rect)) {
					eaten = dispatchTouchEventInSearch(ev);
				}
			}
		} else if (mLastMainAniMode ==  AM_UNFOLDED ) {
			// While unfolded every event is eaten, so the list sees none of the gesture;
			// dispatchTouchEventFolding only updates state and the button layout.
			eaten = true;
			dispatchTouchEventFolding(ev);
			// An UP that still finds the row unfolded, after a DOWN seen in this mode, closes the
			// row; if the point lands on the delete button the note is deleted first.
			if (action == MotionEvent.ACTION_UP) {
				if (mAniMode == AM_UNFOLDED && mSessionForFolding) {
					Log.d(TAG,"delete_this button hit test begin x="+x+",y="+y);
					if  (ChildViewUnfolded != null ) {
						View delete_this = ChildViewUnfolded.findViewById(R.id.delete_this);

						// Moves the point into the unfolded row's own coordinates, where the
						// button's hit rectangle lives: x minus the list's left then the row's
						// left, y minus the list's top and SIGNALBAR_H then the row's top. E.g.
						// y=400, list top 150, row top 90 gives 400-150-25-90=135.
						int x2 = xRaw2Adjusted(x,getListView());
						int y2 = yRaw2Adjusted(y,getListView());
						x2 = xRaw2Adjusted(x2,ChildViewUnfolded);
						y2 = yRaw2AdjustedExclusive(y2,ChildViewUnfolded);
						delete_this.getHitRect(rect);
						Log.d(TAG,"delete_this button calling hitTest()x2="+x2+",y2="+y2+",rect is"+rect.toString());
						if (hitTest(x2,y2,rect)) {
							// onClick ends with resetAniStatus, which clears ChildViewUnfolded, so
							// after a delete the hide call below finds no row to animate.
							mDeleteThis_onClickInstance.onClick(delete_this);
							// Hides the search bar if that delete left no notes.
							onContentProviderChanged();
						}
					}
					hideDeleteThisButtonByAnimation();
					resetAniStatus();
				}
			}
		}
		// The stable mode and the app bar follow mAniMode only once it settles; during a
		// transition routing keeps the previous stable mode. Each pass through this branch runs a
		// count query through getNotesListTitle.
		if (mAniMode == AM_FOLDED || 
				mAniMode == AM_UNFOLDED ) {
			mLastMainAniMode = mAniMode;
			updateAppBar();
		}

		// Classifies this step against the previous event: y falling from 300 to 280 gives
		// FLING_TOWARDS_TOP, unchanged y gives FLING_STILL. The scroll listener reads the result.
		if(mXLastVGC >=0  && mYLastVGC >=0 ) {
			if (isMovingUp(y, mYLastVGC))
				mMovementVerticalVGC = FLING_TOWARDS_TOP;
			else if (isMovingDown(y, mYLastVGC))
				mMovementVerticalVGC = FLING_TOWARDS_BOTTOM;
			else 
				mMovementVerticalVGC = FLING_STILL;

			if (isMovingLeft(x, mXLastVGC))
				mMovementHorizontalVGC = FLING_TOWARDS_LEFT;
			else if (isMovingRight(x, mXLastVGC))
				mMovementHorizontalVGC = FLING_TOWARDS_RIGHT;
			else
				mMovementHorizontalVGC = FLING_STILL;
		}
		mXLastVGC = x ;
		mYLastVGC = y ; 
		// Events no handler ate go on to normal dispatch, which reaches the list.
		if (eaten == false) {
			return super.dispatchTouchEvent(ev);
		} else {
			return eaten;
		}
	}

	/**
	 * 功能说明：在未删除模式下：
	 * 1.点击可以编辑笔记;
	 * 2.拖动了ListView，自动把编辑状态的标记清除；
	 * 3.在笔记上左滑右滑动，出现删除按钮；
	 * 4.点击删除按钮，删除笔记；
	 */
	public boolean dispatchTouchEventUnfolding(MotionEvent ev)
	{
		boolean eaten = false;
		ListView list = getListView(); /*getListView() = android.R.id.list*/
		int childPosition = 0 ;        // the position for the listview to search
		// pointToPosition gives adapter positions while getChildAt takes an index among visible
		// children, so the touched row view is at mPositionDown - base.
		int base = list.getFirstVisiblePosition()+childPosition;
		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// Only y is moved into list coordinates before pointToPosition; x is used as given.
		y = yRaw2Adjusted(y,list);  /*adjust y, enable me click on the child button*/
		Log.d(TAG,"dispatchTouchEventUnfolding()" +"  x="+x+",y="+y+"," +
				"mAniMode="+mAniMode);

		// An eat rule set by an earlier MOVE covers every event up to the UP, which clears it; the
		// UP itself is eaten or passed on like the rest.
		switch(mActToNextTouchEvent) {
		case ATE_WAIT_UNTIL_ACTION_UP_EATEN :   /* eat this event* */
			eaten = true;
			if (action == MotionEvent.ACTION_UP) {
				mActToNextTouchEvent = ATE_NORMAL;
			}
			return eaten;
		case ATE_WAIT_UNTIL_ACTION_UP_NOT_EATEN :  /* not eat this event, forward it to super directly!*/
			eaten = false;
			if (action == MotionEvent.ACTION_UP ) {
				mActToNextTouchEvent = ATE_NORMAL;
			}
			return eaten;
		case ATE_NORMAL :
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A DOWN on no row leaves the tracked row as it was; DOWN is never eaten here, so
				// the list always receives it.
				childPosition = list.pointToPosition(x, y);
				if (childPosition < 0) {
					Log.e(TAG,"dispatchTouchEventUnfolding() MotionEvent.ACTION_DOWN, " +
							"motionPosition < 0 !");
					break;
				} else {
					mXDown = x;
					mYDown = y;
					mPositionDown = childPosition;
				}
				Log.d(TAG,"dispatchTouchEventUnfolding() MotionEvent.ACTION_DOWN, " +
						"mXDown=" + mXDown +",mYDown="+mYDown+
						",mPositionDown="+ mPositionDown);
				break;
			case MotionEvent.ACTION_MOVE: 
				if (mPositionDown < 0) {
				} else {
					childPosition = list.pointToPosition(x, y);
					// Only a MOVE still over the DOWN row can start or continue the swipe; leaving
					// the row ends it in the else branch.
					if (childPosition == mPositionDown) { 
						/*把多行列表移动模拟为单行列表的左右滑动*/
						if (mAniMode == AM_FOLDED) { 
							// Vertical drift past the limit drops the row and passes the rest of
							// the gesture to the list for scrolling; smaller drift is eaten. E.g.
							// DOWN at (200,100), MOVE at (165,105): dy=5 is eaten and dx=-35
							// passes the horizontal test, so unfolding starts.
							if (Math.abs(off(y, mYDown)) > OFFSET_VERTICAL_AT_LEAST) { 
								mPositionDown = -1; 
								mActToNextTouchEvent = ATE_WAIT_UNTIL_ACTION_UP_NOT_EATEN; 
							} else {
								eaten = true;
							}
							if (Math.abs(off(x, mXDown)) > OFFSET_HORIZONTAL_AT_LEAST) {
								if (isMovingLeft(x, mXDown) || isMovingRight(x, mXDown)) { 
									mAniMode = AM_UNFOLDING;
									eaten = true;
								} 
							}
						} else if (mAniMode == AM_UNFOLDING || mAniMode == AM_FOLDING ) {
							// Any further MOVE on the row during a transition continues as
							// unfolding, even one that was folding.
							eaten = true;
							mAniMode = AM_UNFOLDING;
						} else if (mAniMode == AM_UNFOLDED) {
							eaten = true;
							Log.e(TAG,"dispatchTouchEventUnfolding() MotionEvent.ACTION_MOVE, " +
									"mAniMode is AM_UNFOLDED ! IMPOSSIBLE ");
							if (Math.abs(off(x, mXDown)) > OFFSET_HORIZONTAL_AT_LEAST) {   
								if (isMovingRight(x, mXDown)) { //  已经展开显示“删除此条”，右滑先隐藏这个按钮

									mAniMode = AM_FOLDING;
									//    wait for further move event to finished the folding animation.
								}
							}
						}
					} else {
						// Leaving the row: a folded gesture goes to the list. A transition is
						// finished as if the finger lifted: the mode settles, the local action
						// becomes UP so the layout step below completes the button, and everything
						// up to the real UP is eaten.
						if (mAniMode == AM_FOLDED) { 
							mPositionDown = -1; 
							mActToNextTouchEvent = ATE_WAIT_UNTIL_ACTION_UP_NOT_EATEN;
						} else if (mAniMode == AM_UNFOLDING ) {
							action = MotionEvent.ACTION_UP;
							eaten = true;
							mAniMode = AM_UNFOLDED;
							mActToNextTouchEvent = ATE_WAIT_UNTIL_ACTION_UP_EATEN;
						} else if (mAniMode == AM_FOLDING) {
							eaten = true;
							mAniMode = AM_FOLDED;
							mActToNextTouchEvent = ATE_WAIT_UNTIL_ACTION_UP_EATEN;
							action = MotionEvent.ACTION_UP;
						} else if (mAniMode == AM_UNFOLDED) {
							Log.e(TAG,"dispatchTouchEventUnfolding() MotionEvent.ACTION_MOVE, " +
									"mAniMode is AM_UNFOLDED ! IMPOSSIBLE ");
						}
					}
				}
				Log.d(TAG,"dispatchTouchEventUnfolding() MotionEvent.ACTION_MOVE, " + 
						"mAniMode=" + mAniMode + ",motionPosition=" + childPosition);
				break;
			case MotionEvent.ACTION_UP:
				Log.d(TAG,"dispatchTouchEventUnfolding() MotionEvent.ACTION_UP," +
						" mAniMode=" + mAniMode + "," );
				// A tap that started no transition returns uneaten with the row released, so the
				// list gets the UP and fires onListItemClick.
				if (mPositionDown < 0) {
					// do nothing
				} else {
					childPosition = list.pointToPosition(x, y);
					if (childPosition != mPositionDown) {
					} else {
						if (mAniMode == AM_FOLDED) { 
							mPositionDown = -1;
							return eaten;
						} else if (mAniMode == AM_UNFOLDING) {
							// An UP on the row settles a transition into its end mode and is
							// eaten.
							mAniMode = AM_UNFOLDED;
							eaten = true;
						} else if (mAniMode == AM_FOLDING){
							mAniMode = AM_FOLDED;
							eaten = true;
						}
					}
				}
				break;
			default:
				break;
			}
			break;
		}

		// Update the delete button of the touched item only on MOVE or UP.
		if (mPositionDown >= 0 && list.getChildAt(mPositionDown - base) != null
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) ) {
			// Each MOVE during a transition shows the button and changes its revealed width by the
			// horizontal distance from the previous event, whatever its direction.
			if (mAniMode == AM_FOLDING || mAniMode == AM_UNFOLDING ) {
				ImageView unfold_view = (ImageView)list.getChildAt(mPositionDown - base).findViewById(R.id.unfold);
				unfold_view.setVisibility(View.INVISIBLE);
				View delete_this = list.getChildAt(mPositionDown - base).findViewById(R.id.delete_this);
				delete_this.setVisibility(View.VISIBLE);
				int off = 0;
				if (mAniMode == AM_FOLDING ) {
					off = Math.abs(mXLast - x); 
				} else {
					off = Math.abs(mXLast - x); 
				}
				off /= 1;
				Log.d(TAG,"dispatchTouchEventUnfolding()" + "  off="+off+",");
				// Unfolding widens the button from its right edge, capped at full width. E.g. full
				// width 120, revealed 40, x moving from 170 to 150: 20+40 gives 60, so the left
				// edge goes 60 pixels left of the right edge.
				if (mAniMode == AM_UNFOLDING ) {
					off += mDynaDeleteThisDrawableWidth;
					if (off > mDeleteThisDrawableWidth) { 
						off = mDeleteThisDrawableWidth;
					}
					Log.d(TAG,"dispatchTouchEventUnfolding()"+"  off (AM_UNFOLDING)="+off+",");
					delete_this.layout(delete_this.getRight() - off, delete_this.getTop(), delete_this.getRight(), delete_this.getBottom()); 
					mDynaDeleteThisDrawableWidth = off;
				} else if (mAniMode == AM_FOLDING) {
					// Folding narrows the button, clamped to 0..full width; e.g. revealed 60 and a
					// 25 pixel step leaves 35.
					off = mDynaDeleteThisDrawableWidth - off;
					if(off < 0) { 
						off = 0;
					} else if (off > mDeleteThisDrawableWidth) { 
						off = mDeleteThisDrawableWidth;
					}
					delete_this.layout(delete_this.getRight() - off, delete_this.getTop(), delete_this.getRight(), delete_this.getBottom()); 
					mDynaDeleteThisDrawableWidth = off;
				}
			} else if (mAniMode == AM_FOLDED && action == MotionEvent.ACTION_UP) {
				// Settling folded restores the row's unfold icon, hides the button and clears all
				// swipe state.
				ImageView unfold_view = (ImageView)list.getChildAt(mPositionDown - base).findViewById(R.id.unfold);
				unfold_view.setVisibility(View.VISIBLE);

				ImageView delete_this = (ImageView)list.getChildAt(mPositionDown - base).findViewById(R.id.delete_this);
				delete_this.setVisibility(View.INVISIBLE); 
				resetAniStatus();
				Log.d(TAG,"dispatchTouchEventUnfolding() "+" mAniMode turned to AM_FOLDED,");
			} else if (mAniMode == AM_UNFOLDED && action == MotionEvent.ACTION_UP) {
				// Settling unfolded shows the full button, attaches the delete listener and
				// remembers the row; dispatchTouchEvent then makes UNFOLDED the stable mode, so
				// later gestures go to dispatchTouchEventFolding.
				View delete_this = list.getChildAt(mPositionDown - base).findViewById(R.id.delete_this);     
				delete_this.setVisibility(View.VISIBLE); 
				delete_this.setOnClickListener(mDeleteThis_onClickInstance);
				delete_this.layout(
						delete_this.getRight() - mDeleteThisDrawableWidth ,
						delete_this.getTop(),
						delete_this.getRight(),
						delete_this.getBottom());
				ChildViewUnfolded = list.getChildAt(mPositionDown - base);
				mDynaDeleteThisDrawableWidth = mDeleteThisDrawableWidth;
				Log.d(TAG,"dispatchTouchEventUnfolding() "+" mAniMode turned to AM_UNFOLDED," );
			}
		}

		// Kept as the previous point for the next event's width step.
		mXLast = x;   // saved for moving action get distance 
		mYLast = y;   // saved for moving action get distance
		return eaten;
	}

	/**
	 * Tracks a gesture made while a row is unfolded. It looks up no row by position and keeps
	 * acting on mPositionDown from the unfolding gesture; dispatchTouchEvent eats the event
	 * whatever this returns.
	 */
	public boolean dispatchTouchEventFolding(MotionEvent ev)
	{
		boolean eaten = false;
		ListView list = getListView();
		int childPosition = 0 ;        // the position for the listview to search
		int base = list.getFirstVisiblePosition()+childPosition;
		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		y = yRaw2Adjusted(y,list);
		Log.d(TAG,"dispatchTouchEventFolding()  " 
				+ "x="+x+",y="+y+","
				+"mAniMode=" + mAniMode );

		switch(mActToNextTouchEvent) {
		case ATE_WAIT_UNTIL_ACTION_UP_EATEN :   /* eat this event* */
			eaten = true;
			if (action == MotionEvent.ACTION_UP) {
				mActToNextTouchEvent = ATE_NORMAL;
			}
			return eaten;
		case ATE_WAIT_UNTIL_ACTION_UP_NOT_EATEN :  /* not eat this event, forward it to super directly!*/
			eaten = false;
			if (action == MotionEvent.ACTION_UP ) {
				mActToNextTouchEvent = ATE_NORMAL;
			}
			return eaten;
		case ATE_NORMAL :
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The DOWN reuses the unfolded row and marks the session, so the matching UP is
				// hit-tested against the delete button.
				childPosition = mPositionDown;
				if (childPosition < 0) {
					Log.e(TAG,"dispatchTouchEventFolding() MotionEvent.ACTION_DOWN, " +
							"motionPosition < 0 !");
				} else {
					mXDown = x;
					mYDown = y;
					mPositionDown = childPosition;
					Log.d(TAG,"dispatchTouchEventFolding() MotionEvent.ACTION_DOWN, " +
							"mXDown=" + mXDown +",mYDown="+mYDown);
				}
				mSessionForFolding = true;
				break;
			case MotionEvent.ACTION_MOVE: 
				childPosition = mPositionDown;
				if (childPosition < 0) {
				} else {
					childPosition = mPositionDown;
					if (childPosition != mPositionDown) {   
						// the move left the touched item: fold it back
						mAniMode = AM_FOLDED;
						eaten = true;
						mActToNextTouchEvent = ATE_WAIT_UNTIL_ACTION_UP_EATEN;
						action = MotionEvent.ACTION_UP;
					} else {
						/*把多行列表移动模拟为单行列表的左右滑动*/
						if (mAniMode != AM_FOLDED) { 

							// A transition in progress continues as folding.
							if (mAniMode == AM_UNFOLDING) {    
								mAniMode = AM_FOLDING;
							} else if (mAniMode == AM_FOLDING ) {    
								mAniMode = AM_FOLDING;
							} else if (mAniMode == AM_UNFOLDED ) {     
								// Horizontal travel past OFFSET_VERTICAL_AT_LEAST from the DOWN
								// point starts folding; smaller moves change nothing, so a tap on
								// the button still ends as an UP in UNFOLDED mode.
								if (Math.abs(off(x, mXDown)) > OFFSET_VERTICAL_AT_LEAST) {
									mAniMode = AM_FOLDING;
								} else {
									//     do nothing, not intercept this MOVE event.Let 'btn' have chance to take this event.  
								}
							}
						}
					}
				}
				Log.d(TAG,"dispatchTouchEventFolding() " +
						"MotionEvent.ACTION_MOVE, " + "mAniMode=" + mAniMode + ",");
				break;
			case MotionEvent.ACTION_UP:
				Log.d(TAG,"dispatchTouchEventFolding() " +
						"MotionEvent.ACTION_UP, " + "mAniMode=" + mAniMode + "," );
				if (mPositionDown < 0) {
					// do nothing
				} else {
					childPosition = mPositionDown;
					if (childPosition != mPositionDown) {
					} else {
						// An UP still unfolded returns at once, skipping the layout step;
						// dispatchTouchEvent then runs the delete button hit test and closes the
						// row.
						if (mAniMode == AM_UNFOLDED) {
							eaten = true;
							return eaten;
							// do nothing - just let it be.
						} else if (mAniMode == AM_FOLDING){
							// Folding that reaches the UP settles folded; the layout step below
							// then restores the row and resets the state.
							mAniMode = AM_FOLDED;
							eaten = true;
						} else if (mAniMode == AM_UNFOLDING) { 
							Log.e(TAG,"dispatchTouchEventFolding() MotionEvent.ACTION_UP, mAniMode="+mAniMode+",this is error, impossible");
						}
					}
				}
				break;
			default:
				break;
			}
			break;
		}

		// Update the delete button of the touched item only on MOVE or UP.
		if (mPositionDown >= 0 && list.getChildAt(mPositionDown - base) != null
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) ) {
			// Same width stepping as in dispatchTouchEventUnfolding: folding takes the step off
			// the revealed width, clamped to 0..full width.
			if (mAniMode == AM_FOLDING || mAniMode == AM_UNFOLDING ) {
				ImageView unfold_view = (ImageView)list.getChildAt(mPositionDown - base).findViewById(R.id.unfold);
				unfold_view.setVisibility(View.INVISIBLE);
				View delete_this = list.getChildAt(mPositionDown - base).findViewById(R.id.delete_this);
				delete_this.setVisibility(View.VISIBLE);
				int off = 0;
				if (mAniMode == AM_FOLDING ) {
					off = Math.abs(mXLast - x); 
				} else {
					off = Math.abs(mXLast - x); 
				}
				off /= 1;
				Log.d(TAG,"dispatchTouchEventFolding()" + "  off="+off+",");
				if (mAniMode == AM_UNFOLDING ) {
					off += mDynaDeleteThisDrawableWidth;
					if (off > mDeleteThisDrawableWidth) { 
						off = mDeleteThisDrawableWidth;
					}
					Log.d(TAG,"dispatchTouchEventFolding()"+"  off (AM_UNFOLDING)="+off+",");
					delete_this.layout(delete_this.getRight() - off, delete_this.getTop(), 
							delete_this.getRight(), delete_this.getBottom()); 
					mDynaDeleteThisDrawableWidth = off;
				} else if (mAniMode == AM_FOLDING) {
					off = mDynaDeleteThisDrawableWidth - off;
					if(off < 0) { 
						off = 0;
					} else if (off > mDeleteThisDrawableWidth) { 
						off = mDeleteThisDrawableWidth;
					}
					delete_this.layout(delete_this.getRight() - off, delete_this.getTop(), 
							delete_this.getRight(), delete_this.getBottom()); 
					mDynaDeleteThisDrawableWidth = off;
				}

			} else if (mAniMode == AM_FOLDED && action == MotionEvent.ACTION_UP) {
				// Settling folded restores the icon, hides the button and resets all swipe state,
				// so the next gesture is routed to dispatchTouchEventUnfolding.
				ImageView unfold_view = (ImageView)list.getChildAt(mPositionDown - base).findViewById(R.id.unfold);
				unfold_view.setVisibility(View.VISIBLE);
				View delete_this = list.getChildAt(mPositionDown - base).findViewById(R.id.delete_this);
				delete_this.setVisibility(View.INVISIBLE); 
				resetAniStatus();
				Log.d(TAG,"dispatchTouchEventFolding() "+" mAniMode turned to AM_FOLDED,");
			} else if (mAniMode == AM_UNFOLDED && action == MotionEvent.ACTION_UP) {
				// Lays the button out at full width and releases the tracked row.
				View delete_this = list.getChildAt(mPositionDown - base).findViewById(R.id.delete_this);
				delete_this.setVisibility(View.VISIBLE); 
				delete_this.layout(
						delete_this.getRight() - mDeleteThisDrawableWidth ,
						delete_this.getTop(),
						delete_this.getRight(),
						delete_this.getBottom());
				mPositionDown = -1;
				mDynaDeleteThisDrawableWidth = mDeleteThisDrawableWidth;
				Log.e(TAG,"dispatchTouchEventFolding()"+" " +
						" mAniMode turned to AM_UNFOLDED! ERROR ,");
			}
		}

		mXLast = x;
		mYLast = y;
		return eaten;
	}

	/***
	 * 处理在搜索进入后，对列表的触摸事件：
	 * 点击一条笔记时退出搜索并让点击继续传递；
	 * 有移动时退出搜索并吃掉该事件。
	 * */
	public boolean dispatchTouchEventInSearch(MotionEvent ev)
	{
		boolean eaten = false;
		int positionOffset = 0; /* not compensate end position, start = first visible. */
		ListView list = getListView(); /*getListView() = android.R.id.list*/
		int childPosition = 0;
		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		y = yRaw2Adjusted(y,list);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Records the row under the DOWN; the DOWN itself is never eaten, so the list receives
			// it.
			childPosition = list.pointToPosition(x, y);
			if (childPosition >= 0) {
				mPositionDown = childPosition - positionOffset;
			} else {
				Log.e(TAG,"dispatchTouchEventInSearch() MotionEvent.ACTION_DOWN, " +
						"motionPosition < 0 !");
				break;
			}
			Log.d(TAG,"dispatchTouchEventInSearch() MotionEvent.ACTION_DOWN, " +
					"mPositionDown="+ mPositionDown);

			break;
		case MotionEvent.ACTION_MOVE: 
			Log.d(TAG,"dispatchTouchEventInSearch() MotionEvent.ACTION_MOVE came.");
			mActionToInSearch = ATIS_CANCEL;    // any move event cancel it.
			// Moves are eaten, so the list does not scroll while searching.
			eaten = true;
			break;
		case MotionEvent.ACTION_UP:
			Log.d(TAG,"dispatchTouchEventInSearch() MotionEvent.ACTION_UP");
			// Every UP leaves search mode. Only a DOWN on a row with no MOVE after it lets the UP
			// through, so the list completes the tap and opens that note; otherwise the UP is
			// eaten.
			if (mPositionDown < 0 || mActionToInSearch != ATIS_PICK_NOTE) {
				eaten = true;
				mSearch.cancelSearch(false);
			} else {
				eaten = false;
				mSearch.cancelSearch(false);
			}
			// Resets for the next gesture, which starts in pick mode again.
			mPositionDown = -1;
			mActionToInSearch = ATIS_PICK_NOTE;
			break;
		default:
			break;
		}
		return eaten;
	}

	/**
	 * Signed change from old to new; negative means left or up in screen coordinates. The four
	 * direction tests compare it with zero, so equal values count as no direction.
	 */
	protected int off(int newv, int oldv) {
		return (newv - oldv);
	}
	protected boolean isMovingLeft(int newx, int oldx) {
		if (off(newx, oldx) < 0 ) return true;
		return false;
	}
	
	protected boolean isMovingRight(int newx, int oldx) {
		if (off(newx, oldx) > 0 ) return true;
		return false;
	}

	protected boolean isMovingUp(int newy, int oldy)    {
		if (off(newy, oldy) < 0 ) return true;
		return false;
	}
	protected boolean isMovingDown(int newy, int oldy)  {
		if (off(newy, oldy) > 0 ) return true;
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// With notes present, offers other activities' alternative actions on the selected note's
		// URI and gives an edit action the 1/e shortcut; with none, the alternative group is
		// removed.
		boolean haveItems = getListAdapter().getCount() > 0;   /* the number of list items */

		if (haveItems) {
			// Add the alternative actions for the selected note, with ACTION_EDIT as a specific item.
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), getSelectedItemId());

			Intent[] specifics = new Intent[1];
			specifics[0] = new Intent(Intent.ACTION_EDIT, uri);

			MenuItem[] items = new MenuItem[1];

			Intent intent = new Intent(null, uri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
	                null, specifics, intent, 0, items);

			// Give the edit item a shortcut if it was added.
			if (items[0] != null) 
				items[0].setShortcut('1', 'e');
		} else {
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
		// Handle item selection
		switch (item.getItemId()) {
		case MENU_ITEM_INSERT:
			// Launch activity to insert a new item
			startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
			bRet = true;
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The context menu holds a single delete item; onContextItemSelected acts on it with the
		// id carried by the menu info.
		menu.add(Menu.NONE, MENU_ITEM_DELETE, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		boolean bRet = false;
		// A menu info of another type is logged and the item reported as not handled.
		try {
			// Gets the extra info from the menu item. The menu item for the note
			// carries the ID and position of the note in the list.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			// The menu item's contextMenuInfo field isn't AdapterView.AdapterContextMenuInfo
			Log.e(TAG, "bad menuInfo", e);
			return bRet;
		}
		// Performs the appropriate action based on the user's menu selection.
		switch (item.getItemId()) {
		case MENU_ITEM_DELETE: {

			// Deletes the note from the provider by passing in a URI in note ID format. 
			Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
			// Deletes the single note whose id the menu info carries.
			getContentResolver().delete(noteUri, null, null);
			bRet = true;
			break;
		}
		}
		return bRet;
	}

	/**
	 * For PICK or GET_CONTENT the chosen note's URI becomes the result; for any other action the
	 * note opens for editing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Constructs a new URI from the incoming URI and the row ID
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);

		// Gets the action from the incoming Intent
		String action = getIntent().getAction();

		// Handles requests for note data
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			// Sets the result to the URI to send back to the incoming Intent. 
			setResult(RESULT_OK, new Intent().setData(uri));
		} else {
			// Sends out an Intent to start an Editor
			startActivity(new Intent(Intent.ACTION_EDIT, uri));
		}
	}
	
	/**
	 * Counts every row at the list URI with no filter, so the title counts all notes even while a
	 * search narrows the list.
	 */
	public long getNotesTotalAmount() {
		Cursor cursor = getContentResolver().query(getIntent().getData(), PROJECTION,
				null, null, "modified DESC");
		// The cursor is closed right after counting. It is a fresh query that the activity does not
		// manage, so this does not touch the adapter's cursor.
		long c = cursor.getCount();
		cursor.close();
		return c;
	}
	
	/**
	 * Formats the count into the title string resource; each call runs a new query.
	 */
	protected String getNotesListTitle() { 
		return getString(R.string.notes_list_title, getNotesTotalAmount() );
	}

	@Override
	protected void onStart() {
		Log.d(TAG,"onStart()");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Log.d(TAG,"onRestart()");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.d(TAG,"onResume()");
		// Registered here and unregistered in onPause; the pairing matters because an observable
		// rejects the same observer registered twice.
		getListAdapter().registerDataSetObserver(mNotesSetObserverInstance);
		updateAppBar();
		// A new right-button listener is set on each resume.
		mAppBar.setRightBtnListener(new NotesList_AppBar_ClickListener());
		
		// restore the filter of the last session
		if (mFilterStringLastSession!=null && mFilterStringLastSession.length()>0) {
			// A saved filter is reapplied only while notes exist; with an empty provider it is
			// dropped and the query is rerun with a null keyword, which means no where clause.
			if (getCurrentNoteEntryCount()==0) {
				mFilterStringLastSession = null;
				filterNotesByTitleKeyWord(mFilterStringLastSession);
			} else {
				mSearch.restoreSearch(mFilterStringLastSession);
			}
		}
		super.onResume();
		
		// 友盟Session统计
		MobclickAgent.onResume(this);
		// The provider observer is registered only while resumed, so the empty check runs now to
		// cover changes made while paused.
		registerProviderContentObserver();
		onContentProviderChanged();
		
	}

	@Override
	protected void onPause() {
		// Search mode is left before pausing; onResume can bring it back from
		// mFilterStringLastSession.
		Log.d(TAG,"onPause()");
		
		//cancel search panel
		mSearch.cancelSearch(false);
		super.onPause();
		
		//用于统计当前屏幕的停留时间
		MobclickAgent.onPause(this);
		//清除监听
		unregisterProviderContentObserver();
		
		getListAdapter().unregisterDataSetObserver(mNotesSetObserverInstance);
	}

	@Override
	protected void onStop() {
		Log.d(TAG,"onStop()");
		super.onStop();
		// Closes any unfolded row when the activity stops being visible, so it comes back folded.
		hideDeleteThisButtonByAnimation();
		resetAniStatus();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG,"onDestroy()");
		super.onDestroy();
	}

	/**
	 * Keeps the app bar's count in step with the adapter's data.
	 */
	private class NotesSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			updateAppBar();
		}

		@Override
		public void onInvalidated() {

		}

	}

	// Support Class
	void resetAniStatus(){
		// Returns every swipe field to the folded state and forgets the unfolded row. Callers run
		// hideDeleteThisButtonByAnimation first, because it needs ChildViewUnfolded, which this
		// clears.
		mAniMode = AM_FOLDED;
		mLastMainAniMode =mAniMode; 
		mPositionDown = -1;
		mDeleteThisDrawableWidth = getResources().getDrawable(R.drawable.delete_this).getMinimumWidth();
		mDynaDeleteThisDrawableWidth = 0;
		ChildViewUnfolded = null;
		mActToNextTouchEvent = ATE_NORMAL;
		mSessionForFolding = false;
	}

	/**
	 * Builds a clause matching titles that start with kw; quotes are doubled, so ab'c gives title
	 * LIKE 'ab''c%'. A null kw gives null, which queries all notes.
	 */
	String getDBFilterWhereClause(String kw) {
		// Titles starting with the keyword; single quotes are escaped.
		String kw2;
		String selectionWhere = null;

		if (kw != null) {
			kw2 = kw.replace("'", "''");
			selectionWhere = "title"+" LIKE '"+kw2+"%'";     
		}

		return selectionWhere;
	}

	/**
	 * Called from the search text listener and from onResume; the new cursor keeps the
	 * newest-first order of the first query.
	 */
	void filterNotesByTitleKeyWord(String kw) {
		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION,
				getDBFilterWhereClause(kw), null, "modified DESC");
		// The adapter set in onCreate is a SimpleCursorAdapter, so this cast holds. changeCursor
		// swaps in the filtered cursor and closes the old one, which the activity stops managing first.
		SimpleCursorAdapter sca = (SimpleCursorAdapter) getListAdapter();
		if (sca != null) {
			stopManagingCursor(sca.getCursor());
			sca.changeCursor(cursor);
		}
	}

	/**
	 * A null rectangle never hits; Rect.contains treats the right and bottom edges as outside.
	 */
	boolean hitTest(int x,int y,Rect r) {     
		if (r == null)
			return false;
		else 
			return r.contains(x, y);
	}

	/**
	 * Runs only when a row is unfolded. The button turns invisible and the unfold icon returns at
	 * once, then a 400 ms linear slide right by the button width plus the right margin runs on it;
	 * with fill-after off the view ends at its laid-out place.
	 */
	void hideDeleteThisButtonByAnimation() {
		if (ChildViewUnfolded!=null) {
			
			Interpolator lineInterpolator = new LinearInterpolator(); 
			
			int unfold_btn_right_margin = (int) this.getResources().getDimension(R.dimen.unfold_btn_right_margin);
			
			TranslateAnimation animation = new TranslateAnimation(
										0f, mDeleteThisDrawableWidth+unfold_btn_right_margin,
										0f, 0f);
			animation.setInterpolator(lineInterpolator);
			animation.setDuration(400); 
			animation.setFillAfter(false);
			
			// The flag set here makes dispatchTouchEvent swallow touches until the slide ends.
			animation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					Log.d(TAG,"hideDeleteThisButtonByAnimation().animation.onAnimationStart() called .");
					mInDeleteThisAnimation = true;
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Log.d(TAG,"hideDeleteThisButtonByAnimation().animation.onAnimationEnd() called .");
					mInDeleteThisAnimation = false;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
			});
			
			// Any running animation on the button is cleared before the new one starts.
			ChildViewUnfolded.findViewById(R.id.delete_this).clearAnimation();
			ChildViewUnfolded.findViewById(R.id.delete_this).setVisibility(View.INVISIBLE);
			ChildViewUnfolded.findViewById(R.id.unfold).setVisibility(View.VISIBLE);
			ChildViewUnfolded.findViewById(R.id.delete_this).startAnimation(animation); 
		}
	}

	/***********  Class NotesListItem_DeleteThis_ClickListener *****************/

	public class NotesListItem_DeleteThis_ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.d(TAG,"NotesListItem_DeleteThis_ClickListener.onClick()"
					+"  called,");
			// Deletes the note of the remembered row, found by the row's current list position,
			// then restores the row's icons.
			if (ChildViewUnfolded!=null) {
				int position = getListView().getPositionForView(ChildViewUnfolded);
				// A row view no longer in the list gives a negative position and nothing is
				// deleted, but the row is still restored and the state reset.
				if (position >= 0 ) {
					long dRowId = getListAdapter().getItemId(position);
					Uri uri = ContentUris.withAppendedId(getIntent().getData(), dRowId);
					getContentResolver().delete(uri, null, null);
				}

				ListView list = getListView();
				ImageView unfolded = (ImageView) ChildViewUnfolded.findViewById(R.id.unfold);
				unfolded.setVisibility(View.VISIBLE);
				View delete_this = ChildViewUnfolded.findViewById(R.id.delete_this);     
				delete_this.setVisibility(View.INVISIBLE); 

				// Send a synthetic DOWN/UP pair at the bottom right corner to the list.
				int r = list.getRootView().getRight();
				int b = list.getRootView().getBottom();
				// These go straight to the list's dispatchTouchEvent, not through the activity's
				// handler; the UP is stamped one millisecond after the DOWN.
				list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, r, b, 0));
				list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis()+1, SystemClock.uptimeMillis()+1, MotionEvent.ACTION_UP, r, b, 0));
				resetAniStatus();
			}
		}

	}
	/***********  Class NotesList_AppBar_ClickListener *****************/
	public class NotesList_AppBar_ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.application_bar_rightButton:
				Log.d(TAG,"NotesList_AppBar_ClickListener() - onClick() mAniMode="+mAniMode+",");
				// The right button adds a note when folded and closes the revealed delete button
				// when unfolded; during a transition it does nothing.
				if (mAniMode == AM_FOLDED) {
					startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
				} else if (mAniMode == AM_UNFOLDED) {
					hideDeleteThisButtonByAnimation();
					resetAniStatus();
					updateAppBar();
				}
				break;
			}
		}
	}
	/***********  Class NotesList_SearchBar_ClickListener ****************/
	public class NotesList_SearchBar_ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(TAG,"NotesList_SearchBar_ClickListener() - onClick() mAniMode="+ mAniMode+",");
			// While a row is unfolded or changing, a tap on the search bar closes the row instead
			// of opening search.
			if (mAniMode == AM_FOLDED) {
				mSearch.enterSearch();
			} else {
				hideDeleteThisButtonByAnimation();
				resetAniStatus();
				updateAppBar();
			}
		}
	}
	/***********  Class NotesListItem_ScrollListener *****************/
	/**
	 * Shows or hides the search bar as the list is scrolled.
	 */
	public class NotesListItem_ScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Last values passed to onScroll, replayed when scrolling goes idle; -1 until the first
		 * call.
		 */
		private int last_firstVisibleItem = -1;
		private int last_visibleItemCount = -1;
		private int last_totalItemCount = -1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState)
			{
			case SCROLL_STATE_IDLE:
				Log.d(TAG,"NotesListItem_ScrollListener.onScrollStateChanged()" +
						"  SCROLL_STATE_IDLE");
				// If onScroll ran since the touch scroll began, the position rule in
				// onScrollInternal decides; otherwise, with notes present, the frozen drag
				// direction does: up hides the bar, down shows it.
				if (mEatenByOnScroll == false){

					/*设置搜索窗口的可见性*/
					if (mSearch != null && mAniMode == AM_FOLDED && readyForScrollSearchBar && !mInDeleteThisAnimation)
					{
						Log.d(TAG,"NotesListItem_ScrollListener.onScrollStateChanged()"
								+"  SCROLL_STATE_IDLE -> try to set ... ");
						if (getCurrentNoteEntryCount() > 0) {

							/*按最后一次拖动的方向：上滑隐藏搜索窗口，下滑显示搜索窗口。*/
							if(mLastMovementVerticalVGC == FLING_TOWARDS_TOP)
							{
								mSearch.setVisibility(View.GONE);
								Log.d(TAG,"NotesListItem_ScrollListener.onScrollStateChanged()" +
										"  SCROLL_STATE_IDLE -> View.GONE");
							}
							else if(mLastMovementVerticalVGC == FLING_TOWARDS_BOTTOM)
							{
								mSearch.setVisibility(View.VISIBLE);
								Log.d(TAG,"NotesListItem_ScrollListener.onScrollStateChanged()" +
										"  SCROLL_STATE_IDLE -> View.VISIBLE");
							}
						}
					}
				} else {
					// apply the values saved by the last onScroll() call.
					onScrollInternal(null, last_firstVisibleItem,last_visibleItemCount,last_totalItemCount);
				}
				break;
			case SCROLL_STATE_FLING:
				Log.d(TAG,"NotesListItem_ScrollListener.onScrollStateChanged()" +
						"  SCROLL_STATE_FLING");
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				// Scroll-driven changes to the search bar start only after the first touch scroll;
				// the drag direction at this moment is frozen for the idle handler.
				readyForScrollSearchBar = true;
				Log.d(TAG,"NotesListItem_ScrollListener.onScrollStateChanged()" +
						"  SCROLL_STATE_TOUCH_SCROLL");
				mLastMovementVerticalVGC = mMovementVerticalVGC;
				mLastMovementHorizontalVGC = mMovementHorizontalVGC;
				mEatenByOnScroll = false;
				break;
			}
		}

		/**
		 * Saves the scroll position for the next SCROLL_STATE_IDLE.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.d(TAG,"NotesListItem_ScrollListener.onScroll()" +
					"  firstVisibleItem = " + firstVisibleItem + 
					",lastVisibleItem = " + (firstVisibleItem + visibleItemCount) + 
					",totalItemCount = " + totalItemCount);
			 
			last_firstVisibleItem = firstVisibleItem;
			last_visibleItemCount = visibleItemCount;
			last_totalItemCount = totalItemCount;
			// Tells the idle handler a saved position exists; cleared at the next touch scroll.
			mEatenByOnScroll = true;

		}

		/**
		 * Acts only when folded, not animating, and with visible rows. If rows overflow the screen
		 * the bar shows only at the very top: index 0 first with its top at or below the list top.
		 * E.g. 20 rows, 8 visible, first 0, top -12 hides it. If all rows fit, the current drag
		 * direction decides.
		 */
		private void onScrollInternal(AbsListView view, int firstVisibleItem,
				int visibleItemCount,int totalItemCount)
		{
			Log.d(TAG,"NotesListItem_ScrollListener.onScrollInternal() try to... .");
			/*设置搜索窗口的可见性*/
			if (mSearch != null && mAniMode == AM_FOLDED && readyForScrollSearchBar 
					&& totalItemCount > 0
					&& visibleItemCount > 0
					&& !mInDeleteThisAnimation)
			{
				Log.d(TAG,"NotesListItem_ScrollListener.onScrollInternal() executing... .");
				if (visibleItemCount < totalItemCount)
				{
					if(firstVisibleItem == 0)
					{
						ListView list = getListView();
						View firstChild = list.getChildAt(0);
						if (firstChild != null) {
							Log.d(TAG,"NotesListItem_ScrollListener.onScrollInternal()"+
									" first child's top is "+firstChild.getTop());
							if (firstChild.getTop() < 0)
							{
								mSearch.setVisibility(View.GONE);
								Log.d(TAG,"NotesListItem_ScrollListener.onScrollInternal()" +
										" View.GONE");
							}
							else
							{
								mSearch.setVisibility(View.VISIBLE);
								Log.d(TAG,"NotesListItem_ScrollListener.onScrollInternal()" +
										" View.VISIBLE");
							}
						}			
					}
					else
					{
						mSearch.setVisibility(View.GONE);
						Log.d(TAG,"NotesListItem_ScrollListener.onScrollInternal()" +
								" View.GONE 2");
					}
				}
				/*填不满一屏幕的情况，根据上滑下滑的状况来看*/
				else if (mMovementVerticalVGC == FLING_TOWARDS_TOP)
					mSearch.setVisibility(View.GONE);
				else if (mMovementVerticalVGC == FLING_TOWARDS_BOTTOM)
					mSearch.setVisibility(View.VISIBLE);
			}
		}
	}

	/*********************  SearchBarListener ****************************/
	public class NotesList_SearchBar_InfoListener implements SearchBarView.OnSearchInfoListener {
		/**
		 * Search mode changes need no action here.
		 */
		@Override
		public void OnSearchModeChanged(boolean bInSearch) {
			// I have nothing to do.
		}

		@Override
		public void OnSearchTextChanged(String filterText) {
			// Each text change re-queries; empty or null text is not remembered, so onResume will
			// not restore it.
			filterNotesByTitleKeyWord(filterText);

			if (filterText !=null && filterText.length() > 0) {
				mFilterStringLastSession = filterText;    
			} else {
				mFilterStringLastSession = null;
			}
		}
	}

	/**
	 * helper function to adjust pointy
	 * @param y
	 * @param view
	 * @return y relative to the view's top, minus the signal bar height
	 */
	private int yRaw2Adjusted(int y, View view) {
		// E.g. y=400 with the list's top at 150 gives 400-150-25=225; with no view only the 25 is
		// taken off.
		Rect r = new Rect();
		if (view != null) {
			view.getHitRect(r);
			return (y - r.top - SIGNALBAR_H);
		}
		return (y- SIGNALBAR_H);   /* put sig-bar off, to let catch-things right*/
	}

	/**
	 * helper function to adjust on pointx to view
	 * @param x
	 * @param view
	 * @return the real adjusted position of x-parameter from the view
	 */
	private int xRaw2Adjusted(int x, View view) {
		// Takes off the view's left in its parent; e.g. x=300 with left 20 gives 280.
		Rect r = new Rect();
		if (view != null) {
			view.getHitRect(r);
			return (x - r.left);
		}
		return x;
	}
	/**
	 * helper function to adjust pointy to view, without the signal bar height
	 * @param y
	 * @param view
	 * @return y relative to the view's top
	 */
	private int yRaw2AdjustedExclusive(int y, View view) {
		// Like yRaw2Adjusted without SIGNALBAR_H; used for the last step into the row's own
		// coordinates.
		Rect r = new Rect();
		if (view != null) {
			view.getHitRect(r);
			return (y - r.top);
		}
		return y;
	}

	/**
	 * Logs the raw point and the hit rectangles, each in its parent's coordinates.
	 */
	private void traceRect(int x, int y) {
		Rect r = new Rect();
		Log.d(TAG, "traceRect() x = " + x + ",y = " + y);
		mAppBar.getHitRect(r);
		Log.d(TAG, "traceRect() AppBar :" + r.toString());
		r.setEmpty();
		mSearch.getHitRect(r);
		Log.d(TAG, "traceRect() Search Bar : " + r.toString() );
		r.setEmpty();

		ListView list = getListView();
		list.getHitRect(r);
		Log.d(TAG, "traceRect() ListView : " + r.toString());
		r.setEmpty();
		if (ChildViewUnfolded!=null) { 
			ChildViewUnfolded.getHitRect(r);
			Log.d(TAG, "traceRect() ChildViewUnfolded : " + r.toString());
			r.setEmpty();

			View delete_this = ChildViewUnfolded.findViewById(R.id.delete_this);
			delete_this.getHitRect(r);
			Log.d(TAG, "traceRect() delete_this button : " + r.toString());
			r.setEmpty(); 
		}
	}

	int getCurrentNoteEntryCount() {

		// Counts all notes at the provider's notes URI, regardless of the intent data or any
		// filter; onResume, the scroll listener and onContentProviderChanged use it.
		Cursor cursor = getContentResolver().query(NotePad.Notes.CONTENT_URI, null, null, null, "modified DESC");
		int c = cursor.getCount();
		cursor.close();
		return c;
	}

	private void updateAppBar() {
		if (mAppBar != null) {
			// The stable modes pick the new-note or cancel-delete state with a fresh count in the
			// title; transient modes leave the bar as it is.
			if (mAniMode == AM_FOLDED) {
				mAppBar.updateState(ApplicationBar.NOTESLIST_NEW_NOTE, getNotesListTitle());  // normal state
			} else if (mAniMode == AM_UNFOLDED){
				mAppBar.updateState(ApplicationBar.NOTESLIST_CANCEL_DELETE, getNotesListTitle());  // unfolded state
			}
		}
	}

	private void registerProviderContentObserver(){
		// Passing true also reports changes to URIs under the notes URI, such as single notes.
		getContentResolver().registerContentObserver(NotePad.Notes.CONTENT_URI, true, mProviderContentObserver);
	}

	private void unregisterProviderContentObserver(){
		getContentResolver().unregisterContentObserver(mProviderContentObserver);
	}

	public void onContentProviderChanged() {
		// Only hides the bar when the provider is empty; showing it again is left to the scroll
		// listener.
		if(getCurrentNoteEntryCount() == 0 && mSearch != null)
		{
			mSearch.setVisibility(View.GONE);
		}		
	}

	/**
	 * Nothing extra is saved here; mFilterStringLastSession lives only as long as this instance.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG,"onSaveInstanceState() outState = "+(outState != null));

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG,"onRestoreInstanceState(), savedInstanceState = "+(savedInstanceState != null));

		super.onRestoreInstanceState(savedInstanceState);
	}

}
