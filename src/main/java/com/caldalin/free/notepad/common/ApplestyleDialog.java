/*
 * Shows a menu dialog at the bottom of the screen: onCreate builds an optional title and one row
 * per item plus a final cancel row, and onStart styles and positions the window. Each row gets a
 * generated view id recorded in buttonIds in creation order, so a row's position in that list is
 * the index passed to the listener set with setOnClickListener. The cancel row instead closes the
 * dialog through cancel(). setItemBackground finds rows by those same ids, so it only affects rows
 * once onCreate has built them.
 */
package com.caldalin.free.notepad.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldalin.free.notepad.R;

import java.util.ArrayList;

public class ApplestyleDialog extends Dialog implements View.OnClickListener{
	    // Tag for logging
	    private static final String TAG = "Notes.ApplestyleConfirmDialog";

	    private static final boolean DEBUG = false;

	    private Context mContext;
		private int mItemNum;
		private String mTitle;
	    private ArrayList<String> mLeftText;
	    private ArrayList<String> mRightText;
	    /**
	     * Row ids in creation order; position k holds the id of item k, and the last entry is the
	     * cancel row.
	     */
	    private ArrayList<Integer> buttonIds=new ArrayList<Integer>();
	    /**
	     * Static, so ids keep increasing across every dialog instance rather than restarting at 1
	     * for each one.
	     */
	    private static int nextId=1;
	    private TextView mTitleView;
	    private ViewGroup rootview; 
	    private DialogInterface.OnClickListener mPosListener;

		public ApplestyleDialog(Context context) {
			super(context);
		    mContext=context;
		}
		
	    public ApplestyleDialog(Context context, int itemNum, ArrayList<String> leftTexts, ArrayList<String> rightTexts, String title) {
	        this(context);
		    mItemNum=itemNum;
		    mLeftText=leftTexts;
		    mRightText=rightTexts;
		    mTitle=title;
	    }

	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Log.d(TAG, "Dialog created");
	        // Hide title view
	        requestWindowFeature(Window.FEATURE_NO_TITLE);

	        LayoutInflater inflater=LayoutInflater.from(mContext);
	        rootview=(ViewGroup) inflater.inflate(R.layout.ezui_menuview, null,false);
	        setContentView(rootview);
	        
	        // The title view is added before the rows, so it sits above them in the container.
	        if(!TextUtils.isEmpty(mTitle)) {
	        	mTitleView = new TextView(mContext);
	        	mTitleView.setText(mTitle);
	        	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        	mTitleView.setLayoutParams(lp);
	        	mTitleView.setPadding(0, 5, 0, 0);
	        	mTitleView.setTextColor(Color.WHITE);
	        	mTitleView.setGravity(Gravity.CENTER);
	        	rootview.addView(mTitleView);
	        }
	        
	        // One button per item, plus a trailing cancel button
	        for(int i=0;i<=mItemNum;i++) {
				View button = inflater.inflate(R.layout.ezui_menu_itemview, rootview, false);
				if(i == mItemNum) {
					button.setTag("cancel");
				}
		        // Only the low 12 bits are kept, so ids stay within 0..4095 and start again from 0
		        // once the counter passes 4095.
		        int id=nextId++&0xfff;
				button.setId(id);
				buttonIds.add(id);

				button.setOnClickListener(this);
				TextView leftTextView = (TextView) button.findViewById(R.id.ezui_dialog_btn_lefttext);
				TextView rightTextView = (TextView) button.findViewById(R.id.ezui_dialog_btn_righttext);
				if(i == mItemNum) {
					rightTextView.setGravity(Gravity.CENTER);
					leftTextView.setVisibility(View.GONE);
				}
				else{
					if(mLeftText != null){
						// Texts are applied only when the list length equals mItemNum; with any
						// other length the row's text views keep the layout defaults.
						if(mLeftText.size() == mItemNum) {
							if(!TextUtils.isEmpty(mLeftText.get(i))) {
								leftTextView.setText(mLeftText.get(i));
							} else {
								leftTextView.setVisibility(View.GONE);
								rightTextView.setGravity(Gravity.CENTER);
							}
						}
					} else {
						leftTextView.setVisibility(View.GONE);
						rightTextView.setGravity(Gravity.CENTER);
					}
					if(mRightText != null){
						if(mRightText.size() == mItemNum) {
							if(!TextUtils.isEmpty(mRightText.get(i))) {
								rightTextView.setText(mRightText.get(i));
							} else {
								rightTextView.setVisibility(View.GONE);
							}
						}
					} else {
						rightTextView.setVisibility(View.GONE);
					}
				}
				rootview.addView(button);
			}
			// Back presses and outside touches do not close the dialog, so only the cancel row or
			// the listener's own code dismisses it.
			setCancelable(false);
	    }

	    public void onStart() {
	        Window mWindow = getWindow();
	        mWindow.setBackgroundDrawableResource(R.drawable.ezui_menu_bg);
	        WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
	        lp.horizontalMargin = 0;
	        lp.verticalMargin = 0;
	        lp.verticalWeight = 1.0f;
	        lp.horizontalWeight = 1.0f;
	        lp.windowAnimations = android.R.style.Animation_InputMethod;
	    }

		/**
		 * A background id of 0 or less changes nothing. A null index array applies the background
		 * to every row except the one tagged "cancel"; otherwise each index is looked up in
		 * buttonIds, so index mItemNum selects the cancel row.
		 */
		public void setItemBackground(int background, int[] itemIndexes) {
		if((background > 0) && (itemIndexes == null)) {
			if(buttonIds != null) {
				for(int i=0; i<buttonIds.size(); i++) {
					View view = rootview.findViewById(buttonIds.get(i));
					if(view != null && !"cancel".equals(view.getTag())) {
						view.setBackgroundResource(background);
					}
				}
			}
			return;
		}
		if((background > 0) && buttonIds != null) {
			for(int i=0; i<itemIndexes.length; i++) {
				View btn = rootview.findViewById(buttonIds.get(itemIndexes[i]));
				if(btn != null) {
					btn.setBackgroundResource(background);
				}
			}
		}
	}
	    
		public void onClick(View v) {
			if(v.getTag() == "cancel") {
				cancel();
				return;
			}
			// The row's position in buttonIds, e.g. 1 for the second item; this is the which value
			// given to the listener.
			int index = buttonIds.indexOf(v.getId());
	    	if(mPosListener != null) {
	    		mPosListener.onClick(this, index);
	    	}
		}

		public void setOnClickListener(DialogInterface.OnClickListener listener) {
			mPosListener = listener;
		}
	}
