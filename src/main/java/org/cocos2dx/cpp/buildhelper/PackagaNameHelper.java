/*
 * Reads build values at runtime: getBuildConfigString reflects on the BuildConfig class in the
 * running app's package and returns a static field as a string, or an empty string if the class or
 * field is missing or inaccessible. getResourceValue resolves a drawable name to its resource id,
 * which is 0 when no such drawable exists.
 */
package org.cocos2dx.cpp.buildhelper;

import android.content.Context;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameApp;

public class PackagaNameHelper {

    public static String getBuildConfigString(String constantName) {
        return getValue("BuildConfig", constantName);
    }

    public static int getResourceValue(String constantName) {
        Context ctx = GameApp.instance();
        return ctx.getResources().getIdentifier(constantName, "drawable", ctx.getPackageName());
    }

    private static String getValue(String afterPackageName, String constantName) {
        try {
            String packageName = AppActivity.instance().getBaseContext().getPackageName();
            Class<?> clazz = Class.forName(packageName + "." + afterPackageName);
            return clazz.getField(constantName).get(null).toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "";
    }
}
