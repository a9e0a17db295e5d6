package com.solbeno.freshfood.db;

/**
 * Holds all the constants and String literal properties
 */
public class AppConstants {
	// Database related constants
	public static final String LOG_TAG = "Hello DB";// 日志标签
}
