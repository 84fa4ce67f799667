/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
