/*
 * Runs a title bar with a left button, a center title, a right button and a center button group,
 * inflated from one layout. updateState chooses which of these show and what they display for a
 * given screen state: clearState hides everything, setDefault shows the left button, title and
 * right button, and each case then hides or fills parts. Click handling is left to callers through
 * the listener setters, and getSelectedButton maps the center group's current choice to a string
 * key.
 */
package com.caldalin.free.notepad.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalin.free.notepad.R;

import java.io.Serializable;

/**
 * | Button | TextView | Button
 */
public class ApplicationBar extends LinearLayout implements Serializable {
	
    /**
     * The values getSelectedButton returns for the center left and right buttons.
     */
    public static final String RECENTCALL_ALL	= "allcalls";
    public static final String RECENTCALL_MISS	= "misscalls";
	
    /**
     * for NotesList Activity
     */
    public static final int NOTESLIST_NEW_NOTE		= 0;
    public static final int NOTESLIST_CANCEL_DELETE	= 6;
    
	/**
	 * for NotesEdit Activity
	 */
	public static final int NOTEEDIT_NEW_NOTE  					= 1;
	public static final int NOTEEDIT_EDIT_NOTE 					= 2;
    public static final int NOTEEDIT_PREMODIFIED_NOTE			= 3;
    public static final int NOTEEDIT_MODIFIED_NOTE 				= 4;
    public static final int NOTEEDIT_SAVED_NOTE					= 5;

	private Button leftButton;
	private Button rightButton;
	private TextView centerTitle;
	private Button centerRightButton;
	private Button centerLeftButton;
	private ApplicationBarCenterButton centerAllButtons;
	
	// 顶部栏的样式
	private int mBarStyle			= -1;

	public ApplicationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.application_bar, this);
	}

	/**
	 * Inflates nothing, so a bar built this way has none of the child views the other methods use.
	 */
	public ApplicationBar(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setup three type applications button
		leftButton = (Button) findViewById(R.id.application_bar_leftButton);
		centerTitle = (TextView) findViewById(R.id.application_bar_title);
		centerLeftButton = (Button)findViewById(R.id.application_bar_center_leftbtn);
		centerRightButton = (Button)findViewById(R.id.application_bar_center_rightbtn);
		rightButton = (Button) findViewById(R.id.application_bar_rightButton);
		centerAllButtons = (ApplicationBarCenterButton) findViewById(R.id.application_bar_center_buttons);
	}

	/**
	 * Stores state before anything else, so getBarStyle reports it even when it matches no case.
	 * For example, NOTEEDIT_NEW_NOTE with a null title shows the return button, the new-note
	 * string as title, and a finish button on the right.
	 */
	public void updateState(int state, String title) {
		mBarStyle = state;
		clearState();
		// A single space, so the right button shows its drawable with no visible label.
		String sp = " ";
		switch (state) {
		case NOTESLIST_NEW_NOTE:
			setDefault();
			// left
			leftButton.setVisibility(View.GONE);
			// center
			if (title != null) {
				centerTitle.setText(title);
			}
			// right
			rightButton.setBackgroundResource(R.drawable.applicationbar_addcontacts_bg);
			rightButton.setText(sp);
			break;
		case NOTEEDIT_NEW_NOTE:
		case NOTEEDIT_PREMODIFIED_NOTE:
		case NOTEEDIT_MODIFIED_NOTE:
			setDefault();
			// left
			leftButton.setBackgroundResource(R.drawable.application_bar_return_bg);
			leftButton.setText(R.string.appbar_return_to_noteslist);
			// center
			if (title == null) {
				centerTitle.setText(R.string.appbar_new_note);
			} else {
				centerTitle.setText(title);
			}
			// right
			rightButton.setBackgroundResource(R.drawable.applicationbar_button_bg);
			rightButton.setText(R.string.appbar_finish);
			break;
		case NOTEEDIT_EDIT_NOTE:
        case NOTEEDIT_SAVED_NOTE:
			setDefault();
			// left
			leftButton.setBackgroundResource(R.drawable.application_bar_return_bg);
			leftButton.setText(R.string.appbar_return_to_noteslist);
			// center
			if (title != null) {
				centerTitle.setText(title);
			}
			// right
			rightButton.setBackgroundResource(R.drawable.applicationbar_addcontacts_bg);
			rightButton.setText(sp);
			break;
		case NOTESLIST_CANCEL_DELETE:
			setDefault();
			// left
			leftButton.setVisibility(View.GONE);
			// center
			if (title != null) {
				centerTitle.setText(title);
			}
			// right
			rightButton.setBackgroundResource(R.drawable.applicationbar_button_bg);
			rightButton.setText(R.string.cancel);
			break;
		// Any other state leaves every part hidden by clearState.
		default:
			break;
		}
	}

	public void showRightButton() {
		if (rightButton != null && rightButton.getVisibility() != View.VISIBLE) {
			rightButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideRightButton() {
		if (rightButton != null && rightButton.getVisibility() != View.GONE) {
			rightButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The center button group is hidden here too, and no case in updateState shows it again.
	 */
	private void clearState() {
		leftButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		centerTitle.setVisibility(View.GONE);
		centerAllButtons.setVisibility(View.GONE);
	}

	public void setRightBtnListener(OnClickListener l) {
		rightButton.setOnClickListener(l);
	}

	public void setLeftBtnListener(OnClickListener l) {
		leftButton.setOnClickListener(l);
	}
	
	public void setCenterRightBtnListener(OnClickListener l) {
		centerRightButton.setOnClickListener(l);
	}
	
	public void setCenterLeftBtnListener(OnClickListener l) {
		centerLeftButton.setOnClickListener(l);
	}
	
	/**
	 * Compares the center group's selection with this bar's center buttons, which are found by the
	 * same ids; returns null if the selection is neither.
	 */
	public String getSelectedButton() {
		String ret = null;
		Button button = centerAllButtons.getSelectedBtn();
		if (button.equals(centerLeftButton)) {
			ret = RECENTCALL_ALL;
		} else if (button.equals(centerRightButton)) {
			ret = RECENTCALL_MISS;
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * -1 until updateState is first called.
	 */
	public int getBarStyle() {
		return mBarStyle;
	}

    /**
     * Shows the three main parts; the case in updateState then hides any that state does not use.
     */
    public void setDefault() {
    	leftButton.setVisibility(View.VISIBLE);
    	centerTitle.setVisibility(View.VISIBLE);
    	rightButton.setVisibility(View.VISIBLE);
    }

}
