/*
 * Wraps an EditTextAboveCocos in a ScrollView, so a multi-line text box grows with its content up
 * to its maximum line count and then scrolls instead of growing further. Calls for text,
 * visibility and DPI scaling are passed on to the inner field.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class ScrollableEditText extends ScrollView {
	
	private int mTopMarginForScrollCut = 0;
	private int	mHeight				   = 0;
	
	private EditTextAboveCocos mEditText = null;
	
	public ScrollableEditText(Context context) {
		super(context);
		
		mEditText = new EditTextAboveCocos(context);
		addView(mEditText);
		
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams (
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.TOP;
		setLayoutParams(flp);
        
        // setFilters replaces any filters the inner field already had with this single
        // EmojiFilter.
        mEditText.setFilters(new InputFilter[] { new CustomScrollableEditText.EmojiFilter() });	
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// While the text fits within getMaxLines, the height is capped at the inner field's
    	// height, and that height minus the top cut is saved in mHeight. Past the limit, the saved
    	// height is reused, so the view stops growing and its content scrolls.
    	if (mEditText.getLineCount () <= mEditText.getMaxLines ()) {
    		heightMeasureSpec = MeasureSpec.makeMeasureSpec(mEditText.getHeight(), MeasureSpec.AT_MOST);
    		mHeight = mEditText.getHeight() - mTopMarginForScrollCut;
    	} else {
    		heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.AT_MOST);
    	}
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	public boolean getVisible () { return mEditText.getVisible (); }
	
	public void setVisible (boolean visible) { mEditText.setVisible (visible); }
	
	public void setText (String text) { 
		mEditText.setText (text); 
		updateCCEditText ();
	}
	
	public String getText () { 
		return mEditText.getText ().toString (); 
	}
	
	public void resizeByDpi (float dpiScale) {
		// With dpiScale 2: the scroll cut is 2 × 8.35 × 1.5 = 25.05, stored as 25; the right
		// margin is 8.35 × 14 = 116.9, cast to 116; the left margin is 8.35 × 3 = 25.05, cast to
		// 25. The int casts truncate.
		float scrollCutFix 	= dpiScale * 8.35f * 1.5f;
		float rightMargin	= 8.35f * (7f * dpiScale);
		float leftMargin 	= 8.35f * (1.5f * dpiScale);
		
		mTopMarginForScrollCut = (int)scrollCutFix;
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams (
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.rightMargin = (int)rightMargin;
		flp.leftMargin  = (int)leftMargin;
		flp.gravity 		= Gravity.TOP;
		setLayoutParams(flp);
		
		mEditText.resizeByDpi(dpiScale);
	}
	
	public void updateCCEditText ()
	{
		mEditText.updateCCTextBox();
	}
}
