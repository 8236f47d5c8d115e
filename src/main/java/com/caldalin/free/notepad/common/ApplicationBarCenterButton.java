/*
 * Runs two buttons as a one-of-two selector: the selected button shows its "_sel" drawable while
 * the other returns to the background saved in its tag. A press changes the selection at once and
 * writes the selected position to SharedPreferences, and onFinishInflate reads it back so the
 * choice survives a new inflation. The buttons and btnBgres lists are parallel, so a button's
 * position selects its highlight drawable.
 */
package com.caldalin.free.notepad.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldalin.free.notepad.R;

import java.util.ArrayList;

public class ApplicationBarCenterButton extends LinearLayout {
	
    /**
     * Preference file name and the key for the selected button's position in buttons.
     */
    private static final String PREF_INDEX = "listindex";
    private static final String PREF_APPLICATION_BAR_CENTERBTN		= "applicationbarcenterbtn";

	private Context context;
	private Button leftButton;
	private Button rightButton;
	private Button selectButton;
	private ArrayList<Button> buttons;
	private ArrayList<Integer> btnBgres;
	private SharedPreferences preferences;



	public ApplicationBarCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.application_bar_center_button, this);
	}

	public ApplicationBarCenterButton(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		leftButton = (Button) findViewById(R.id.application_bar_center_leftbtn);
		rightButton = (Button) findViewById(R.id.application_bar_center_rightbtn);
		preferences = context.getSharedPreferences(PREF_APPLICATION_BAR_CENTERBTN, Context.MODE_PRIVATE);
		addToList(leftButton, R.drawable.applicationbar_center_leftbtn_sel);
		addToList(rightButton, R.drawable.applicationbar_center_rightbtn_sel);

		MyOnTouchListener l = new MyOnTouchListener();
		leftButton.setOnTouchListener(l);
		rightButton.setOnTouchListener(l);
		// Position saved by saveState, or 0 (the left button) if nothing was saved yet.
		int index = preferences.getInt(PREF_INDEX, 0);
		setSelectButton(index);
	}
	
	// The button's normal background is kept in its tag so it can be restored on deselection
	private void addToList(Button button, int bgres) {
		if (buttons == null) {
			buttons = new ArrayList<Button>();
		}
		button.setTag(button.getBackground());
		buttons.add(button);

		if (btnBgres == null) {
			btnBgres = new ArrayList<Integer>();
		}
		btnBgres.add(bgres);
	}

	private void setSelectButton(int index) {
		Button button = buttons.get(index);
		selectButton = button;
		if (btnBgres.get(index) != null)
			button.setBackgroundResource(btnBgres.get(index));
	}

	public Button getSelectedBtn() {
		return selectButton;
	}
	
	class MyOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Selection changes on press, not on release, and pressing the selected button does
			// nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Button button = (Button) v;
				if (button != selectButton) {
					selectBtnChanged(button);
				}
			}
			// Returning false leaves the touch unconsumed, so the buttons' own click listeners
			// still fire.
			return false;
		}

		private void saveState() {
			if (preferences == null) {
				preferences = context.getSharedPreferences(PREF_APPLICATION_BAR_CENTERBTN, Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = preferences.edit();
			// Stores the position in buttons, which is what onFinishInflate passes back to
			// setSelectButton; commit writes it synchronously.
			editor.putInt(PREF_INDEX, buttons.indexOf(selectButton));
			editor.commit();
		}
		
		public void selectBtnChanged(Button button) {
			// The tag holds the drawable captured in addToList, which restores the old button's
			// normal look before the new one is highlighted.
			selectButton.setBackgroundDrawable((Drawable) selectButton.getTag());
			button.setBackgroundResource(btnBgres.get(buttons.indexOf(button)));
			selectButton = button;
			saveState();
		}
	}
}
