package com.tornevia.products.byteblower.utils;

/**
 * Hex conversions for addresses and captured bytes. Digits are upper case, as in FrameUtil.
 */
public class Utils
{
	private Utils() {
	}

	/**
	 * @param s one hex token of a MAC address, e.g. "aa", "0B" or "5"
	 * @return its byte; a longer token keeps its low 8 bits, so "127" gives 0x27
	 */
	public static byte string2byte(String s)
	{
		return (byte) Integer.parseInt(s, 16);
	}

	/**
	 * @param b byte
	 * @return the byte as two upper-case hex digits, e.g. "0B"
	 */
	public static String byte2string(byte b)
	{
		return String.format("%02X", b & 0xFF);
	}

	/**
	 * @param buffer bytes
	 * @return every byte as two upper-case hex digits, with no separator
	 */
	public static String bufferToHexString(byte[] buffer)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : buffer)
		{
			sb.append(byte2string(b));
		}
		return sb.toString();
	}
}
