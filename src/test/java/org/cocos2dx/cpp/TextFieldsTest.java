/*
 * Drives the chat and input fields as the native game does, calling GameApp on the GL thread and
 * then letting the UI thread run what was posted. It checks both what the views show and which
 * native reports came back. Reports are read from Natives.calls with the native prefix removed,
 * and the list is cleared on each look, so each assertion sees only the reports since the last
 * one.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The input and chat fields, driven by the game through GameApp, reporting back to it. */
public class TextFieldsTest extends GameTestBase {
	private EditText chat, input;

	@Before
	public void fields() {
		// In the engine layout, child 0 wraps the chat field and child 1 the input field, in the
		// order onCreate added them; each wrapper holds its EditText as its first child.
		ViewGroup engine = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		chat = (EditText) ((ViewGroup) engine.getChildAt(0)).getChildAt(0);
		input = (EditText) ((ViewGroup) engine.getChildAt(1)).getChildAt(0);
		engine.getViewRootImpl().touchModeChanged(true); // a phone is played by touch
	}

	/** A call of the game on the GL thread, then what it posted to the UI thread. */
	private void game(Runnable call) throws InterruptedException {
		activity.runOnGLThread(call);
		gl();
		idle();
	}

	private void showInput(boolean multiline, int maxChars) throws InterruptedException {
		// Places the input field at 160, 100 with size 200 by 20 and red text;
		// setChatEditTextVisible with false as its second argument then shows the input field
		// rather than the chat.
		game(() -> GameApp.initInputTextParams(multiline, maxChars, 160, 100, 200, 20, 255, 0, 0));
		game(() -> GameApp.setChatEditTextVisible(true, false));
	}

	/** The reports that reached the game since the last look. */
	private List<String> reports() throws InterruptedException {
		gl();
		// substring(6) cuts the native prefix, so a call reads like SetChatEditTextHeight[0].
		List<String> names = Natives.calls.stream().map(c -> c.name().substring(6) + c.args()).toList();
		Natives.calls.clear();
		return names;
	}

	private boolean keyboard() {
		return shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible();
	}

