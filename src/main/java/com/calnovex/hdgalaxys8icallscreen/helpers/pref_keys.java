/*
 * Names the preference keys as constants, each equal to its own name, so callers share one
 * spelling.
 */
package com.calnovex.hdgalaxys8icallscreen.helpers;

/**
 * Keys of the "pref" SharedPreferences file.
 */
public class pref_keys {
	/**
	 * Stored as a boolean; false limits recording to the numbers in tblcontact.
	 */
	public static final String callrecord_all = "callrecord_all";
	public static final String in_number = "in_number";
	public static final String call_name = "call_name";
	public static final String out_number = "out_number";
	public static final String showcontainer = "showcontainer";
	public static final String OS10CALLSCREEN_FromGallery = "OS10CALLSCREEN_FromGallery";
	public static final String OS10CALLSCREEN_positionid = "OS10CALLSCREEN_positionid";
}
