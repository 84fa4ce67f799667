/*
 * Chat input field drawn over the cocos2d-x scene: it removes its border and padding, centres its
 * text, suppresses the selection action menu and reports how many lines it shows back to
 * AppActivity so the engine-side text box can resize. Every text edit passes through
 * EditTextLinesLimiter, which calls updateCCTextBox and rolls back edits that exceed the max line
 * count. Delete key-downs from the soft keyboard also reach updateCCTextBox through the wrapped
 * InputConnection. Focus gain shows the chat keys; focus loss hides them and reports lost input,
 * and the back key clears focus to reach that path. The context must be an AppActivity, because
 * several methods cast getContext() to it.
 */
package org.cocos2dx.cpp;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.widget.TextViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

//----------------------------------------------------------------------------------------------------------
public class CustomInputText extends EditText
{
    // attributes:
    private final int VIEW_MAX_LINES_COUNT = 4;
    /**
     * Set only through setVisible, so it matches the View visibility only when callers use that
     * method; the wrapping scroll view reads it to decide how to measure.
     */
    private boolean visible = false;


    // Constructors
    //----------------------------------------------------------------------------------------------------------
    public CustomInputText(Context context)
    {
        super(context);

        // The custom selection callback needs API 11; its onCreateActionMode returns false, so no
        // copy/paste toolbar opens on text selection.
        if (Build.VERSION.SDK_INT >= 11)
        {
            setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        }

        // Remove border
        setBackgroundColor(Color.TRANSPARENT);

        // Disable vertical offset
        setIncludeFontPadding(false);

        // Set default font size
        setTextSize(16);

        // Remove padding
        setPadding(0, 0, 0, 0);

        // Align text center
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Registered in the constructor so every later text change, including setText from the
        // wrapping scroll view, passes through the line limit and the cocos text box update.
        addTextChangedListener(new EditTextLinesLimiter(this));
    }
    
    // getters
    //----------------------------------------------------------------------------------------------------------
    public boolean getVisible() { return this.visible; }
    
    // setters
    //----------------------------------------------------------------------------------------------------------
    public void setVisible(boolean set)
    {
        visible = set;
        // INVISIBLE rather than GONE, so the field keeps its layout space while hidden.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // The keyboard is requested only when showing; hiding neither dismisses the keyboard nor
        // clears focus.
        if (visible)
        {
            showKeyboard();
        }
    }

    //----------------------------------------------------------------------------------------------------------
    public int getViewLinesCount()
    {
        // Caps the reported line count at VIEW_MAX_LINES_COUNT: six wrapped lines report 4, two
        // report 2.
        return getLineCount() <= VIEW_MAX_LINES_COUNT ? getLineCount() : VIEW_MAX_LINES_COUNT;
    }

    //----------------------------------------------------------------------------------------------------------
    private void showKeyboard()
    {
        // The keyboard is shown only if focus was actually taken.
        if (requestFocus())
        {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            // Moves the caret to the end so typing continues after any existing text.
            setSelection(getText().length());
        }
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        // Calls super first so the view's focus state is updated before AppActivity is notified.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Losing focus hides the chat keys first and then reports that input ended; the back-key
        // handler relies on this path.
        if (focused)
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
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        boolean isHandled = false;

        // Handle <- key
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // The back key is still dispatched normally, and clearing focus triggers
            // onFocusChanged. Both the down and the up event take this branch, so one press runs
            // it twice. Returning true keeps the IME from handling the key.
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
    public void updateCCTextBox()
    {
        // Update cocos2dx text box layout:
        ((AppActivity)getContext()).setChatEditTextHeight(getViewLinesCount() - 1);

        // The height sent above is the capped line count minus one: one line sends 0, four or more
        // send 3. Empty text also restores the placeholder, while non-empty text leaves the
        // placeholder untouched here.
        if (length() == 0)
        {
            AppActivity.instance().setChatPlaceholder();
        }
    }

    //----------------------------------------------------------------------------------------------------------
	private class EditTextLinesLimiter implements TextWatcher
    {
        /**
         * Target of the rollback and caret calls; the constructor always passes the enclosing
         * field.
         */
        private EditText editText;
        /**
         * Text as it was just before the current edit, kept so an edit that exceeds the line limit
         * can be undone.
         */
        private String stringBefore = "";

        public EditTextLinesLimiter(EditText editText)
        {
            this.editText = editText;
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
            // Captured before every change, including the rollback's own setText.
            stringBefore = charSequence.toString();
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            // Runs on every change, including the rollback's setText, so the cocos box is resized
            // again after a rollback.
            updateCCTextBox();
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        public void afterTextChanged(Editable editable)
        {
            int maxLines;

            // TextView.getMaxLines exists only from API 16 on, so older devices read the limit
            // through the support-library helper.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                maxLines = editText.getMaxLines();
            }
            else
            {
                maxLines = TextViewCompat.getMaxLines(editText);
            }

            // For example, with a limit of 4, an edit that wraps the text onto a fifth line
            // triggers the rollback.
            if (editText.getLineCount() > maxLines)
            {
                // Saved before setText, because replacing the text moves the caret.
                int selectionStart = editText.getSelectionStart();
                // Reverts only when the old text was non-empty and shorter: "abc" growing to
                // "abcd" over the limit goes back to "abc". An over-limit edit from empty text, or
                // one that did not lengthen the text, is kept.
                if (stringBefore.length() > 0 && stringBefore.length() < editText.getText().length())
                {
                    editText.setText(stringBefore);
                }

                // After a rollback the saved caret can lie past the shorter text; for example, a
                // caret at 10 with 9 characters left is clamped to 9 so setSelection stays in
                // range.
                if (selectionStart >= editText.length())
                {
                    selectionStart = editText.length();
                }

                editText.setSelection(selectionStart);
            }
            else
            {
                // Re-applies the current caret position.
                editText.setSelection(editText.getSelectionStart());
            }
        }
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
            // Only the down event of DEL updates the box, and before super applies the deletion,
            // so it reports the line count before the delete; the text watcher reports again
            // afterwards.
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

            // Always forwards the event, so the deletion itself still happens.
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
