/*
 * Stand-in for the colour generator of a letter-avatar library that no registry serves, written
 * from Call_container's calls alone: b.a(key) picks a colour from a fixed palette by the key's
 * hash, so the same key always gets the same colour.
 */
package com.a.a.a;

public class a_2 {
	public static final a_2 b = new a_2();

	private final int[] colors = { 0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8,
			0xFF4DB6AC, 0xFFA1887F, 0xFF7986CB };

	public int a(Object key) {
		return colors[Math.abs(key.hashCode() % colors.length)];
	}
}
