/*
 * Holds a static helper for joining byte pairs from decoded rows.
 */
package com.obrozo.diagnostic;

/**
 * Helpers for the values that StreamParser decodes.
 */
public class ParserUtil
{
	/**
	 * Joins the two bytes of a raw row into the unsigned 16-bit value high*256+low, 0..65535.
	 */
	public static int getRawWaveValue(byte high, byte low)
	{
		// The masks stop sign extension, so 0xFF,0xFF gives 65535 rather than -1, and 0x01,0x02
		// gives 258.
		return ((high & 0xFF) << 8) | (low & 0xFF);
	}
}
