/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