	private void back() {
		// Back is dispatched before the IME, as when the keyboard is up.
		activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void inputFieldRoundTrip() throws Exception {
		showInput(true, 20);
		// Showing the input field focuses it, opens the keyboard and reports ShowChatKeys;
		// multiline gives four lines at most.
		assertTrue(input.isShown() && input.isFocused() && keyboard());
		assertEquals(4, input.getMaxLines());
		assertEquals(Color.RED, input.getCurrentTextColor());
		assertTrue(reports().contains("ShowChatKeys[]"));
		game(() -> GameApp.setInputText("hello"));
		String[] text = new String[1];
		game(() -> text[0] = GameApp.getChatEditTextString(false));
		assertEquals("hello", text[0]);
		game(() -> GameApp.setChatEditTextVisible(false, false));
		// Hiding leaves the input field INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, input.getVisibility());
	}

	@Test
	public void chatFieldRoundTrip() throws Exception {
		game(() -> GameApp.setChatEditTextVisible(true, true));
		assertTrue(chat.isShown() && ((EditTextAboveCocos) chat).getVisible());
		game(GameApp::onChatTap);
		assertTrue(chat.isFocused() && keyboard());
		assertEquals(List.of("ShowChatKeys[]"), reports());
		CountDownLatch hold = new CountDownLatch(1);
		// Holds the GL thread busy, so the reports from typing can only wait until it is released.
		activity.runOnGLThread(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		chat.getText().append("hi");
		assertTrue(Natives.calls.isEmpty()); // the reports wait for the GL thread
		hold.countDown();
		// Typing into the chat erases the placeholder and reports a height of 0 for a single line.
		assertEquals(List.of("EraseChatPlaceholder[]", "SetChatEditTextHeight[0]"), reports());
		String[] message = new String[1];
		// Reading the chat with true returns the text and empties the field, and the emptied field
		// reports the placeholder again.
		game(() -> message[0] = GameApp.getChatEditTextString(true));
		assertEquals("hi", message[0]);
		assertEquals("", chat.getText().toString());
		assertEquals("SetChatPlaceholder[]", reports().get(0));
	}

	@Test
	public void editPastMaxLinesIsRolledBackWithCaretClamped() throws Exception {
		showInput(false, 20);
		// Setting text into the empty single-line field keeps both lines.
		input.setText("a\nb"); // into an empty field: kept
		assertEquals("a\nb", input.getText().toString());
		input.setText("a");
		input.setSelection(1);
		// An insert that would pass the line limit is reverted, and the caret stays at 1 instead
		// of moving past the removed text.
		input.getText().insert(1, "\nb");
		assertEquals("a", input.getText().toString());
		assertEquals(1, input.getSelectionStart());
	}

	@Test
	public void filtersDropEmojiChunksAndCapTheLength() throws Exception {
		showInput(false, 5);
		input.getText().append("ab");
		// Each appended chunk holding an emoji is dropped whole, so c goes with the symbol.
		input.getText().append("c\u263A");
		input.getText().append("\uD83D\uDE00");
		input.getText().append("defg");
		// The limit of 5 keeps ab plus def of defg.
		assertEquals("abdef", input.getText().toString());
		chat.getText().append("x\uD83D\uDE00");
		assertEquals("", chat.getText().toString());
	}

	@Test
	@Config(qualifiers = "w320dp-h500dp-xhdpi")
	public void fieldsAreLaidOutFromCocosUnitsAndDensity() throws Exception {
		// CustomScrollableEditText's example: multiplier 2 (640 px wide), height 1000, one line.
		showInput(false, 20);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) input.getParent()).getLayoutParams();
		// The screen is 640 px wide and 1000 px high at multiplier 2: width 200 times 2 is 400 and
		// height 20 times 2 is 40. The left margin 320 minus 200 is 120, and the top margin 1000
		// minus 200 minus 20 is 780, so the position is the field's centre counted from the
		// bottom.
		assertArrayEquals(new int[] { 400, 40, 120, 780 }, new int[] { lp.width, lp.height, lp.leftMargin, lp.topMargin });
		// ScrollableEditText's example at density 2: margins 25 and 116 px, text 16.7 sp.
		lp = (FrameLayout.LayoutParams) ((View) chat.getParent()).getLayoutParams();
		assertArrayEquals(new int[] { 25, 116 }, new int[] { lp.leftMargin, lp.rightMargin });
		// 16.7 sp at density 2 is 33.4 px.
		assertEquals(33.4f, chat.getTextSize(), 0.01f);
	}

	@Test
	public void chatReportsHeightInLinesAndPlaceholder() throws Exception {
		game(() -> GameApp.setChatEditTextVisible(true, true));
		reports();
		chat.getText().append("a\nb");
		// Two lines report a height of 1, the line count minus one.
		assertEquals(List.of("EraseChatPlaceholder[]", "SetChatEditTextHeight[1]"), reports());
		chat.getText().append("\nc\nd\ne\nf\ng");
		// Seven lines still report 3.
		assertEquals(List.of("EraseChatPlaceholder[]", "SetChatEditTextHeight[3]"), reports());
		chat.getText().clear();
		// Clearing reports only the placeholder.
		assertEquals(List.of("SetChatPlaceholder[]"), reports());
		game(() -> GameApp.setChatEditTextVisible(false, true));
		reports();
		chat.getText().append("x"); // hidden: no reports
		assertEquals(List.of(), reports());
	}

	@Test
	public void backEndsTheInput() throws Exception {
		game(() -> GameApp.setChatEditTextVisible(true, true));
		game(GameApp::onChatTap);
		reports();
		back();
		assertFalse(chat.isFocused());
		assertEquals(List.of("HideChatKeys[]", "ChatEditTextLostInput[]"), reports());
		showInput(false, 20);
		reports();
		back();
		assertFalse(input.isFocused());
		assertEquals(List.of("HideChatKeys[]", "ChatEditTextLostInput[]"), reports());
	}
}
