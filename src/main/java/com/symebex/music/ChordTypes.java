/*
 * Enum with two constants, MAJOR and MINOR, carrying no data.
 */
package com.symebex.music;

public enum ChordTypes {
	MAJOR, MINOR;
}
