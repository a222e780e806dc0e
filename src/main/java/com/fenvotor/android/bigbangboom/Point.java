/*
 * Plain holder for a float position and two byte fields, holders and color.
 */
package com.fenvotor.android.bigbangboom;

public class Point {
	float x, y;
	byte holders;
	byte color;
}
