/*
 * Mutable holder pairing one player name with its score in a ranking table.
 */
package com.fenvotor.android.topscores;

public class Record {
	public String name;
	public int score;
}
