/*
 * Stand-in for the IronSource ads SDK (com.ironsource.mediationsdk.model), written for this
 * repository; not the maker's code. The placement a rewarded video was shown in.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
	private final String name;

	public Placement(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
