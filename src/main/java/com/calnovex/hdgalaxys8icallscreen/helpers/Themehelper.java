package com.calnovex.hdgalaxys8icallscreen.helpers;

/**
 * Dialog colour themes; index 0 is the one the after-call dialog uses.
 */
public class Themehelper {
	public static String[] text_color = { "#212121" };
	public static String[] back_color = { "#FFFFFF" };
}
