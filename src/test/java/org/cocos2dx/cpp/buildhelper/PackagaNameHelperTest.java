/*
 * Checks the helper's lookups by name, a BuildConfig field's string and a drawable's resource id,
 * and that unknown names give the empty string and 0.
 */
package org.cocos2dx.cpp.buildhelper;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.cpp.GameTestBase;
import org.cocos2dx.cpp.R;
import org.junit.Test;

public class PackagaNameHelperTest extends GameTestBase {
	@Test
	public void readsBuildConfigAndDrawables() {
		assertEquals("OM", PackagaNameHelper.getBuildConfigString("FLAVOR"));
		assertEquals("", PackagaNameHelper.getBuildConfigString("NONE"));
		assertEquals(R.drawable.icon, PackagaNameHelper.getResourceValue("icon"));
		assertEquals(0, PackagaNameHelper.getResourceValue("none"));
	}
}
