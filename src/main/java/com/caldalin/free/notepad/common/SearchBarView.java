/*
 * Switches between an idle look, with only the text view showing, and a search mode, where the
 * edit field and cancel button appear and the keyboard opens. enterSearch, restoreSearch and
 * cancelSearch change the mode and report it through OnSearchModeChanged, while the text watcher
 * reports every edit through OnSearchTextChanged and shows the delete button only when there is
 * text. isInSearchMode records the current mode for isInSearch.
 */
package com.caldalin.free.notepad.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldalin.free.notepad.R;

public class SearchBarView extends RelativeLayout implements View.OnFocusChangeListener {
    // constants
    private static final String TAG = "SearchBarView";

    // Set this true to print debug logs
    private static final boolean DBG = true;

    private Button mSearchCancelBtn;
    private Button mSearchDeleteBtn;
    private EditText mSearchEditView;
    private TextView mSearchTextView;

    private OnSearchInfoListener mOnSearchInfoListener;

    /**
     * Set only by enterSearch, restoreSearch and cancelSearch; typing does not change it.
     */
    private boolean isInSearchMode = false;

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSearchInfoListener(OnSearchInfoListener listener) {
        mOnSearchInfoListener = listener;
    }

    /**
     * Only logs; focus changes do not change the mode.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (DBG) Log.d(TAG, "onFocusChange() hasFocus:" + hasFocus + " view:" + v);
    }

    @Override
    protected void onFinishInflate() {
        if (DBG) Log.d(TAG, "onFinishInflate()");
        super.onFinishInflate();

        mSearchTextView = (TextView) findViewById(R.id.search_textview);

        mSearchEditView = (EditText) findViewById(R.id.search_editview);
        mSearchEditView.addTextChangedListener(mTextWatcher);
        mSearchEditView.setOnFocusChangeListener(this);

        mSearchCancelBtn = (Button) findViewById(R.id.search_cancel);
        mSearchCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch(true);
            }
        });

        mSearchDeleteBtn = (Button) findViewById(R.id.search_delete);
        mSearchDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the watcher, which hides this button and reports
                // an empty search string.
                mSearchEditView.setText("");
            }
        });
        // Draws the delete icon at the right edge inside the edit field.
        mSearchEditView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ezui_search_delete, 0);
    }

    /**
     * The switch happens only while the edit field is hidden, so a second call while already
     * searching just requests focus again.
     */
    public void enterSearch() {
        if (mSearchEditView.getVisibility() == View.INVISIBLE) {
            mSearchTextView.setVisibility(View.INVISIBLE);
            mSearchEditView.setVisibility(View.VISIBLE);
            mSearchCancelBtn.setVisibility(View.VISIBLE);
            // This triggers the watcher before the flag below is set, so the listener gets an
            // empty search text while isInSearch() still returns false.
            mSearchEditView.setText("");
            isInSearchMode = true;
            showInputMethodView(true);
            if (mOnSearchInfoListener != null) {
                mOnSearchInfoListener.OnSearchModeChanged(true);
            }
        }
        mSearchEditView.requestFocus();
    }

    /**
     * Unlike enterSearch, this switches modes every time, refills the field with the given text
     * (or empty for null) and does not open the keyboard.
     */
    public void restoreSearch(String text) {
        mSearchTextView.setVisibility(View.INVISIBLE);
        mSearchEditView.setVisibility(View.VISIBLE);
        mSearchCancelBtn.setVisibility(View.VISIBLE);
        if (text != null) {
            mSearchEditView.setText(text);
        } else {
            mSearchEditView.setText("");
        }
        isInSearchMode = true;
        if (mOnSearchInfoListener != null) {
            mOnSearchInfoListener.OnSearchModeChanged(true);
        }
        mSearchEditView.requestFocus();
    }

    /**
     * With clearText false the typed text stays in the hidden field; with true the watcher reports
     * an empty string while isInSearch() is still true.
     */
    public void cancelSearch(boolean clearText) {
        if (DBG) Log.d(TAG, "cancelSearch()");
        mSearchTextView.setVisibility(View.VISIBLE);
        mSearchCancelBtn.setVisibility(View.INVISIBLE);
        mSearchDeleteBtn.setVisibility(View.INVISIBLE);
        mSearchEditView.setVisibility(View.INVISIBLE);
        if (clearText) {
            mSearchEditView.setText("");
        }
        mSearchEditView.clearFocus();
        showInputMethodView(false);
        isInSearchMode = false;
        if (mOnSearchInfoListener != null) {
            mOnSearchInfoListener.OnSearchModeChanged(false);
        }
    }

    public boolean isInSearch() {
        return isInSearchMode;
    }

    /**
     * Runs on every change, including changes made by setText in this class, so the listener also
     * sees text set from code.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                mSearchDeleteBtn.setVisibility(View.VISIBLE);
            } else {
                mSearchDeleteBtn.setVisibility(View.INVISIBLE);
            }
            String autoText = s.toString();
            if (mOnSearchInfoListener != null) {
                mOnSearchInfoListener.OnSearchTextChanged(autoText);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void afterTextChanged(Editable s) {}
    };

    /**
     * Hiding uses the edit field's window token, and both calls pass 0 as flags.
     */
    private void showInputMethodView(boolean show) {
        InputMethodManager m = (InputMethodManager) mSearchEditView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            m.showSoftInput(mSearchEditView, 0);
        } else {
            m.hideSoftInputFromWindow(mSearchEditView.getWindowToken(), 0);
        }
    }

    public interface OnSearchInfoListener {
        public void OnSearchModeChanged(boolean isInSearch);

        public void OnSearchTextChanged(String searchText);
    }
}
