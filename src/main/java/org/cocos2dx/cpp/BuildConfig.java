package org.cocos2dx.cpp;

/**
 * The app's build constants, read by name through PackagaNameHelper.getBuildConfigString.
 */
public final class BuildConfig {
	/** The build's type: one of AppActivity.BuildType. */
	public static final String FLAVOR = "OM";
}
