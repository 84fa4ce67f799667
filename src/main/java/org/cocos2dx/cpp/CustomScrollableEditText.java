/*
 * Hosts a CustomInputText inside a ScrollView and places it over the cocos2d-x scene by turning
 * cocos positions and sizes into FrameLayout margins scaled by the screen width.
 * initInputTextParams stores the cocos geometry and configures the text, then updateLayout
 * recomputes the layout params. While the field is visible, onMeasure caps the height to the
 * visible lines and runs updateLayout again. Each updateLayout ends by asking the inner field to
 * resize the cocos text box. screenSize is public and starts at 0,0; until it is set, every
 * computed size is 0.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ScrollView;

//----------------------------------------------------------------------------------------------------------
public class CustomScrollableEditText extends ScrollView
{
    private CustomInputText mEditText = null;

    // size and position - converted cocos values
    private Point cocosSize;
    /**
     * The position is the box centre in cocos units, with y counted from the bottom, as
     * updateLayout converts it.
     */
    private Point cocosPosition;
    // screen size
    public Point screenSize;


    // Constructors
    //----------------------------------------------------------------------------------------------------------
    public CustomScrollableEditText(Context context)
    {
        super(context);

        mEditText = new CustomInputText(context);

        // The field is the scroll view's only child, so it is what scrolls once the height is
        // capped.
        addView(mEditText);

        cocosSize = new Point(0, 0);
        cocosPosition = new Point(0, 0);
        screenSize = new Point(0, 0);

        mEditText.setText("");

        // update layout
        updateLayout();
    }

    //----------------------------------------------------------------------------------------------------------
	public void initInputTextParams(boolean isMultiline, int maxSize, float pX, float pY, float sX, float sY, int r, int g, int b)
	{
	    // cocos value
	    cocosPosition = new Point((int)pX, (int)pY);
        // Float cocos values are truncated to whole units.
        cocosSize = new Point((int)sX, (int)sY);

        // Multiline uses 4, the same cap CustomInputText applies to its visible lines, so the
        // rollback limit and the visible height agree.
        mEditText.setMaxLines(isMultiline ? 4 : 1);
        mEditText.setTextColor(Color.rgb(r, g, b));
		// setFilters replaces any earlier filters: input is limited to maxSize characters and
		// insertions containing surrogate or symbol characters are rejected.
		mEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxSize), new EmojiFilter() });
		mEditText.setText("");
		updateLayout();
	}

    //----------------------------------------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // While hidden, the normal measure is used.
        if (mEditText.getVisible() == false)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            // force height measure
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mEditText.getLineHeight() * mEditText.getViewLinesCount(), MeasureSpec.AT_MOST));
            // Recomputes the margins from the current line count, so the box's top moves up as
            // lines are added.
            updateLayout();
        }
    }

    //----------------------------------------------------------------------------------------------------------
    private void updateLayout()
    {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);

        // Scale = screen width / 320; a 640 px wide screen gives 2.0, so a cocos width of 100
        // becomes 200 px.
        double aspectMultiplier = screenSize.x / 320.0f;

        // convert sizeX,Y
        lp.width = (int)(aspectMultiplier * cocosSize.x);
        lp.height = (int)(aspectMultiplier * cocosSize.y);

        // converth pos X,Y
        lp.leftMargin = (int)(aspectMultiplier * (cocosPosition.x - cocosSize.x / 2.0));
        // With screen height 1136, scale 2, pos.y 50 and size.y 30: one line gives 1136 -
        // 2*(50+15) = 1006, and two lines give 1136 - 2*(50+30) = 976. Each extra line raises the
        // top by half the scaled size.y.
        lp.topMargin = (int)(screenSize.y - aspectMultiplier * (cocosPosition.y + cocosSize.y * mEditText.getViewLinesCount() / 2.0));
        lp.gravity = Gravity.TOP;

        // update layout
        setLayoutParams(lp);

        // update edittext range
        updateCCEditText();
    }

    //----------------------------------------------------------------------------------------------------------
    public boolean getVisible()
    {
        return mEditText.getVisible();
    }

    //----------------------------------------------------------------------------------------------------------
    public void setVisible(boolean visible)
    {
        // The layout request makes onMeasure pick up the new visibility state.
        mEditText.setVisible(visible);

        // update layout
        requestLayout();
    }

    //----------------------------------------------------------------------------------------------------------
    public void setText(String text)
    {
        mEditText.setText(text);
        // Posted to the field's queue, so requestLayout runs later on the UI thread rather than
        // inside this call.
        mEditText.post(new Runnable()
        {
            @Override
            public void run()
            {
                // request layout after the text has been applied
                requestLayout();
            }
        });

    }

    //----------------------------------------------------------------------------------------------------------
    public String getText()
    {
        return mEditText.getText().toString();
    }

    //----------------------------------------------------------------------------------------------------------
    public void updateCCEditText()
    {
        // update cocos EditBox layout
        mEditText.updateCCTextBox();
    }

    // Inner classes
    //----------------------------------------------------------------------------------------------------------
    public static class EmojiFilter implements InputFilter
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // Checks only the inserted range. Any surrogate or OTHER_SYMBOL character rejects the
            // whole insertion by returning an empty string; returning null keeps the source as
            // typed.
            for (int i = start; i < end; i++)
            {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
                {
                    return "";
                }
            }

            return null;
        }
    }
}
