/*
 * Empty settings holder with no fields; its constructor does nothing.
 */
package com.solbeno.freshfood;

/**
 * App-wide settings holder, created once per process (App.config).
 */
public class Config {

	public Config() {
	}
}
