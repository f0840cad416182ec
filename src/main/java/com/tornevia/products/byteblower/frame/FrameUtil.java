package com.tornevia.products.byteblower.frame;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Collection of small functions that we need here and then to manipulate frames correctly.
 *
 */
public class FrameUtil
{
	/**
	 * Marker exception, because we do not have a PCAP library installed and cannot read PCAP files!
	 */
	public static final class NoInstalledPCapException
		extends RuntimeException
	{
		/**
		 * serialVersionUID.
		 */
		private static final long serialVersionUID = 7632971431156305223L;
	}

	private final static Logger LOGGER = Logger.getGlobal();

	/**
	 * Upper-case digits indexed by a 4-bit value, so toHex always yields two characters, e.g. -1
	 * gives "FF".
	 */
	private final static char[] helphex = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	// this is a utility class
	private FrameUtil() {
	}

	/**
	 * toHex.
	 * @param b byte
	 * @return string
	 */
	private static String toHex(byte b)
	{
		StringBuffer sb = new StringBuffer();
		// The byte is sign-extended to int, but masking with 0xF0 before the shift keeps the index
		// within 0..15.
		sb.append(helphex[(b & 0xF0) >> 4]);
		sb.append(helphex[b & 0x0F]);
		return sb.toString();
	}

	/**
	 * to_unsigned.
	 * @param b byte
	 * @return integer
	 */
	private static int to_unsigned(byte b)
	{
		// Maps -128..-1 to 128..255, e.g. -1 becomes 255.
		if (b < 0)
			return 256 + b;
		else
			return b;
	}

	/**
	 * @param buffer (raw data) to calculate the checksum for.
	 * @param size of the [header] for which we want the checksum.
	 * @param sum the initial checksum (usually starting with 0) used for chain in TCP calculations.
	 * @return the calculated checksum.
	 */
	static int calcCheckSum(byte[] buffer, int size,
			int sum)
	{
		// Sums big-endian 16-bit words without folding carries, so partial sums can be chained and
		// folded once with intFold. Example: bytes 12 34 FF 01 with size 4 give 0x1234 + 0xFF01 =
		// 0x11135.
		int cs = sum; // initial, usually 0 (for chain but can also be used for TCP)
		int pointer = 0;
		while (size > 1)
		{
			cs += to_unsigned(buffer[pointer]) << 8;
			cs += to_unsigned(buffer[pointer + 1]);
			pointer += 2;
			size -= 2;
		}
		// With an odd size the last byte is the high-order byte of a word padded with zero.
		if (size > 0)
			cs += to_unsigned(buffer[pointer]) << 8;
		return cs;
	}

	/**
	 * same version but to be used when we have a clean buffer.
	 * @param buffer (raw data) to calculate the checksum for.
	 * @param size of the [header] for which we want the checksum.
	 * @return the calculated checksum.
	 */
	static int calcCheckSum(byte[] buffer, int size)
	{
		return calcCheckSum(buffer, size, 0);
	}

	/**
	 * complement.
	 * @param i integer
	 * @return integer
	 */
	static int complement(int i)
	{
		// For i in 0..0xFFFF this returns 0xFFFF - i, the 16-bit one's complement; e.g. 0x1136
		// gives 0xEEC9.
		i ^= 0xffffffff;
		i ^= 0xffff;
		i++;
		i = -i;
		return i;
	}

	/**
	 * intFold.
	 * @param i integer
	 * @return integer
	 */
	static int intFold(int i)
	{
		// Adds the upper half into the lower until nothing is left above 16 bits, e.g. 0x11135
		// folds to 0x1135 + 0x1 = 0x1136.
		while ((i >> 16) != 0)
			i = (i & 0xffff) + (i >> 16);
		return i;
	}

	/**
	 * TODO: should this not be in SpecialFields ???
	 * This has nothing to do with the byte[] concept, so it never can be in ProtocolField.
	 *
	 * @param b byte
	 * @param bs BitSet
	 * @param offset integer
	 * @return integer
	 */
	static int byteToBitSet(byte b, BitSet bs, int offset)
	{
		// Bits are written most significant first into offset..offset+7 and offset + 8 is
		// returned, so calls can be chained byte after byte.
		if ((b & 0x80) == 0x80)
			bs.set(offset++);
		else
			bs.clear(offset++);
		if ((b & 0x40) == 0x40)
			bs.set(offset++);
		else
			bs.clear(offset++);
		if ((b & 0x20) == 0x20)
			bs.set(offset++);
		else
			bs.clear(offset++);
		if ((b & 0x10) == 0x10)
			bs.set(offset++);
		else
			bs.clear(offset++);
		if ((b & 0x08) == 0x08)
			bs.set(offset++);
		else
			bs.clear(offset++);
		if ((b & 0x04) == 0x04)
			bs.set(offset++);
		else
			bs.clear(offset++);
		if ((b & 0x02) == 0x02)
			bs.set(offset++);
		else
			bs.clear(offset++);
		if ((b & 0x01) == 0x01)
			bs.set(offset++);
		else
			bs.clear(offset++);

		return offset;
	}

