/*
 * Starts the activity through GameTestBase and checks that start-up joined everything. The static
 * instance, the engine context and GameApp all point to the same objects, and both text fields sit
 * in the engine layout. Once the main looper and GL thread drain, billing is available and the OK
 * sign-in screen was requested; destroying the activity then turns billing off.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.cpp.inapp.InAppBilling;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;

import ru.ok.android.sdk.OkAuthActivity;
import ru.ok.android.sdk.Odnoklassniki;

/** The program starts as Android starts it, with every part joined. */
public class AppActivityTest extends GameTestBase {
	@Test
	public void startJoinsEveryPart() throws Exception {
		assertSame(activity, AppActivity.instance());
		assertSame(activity, Cocos2dxActivity.getContext());
		assertSame(GameApp.instance(), activity.getApplication());

		// The content view's first child is the engine's frame layout that onCreate added the
		// fields to; the classes go into a set, so the child order does not matter.
		ViewGroup engineLayout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Set<Class<?>> fields = new HashSet<>();
		for (int i = 0; i < engineLayout.getChildCount(); i++)
			fields.add(engineLayout.getChildAt(i).getClass());
		assertTrue(fields.contains(ScrollableEditText.class));
		assertTrue(fields.contains(CustomScrollableEditText.class));

		idle();
		assertTrue(InAppBilling.IsAvailable());
		assertNotNull(Odnoklassniki.getInstance());
		// onStart reached OdnoklassnikiSC.onStart, which asks for the OK sign-in screen.
		assertEquals(OkAuthActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

		controller.pause().stop().destroy();
		assertFalse(InAppBilling.IsAvailable());
	}
}
