package com.brabefen.ahstudio;

/**
 * The build's constants (Maven writes no BuildConfig, so it is kept here by hand).
 */
public final class BuildConfig {
	public static final String APPLICATION_ID = "com.brabefen.ahstudio";
}