	/**
	 * BitSettoString
	 * @param bs BitSet
	 * @param offset integer
	 * @param len integer
	 * @return  String
	 */
	static String BitSettoString(BitSet bs, int offset, int len)
	{
		char b;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i += 8)
		{
			b = BitSettochar(bs, offset + i);
			// Characters from 'A' through 'z' are kept as they are; any other byte is shown as
			// "(XX)" in hex. len counts bits and is read in steps of 8.
			if ((b >= 'A') && (b <= 'z'))
				sb.append(b);
			else
				sb.append("(" + toHex((byte) b) + ")");
		}
		return sb.toString();
	}

	/**
	 * BitSettochar
	 * @param bs BitSet
	 * @param offset integer
	 * @return char
	 */
	private static char BitSettochar(BitSet bs, int offset)
	{
		// Reads 8 bits most significant first, so the result is always within 0..255.
		char val = 0;
		for (int i = 0; i < 8; i++)
		{
			val <<= 1;
			if (bs.get(offset + i) == true)
				val++;
		}
		return val;
	}

	/**
	 * BitSettobyte
	 * @param bs BitSet
	 * @param offset integer
	 * @return byte
	 */
	static byte BitSettobyte(BitSet bs, int offset)
	{
		// Unlike BitSettochar the result wraps as a signed byte: a set first bit gives a negative
		// value, e.g. 10000000 gives -128.
		byte val = 0;
		for (int i = 0; i < 8; i++)
		{
			val <<= 1;
			if (bs.get(offset + i) == true)
				val++;
		}
		return val;
	}

	/**
	 * getBit
	 * @param buffer byte[]
	 * @param offset integer
	 * @return integer
	 */
	static int getBit(byte[] buffer, int offset)
	{
		// Bit 0 is the most significant bit of buffer[0]. The result is the masked value, not 0 or
		// 1, e.g. offset 3 returns 16 when set, so test it against zero.
		return buffer[offset / 8] & (1 << (7 - (offset % 8)));
	}

	/**
	 * setBit
	 * @param buffer byte[]
	 * @param offset integer
	 */
	static void setBit(byte[] buffer, int offset)
	{
		buffer[offset / 8] |= (1 << (7 - (offset % 8)));
	}

	/**
	 * resetBit
	 * @param buffer byte[]
	 * @param offset integer
	 */
	static void resetBit(byte[] buffer, int offset)
	{
		// The mask is cut to a byte before it is inverted, so only the addressed bit is cleared.
		buffer[offset / 8] =
				(byte) (buffer[offset / 8] & ~((byte) (1 << (7 - (offset % 8)))));
	}

	/**
	 * parseCSV
	 * @param line string
	 * @param end max value for ranges
	 * @return list of integers
	 */
	public static ArrayList<Integer> parseCSV(String line, int end)
	{
		// Spaces are removed first, so "1, 3 - 5" parses like "1,3-5". An empty line gives an
		// empty list.
		line = line.replaceAll(" ", "");
		ArrayList<Integer> list = new ArrayList<Integer>();
		StringTokenizer st = new StringTokenizer(line, ",");
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			// Order and duplicates are kept. With end 9, "1,3-5,7-" gives 1,3,4,5,7,8,9. A token
			// that is not a number throws NumberFormatException.
			if (token.contains("-"))
			{
				list.addAll(parseRange(token, end));
			}
			else
			{
				list.add(Integer.parseInt(token));
			}
		}
		return list;
	}

	private static Collection<? extends Integer> parseRange(String token, int end)
	{
		Collection<Integer> range = new ArrayList<Integer>();
		// split drops trailing empty strings, so "7-" has one part and runs up to end. A leading
		// dash leaves an empty first part that fails to parse; more than one dash gives an empty
		// range.
		String[] parts = token.split("-");
		if (parts.length == 1)
		{
			// open ended range
			int start = Integer.parseInt(parts[0]);
			for (int ctr = start; ctr <= end; ctr++)
			{
				range.add(ctr);
			}
			return range;
		}
		else if (parts.length == 2)
		{
			int start = Integer.parseInt(parts[0]);
			int endVal = Integer.parseInt(parts[1]);
			// A start above the end adds nothing.
			for (int ctr = start; ctr <= endVal; ctr++)
			{
				range.add(ctr);
			}
			return range;
		}
		return range;
	}

	/**
	 * @param location path to pcap file
	 * @return nr of packets in pcap
	 */
	public static int getnrPacketsInPcap(String location)
	{
		return PcapUtil.getnrPacketsInPcap(location);
	}
	
	/**
	 * Returns nth packet in pcap(index) to hex string
	 * @param file path to pcap file
	 * @param index 1-based index of the packet
	 * @return hex string of the packet, empty if not found
	 */
	public static String pcapToHexString(String file, int index)
	{
		return PcapUtil.pcapToHexString(file, index);
	}
}
