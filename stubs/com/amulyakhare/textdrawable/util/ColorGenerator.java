/*
 * Stand-in for ColorGenerator, the colour generator of the letter-avatar library that no registry
 * serves, written from Call_container's calls alone: MATERIAL.getColor(key) picks a colour from a
 * fixed palette by the key's hash, so the same key always gets the same colour.
 */
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {
	public static final ColorGenerator MATERIAL = new ColorGenerator();

	private final int[] colors = { 0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8,
			0xFF4DB6AC, 0xFFA1887F, 0xFF7986CB };

	public int getColor(Object key) {
		return colors[Math.abs(key.hashCode() % colors.length)];
	}
}
