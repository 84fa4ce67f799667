/*
 * Stand-in for Google Play services (com.google.android.gms.common), written for this repository;
 * not the maker's code. The screen that resolves a failed connection (sign-in, account choice);
 * what it answers is the result set for it.
 */
package com.google.android.gms.common;

import android.app.Activity;

public class ResolutionActivity extends Activity {
}
