/*
 * Chat EditText drawn over the cocos2d-x scene. It keeps its own visible flag without changing
 * View visibility and stores maxLines in a private field instead of passing it to TextView. While
 * visible, each text change restores or erases the AppActivity chat placeholder, and non-empty
 * text reports the line count to the cocos text box; delete key-downs from the soft keyboard
 * report it too. Focus changes show or hide the chat keys and report lost input, the back key
 * clears focus, and the selection menu and long click are turned off. The context must be an
 * AppActivity, since several methods cast it.
 */
package org.cocos2dx.cpp;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.ScrollView;

//----------------------------------------------------------------------------------------------------------
public class EditTextAboveCocos extends EditText
{
    // attributes:
    private boolean visible = false;
    /**
     * Because setMaxLines is overridden without calling super, this value is read only by
     * updateCCTextBox; TextView's own line limit is left unchanged.
     */
    private int maxLines = 4;
    private ScrollView mScrollView;


    // Constructors
    //----------------------------------------------------------------------------------------------------------
    public EditTextAboveCocos(Context context)
    {
        super(context);

        // Starts at scale 1, giving 8.35 sp.
        resizeByDpi(1);
        setBackgroundColor(Color.TRANSPARENT);

        // API 11 is needed for the callback; it cancels the selection action mode.
        if (Build.VERSION.SDK_INT >= 11)
        {
            setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        }

        // With long click off, a long press does not start selection or paste.
        setLongClickable(false);
    }

    // getters
    //----------------------------------------------------------------------------------------------------------
	public boolean getVisible() { return visible; }
    
    // setters
    //----------------------------------------------------------------------------------------------------------
    public void setVisible(boolean set)
    {
        // Changes only the flag; it gates the placeholder and height updates in onTextChanged.
        visible = set;
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    public void setMaxLines(int set)
    {
        maxLines = set;
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    public int getMaxLines()
    {
        return maxLines;
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        // Calls super before notifying AppActivity; losing focus hides the chat keys and then
        // reports that input ended.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if(focused)
        {
            ((AppActivity)getContext()).showChatKeys();
        }
        else
        {
            ((AppActivity)getContext()).hideChatKeys();
            ((AppActivity)getContext()).onChatEditTextLostInput();
        }
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    public boolean isSuggestionsEnabled()
    {
        return super.isSuggestionsEnabled();
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        boolean isHandled = false;

        // Handle <- key
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
        {
            // The down and the up event both take this branch, so one press dispatches and clears
            // focus twice. Returning true keeps the IME from handling the key.
            dispatchKeyEvent(event);
            clearFocus();

            isHandled = true;
        }
        else
        {
            isHandled = super.onKeyPreIme(keyCode, event);
        }

        return isHandled;
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // While hidden, text changes (including setText) leave the placeholder and height
        // untouched.
        if(visible)
        {
            // The empty branch sends no height update, so the cocos box keeps its last height.
            if(getText().toString().isEmpty())
            {
                // Set hint:
                ((AppActivity)getContext()).setChatPlaceholder();
            }
            else
            {
                ((AppActivity)getContext()).eraseChatPlaceholder();
                // updateCCTextBox sends the line count minus one, capped at maxLines - 1: with
                // maxLines 4, six lines send 3 and one line sends 0.
                updateCCTextBox();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------
    public void updateCCTextBox()
    {
        // Update cocos2dx text box layout:
        int lines = getLineCount() > maxLines ? maxLines-1 : getLineCount()-1;
        ((AppActivity)getContext()).setChatEditTextHeight(lines);
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // Wraps the framework connection (mutable) so soft-keyboard key events pass through
        // sendKeyEvent below.
        return new EditTextAboveCCInput(super.onCreateInputConnection(outAttrs), true);
    }

    //----------------------------------------------------------------------------------------------------------
    public void resizeByDpi(float scale)
    {
        // setTextSize(float) uses sp units, so the result is 8.35 sp times the caller's factor.
        setTextSize( 8.35f * scale );
    }

    //----------------------------------------------------------------------------------------------------------
    private class EditTextAboveCCInput extends InputConnectionWrapper
    {
        //----------------------------------------------------------------------------------------------------------
        public EditTextAboveCCInput(InputConnection target, boolean mutable)
        {
            super(target, mutable);
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        public boolean sendKeyEvent(KeyEvent event)
        {
            // Only the DEL down event updates the box, and before super applies the deletion, so
            // it reports the line count before the delete.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                switch (event.getKeyCode())
                {
                    case KeyEvent.KEYCODE_DEL:
                        updateCCTextBox();
                        break;

                    default:
                        break;
                }
            }

            return super.sendKeyEvent(event);
        }
    }

    //----------------------------------------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class ActionModeCallbackInterceptor implements ActionMode.Callback
    {
        //----------------------------------------------------------------------------------------------------------
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // Returning false cancels creation of the action mode, so no selection menu appears.
            return false;
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return false;
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            return false;
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
        }
    }
}
