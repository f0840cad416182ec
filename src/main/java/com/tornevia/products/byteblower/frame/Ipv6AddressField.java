package com.tornevia.products.byteblower.frame;

import java.util.ArrayList;
import java.util.regex.Pattern;

/** Specialized class for the IPv6 address */
public class Ipv6AddressField extends ProtocolField {
	/**
	 * List of the 16 address bytes in wire order. set(NetworkAddressBytes) rejects any other
	 * length.
	 */
	private class NetworkAddressBytes extends ArrayList<Byte> {

		private static final long serialVersionUID = 1L;
	}

	// Fields

	private IntegerField octet0 = new IntegerField(8);
	private IntegerField octet1 = new IntegerField(8);
	private IntegerField octet2 = new IntegerField(8);
	private IntegerField octet3 = new IntegerField(8);
	private IntegerField octet4 = new IntegerField(8);
	private IntegerField octet5 = new IntegerField(8);
	private IntegerField octet6 = new IntegerField(8);
	private IntegerField octet7 = new IntegerField(8);
	private IntegerField octet8 = new IntegerField(8);
	private IntegerField octet9 = new IntegerField(8);
	private IntegerField octet10 = new IntegerField(8);
	private IntegerField octet11 = new IntegerField(8);
	private IntegerField octet12 = new IntegerField(8);
	private IntegerField octet13 = new IntegerField(8);
	private IntegerField octet14 = new IntegerField(8);
	private IntegerField octet15 = new IntegerField(8);
	private static final int LENGTH = 16;
	/**
	 * The full form with no dropped zeros is 8 blocks of 4 hex digits plus 7 colons: 8*4+7 = 39.
	 */
	private static final int COMPLETE_STRING_LENGTH = 39;
	/**
	 * A block is 1 to 4 hex digits, so leading zeros may be dropped. The "Z" marker used for "::"
	 * never matches.
	 */
	private static final String regexp_hex_block = "[0-9A-Fa-f]{1,4}";

	// Methods

	/**
	 * Create a new Ipv6AddressField of given size
	 * 
	 * @param s
	 *            the size in bits
	 */
	Ipv6AddressField(int s) {
		super(s);
		octet0.set(0);
		octet1.set(0);
		octet2.set(0);
		octet3.set(0);
		octet4.set(0);
		octet5.set(0);
		octet6.set(0);
		octet7.set(0);
		octet8.set(0);
		octet9.set(0);
		octet10.set(0);
		octet11.set(0);
		octet12.set(0);
		octet13.set(0);
		octet14.set(0);
		octet15.set(0);
	}

	@Override
	public int set(int bufsize, byte[] buffer, int offset) {
		// octet0 is read first, so the first byte in the buffer becomes the first address byte.
		// Each octet gets the room left after earlier octets, and the result is the offset just
		// past octet15.
		int initialOffset = offset;
		int used = 0;
		// Fewer bits than the sixteen octets need: -1, and no octet is read.
		if (bufsize < getSize()) {
			return -1;
		}
		offset = octet0.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet1.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet2.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet3.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet4.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet5.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet6.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet7.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet8.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet9.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet10.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet11.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet12.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet13.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet14.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		offset = octet15.set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		return initialOffset + used;
	}

	/**
	 * Set the Ip address value
	 * 
	 * @param o0
	 *            the 1st byte of the IP address
	 * @param o1
	 *            the 2nd byte of the IP address
	 * @param o2
	 *            the 3rd byte of the IP address
	 * @param o3
	 *            the 4th byte of the IP address
	 * @param o4
	 *            the 5th byte of the IP address
	 * @param o5
	 *            the 6th byte of the IP address
	 * @param o6
	 *            the 7th byte of the IP address
	 * @param o7
	 *            the 8th byte of the IP address
	 * @param o8
	 *            the 9th byte of the IP address
	 * @param o9
	 *            the 10th byte of the IP address
	 * @param o10
	 *            the 11th byte of the IP address
	 * @param o11
	 *            the 12th byte of the IP address
	 * @param o12
	 *            the 13th byte of the IP address
	 * @param o13
	 *            the 14th byte of the IP address
	 * @param o14
	 *            the 15th byte of the IP address
	 * @param o15
	 *            the 16th byte of the IP address
	 */
	private void set(int o0, int o1, int o2, int o3, int o4, int o5, int o6, int o7, int o8, int o9, int o10,
	                 int o11, int o12, int o13, int o14, int o15) {
		octet0.set(o0);
		octet1.set(o1);
		octet2.set(o2);
		octet3.set(o3);
		octet4.set(o4);
		octet5.set(o5);
		octet6.set(o6);
		octet7.set(o7);
		octet8.set(o8);
		octet9.set(o9);
		octet10.set(o10);
		octet11.set(o11);
		octet12.set(o12);
		octet13.set(o13);
		octet14.set(o14);
		octet15.set(o15);
	}

	private void set(NetworkAddressBytes ipv6AddressBytes) {
		// Exactly sixteen bytes are required. Any other count fails before an octet is changed, so
		// the field keeps its old value.
		if (ipv6AddressBytes.size() != LENGTH) {
			throw new NumberFormatException("Invalid IPv6 address byte size : " + ipv6AddressBytes.size());
		}
		// Counting down from LENGTH makes list index i land in octet i.
		int ipv6ByteNumber = LENGTH;
		octet15.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet14.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet13.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet12.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet11.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet10.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet9.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet8.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet7.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet6.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet5.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet4.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet3.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet2.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet1.set(ipv6AddressBytes.get(--ipv6ByteNumber));
		octet0.set(ipv6AddressBytes.get(--ipv6ByteNumber));
	}

	/**
	 * Set the IP address using a string with format NNNN:NNNN:NNNN:NNNN:NNNN:NNNN:NNNN:NNNN.
	 * 
	 * @param address
	 *            the string containing the complete IPv6 address in colon notation
	 */
	void set(String address) {
		set(createBytesFromString(address));
	}

	/**
	 * Validation here allows the all-zero address, which Ipv6Packet.do_default sets through this
	 * path.
	 */
	private NetworkAddressBytes createBytesFromString(String ipv6Address) throws IllegalArgumentException {
		if (!isValid(ipv6Address, true)) {
			throw new IllegalArgumentException("Failed to parse IPv6 address from String.");
		}
		return getBytes(ipv6Address);
	}

	private final NetworkAddressBytes getBytes(String address) {
		NetworkAddressBytes value = new NetworkAddressBytes();
		if (isValid(address, true)) {
			try {
				// First correct some parts
				address = address.replaceAll("::", ":Z:");
				String[] addresParts = address.split(":");
				int size = addresParts.length;
				String addr = "";
				for (int i = 0; i < size; ++i) {
					String s = addresParts[i];

					// The run fills 9 - size zero blocks, because size counts the marker itself.
					// With 3 tokens that is 6 blocks, and 1 + 6 + 1 = 8. A leading "::" gives an
					// empty first token that is padded to "0000" below, which keeps "::1" at 8
					// blocks. A marker that stands for no block stays empty.
					if (s.equals("Z")) {
						s = "";
						// Suppressed consecutive zeros ?
						for (int k = size; k <= 8; ++k) {
							s += "0000";
						}
					}
					// Each block is left-padded to 4 hex digits, so "90" becomes "0090".
					while (s.length() < 4 && !addresParts[i].equals("Z")) {
						s = "0" + s;
					}
					addr += s;
				}
				// 8 blocks of 4 hex digits make 32 digits, which is 16 bytes.
				if (addr.length() != 32) {
					// Wrong hex length. Check IpV6 address.
					return null;
				}
				// Split into hex byte blocks.
				for (int i = 0; i < 32; i += 2) {
					// Two hex digits per byte, taken left to right.
					String hexByte = addr.substring(i, i + 2);
					Byte newByte = toByte(hexByte);
					value.add(newByte);
				}
				return value;
			} catch (Exception e) {
				// should not occur
				System.out.println("Ipv6AddressField::getBytes : caught Exception : " + e.getMessage());
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Each hex digit is parsed on its own because Byte.parseByte with radix 16 only accepts values
	 * up to 7f. The compound shift keeps a signed byte, so "ff" gives -1 and every byte from 80 up
	 * comes out negative.
	 */
	private Byte toByte(String hexByte) {
		byte hi = Byte.parseByte(String.valueOf(hexByte.charAt(0)), 16);
		byte lo = Byte.parseByte(String.valueOf(hexByte.charAt(1)), 16);
		hi &= 0xF;
		hi <<= 4;
		hi |= lo;
		return hi;
	}

	/**
	 * Checks if a given IPv6 address is a valid address.
	 * 
	 * <p>
	 * An IPv6 address is written using hex characters. Valid characters: [0123456789abcdefABCDEF]. These hex characters must be written
	 * divided into blocks of exactly 4 characters, separated by colons. The hex value should keep the same with format replacing. Each block
	 * represents a 2-byte value. Leading zeros can be omitted. The total block size is 8, which results in a 128-bit field. A complete hex
	 * IPv6 string will be 8*4+7=39 characters. In some cases we can find a sequence of consecutive 0-hex value blocks. In such a case, the
	 * sequence can be omitted in the string using a double-colon. This can only be done once for each ip address. Some examples: <br>
	 * 1234:0000:0000:5678:90:0000:0000:0000 valid (1) 1234:0AB2:0000:5678:90:0000:00:00 valid (2) 1234::2234 valid (3) 1234:::4321 invalid
	 * (4) 1234::2234:1234:2234::1233 invalid (5)
	 * 
	 * @param address
	 * @param allowZero
	 *            : When true we allow the address value zero
	 * @param allowRedundantZeros
	 *            : When false only the complete 39-character string is accepted
	 * @return boolean whether the given ipv6 address is valid or not
	 */
	public final static boolean isValid(String address, boolean allowZero, boolean allowRedundantZeros) {
		// The empty string is rejected. A null address throws NullPointerException here.
		int len = address.length();
		if (len == 0) {
			return false;
		}
		// Only strings of exactly 39 characters pass. With blocks of 1 to 4 digits, that means the
		// full 8x4 form, with no "::" and no shortened block.
		if (!allowRedundantZeros) {
			if (len != COMPLETE_STRING_LENGTH) {
				return false;
			}
		}

		// Simple check on well formatted address string
		// (a written "Z" would pass for the "::" marker below)
		if (address.indexOf(":::") != -1 || address.indexOf("Z") != -1) {
			return false;
		}

		// First correct some parts.
		String zstr = "Z";
		// "Z" is not a hex digit, so after the split it can be counted apart from real blocks.
		address = address.replaceAll("::", ":" + zstr + ":");
		// Check left and right position of a double colon
		int last = address.length() - 1;
		// A leading colon is allowed only as part of a leading "::". ":1234" fails, while "::1"
		// (now ":Z:1") passes.
		if ((address.indexOf(":") == 0) && (address.indexOf(":Z") != 0)) {
			return false;
		}
		// The same rule applies to a trailing colon. "1234:" fails, while "1234::" (now "1234:Z:")
		// passes.
		if ((address.lastIndexOf(":") == last) && (address.lastIndexOf("Z:") != last - 1)) {
			return false;
		}

		// Then split and check every parts.
		String[] split = address.split(":");
		// zeros counts "::" markers and blocks counts written hex blocks. allZero stays true when
		// no written block is nonzero, which includes "::" alone.
		int zeros = 0;
		int blocks = 0;
		boolean allZero = true;
		for (int i = 0; i < split.length; ++i) {
			String s = split[i];
			// A leading ":Z" leaves an empty first token after split. It counts as neither a block
			// nor a marker.
			if (s.length() == 0) {
				continue;
			}
			if (s.equals(zstr)) {
				++zeros;
				continue;
			} else {
				String regexp = regexp_hex_block;
				if (!Pattern.matches(regexp, s)) {
					return false;
				}
				// The regex caps a block at 4 hex digits, so the value is at most 0xFFFF.
				int value = Integer.valueOf(s, 16);
				if (value != 0) {
					allZero = false;
				}
				blocks++;
			}
		}
		// allZero==true means that the ip address is represented as zeros
		// In some IP protocol usages, it is not allowed to 'send' to zero or
		// you cannot really use zero as IpV6 address.
		if (allZero && !allowZero) {
			return false;
		}
		if (blocks > 8) {
			return false;
		}
		// Eight written blocks leave nothing for "::" to stand for.
		if (blocks == 8 && zeros != 0) {
			return false;
		}
		// Fewer than eight blocks need exactly one "::". Two markers, as in
		// "1234::2234:1234:2234::1233", fail here.
		if ((blocks < 8) && (zeros != 1)) {
			return false;
		}

		return true;
	}

	/**
	 * Checks if a given IPv6 address is a valid address.
	 * 
	 * <p>
	 * An IPv6 address is written using hex characters. Valid characters: [0123456789abcdefABCDEF]. These hex characters must be written
	 * divided into blocks of exactly 4 characters, separated by colons. Each block represents a 2-byte value. Leading zeros can be omitted.
	 * The total block size is 8, which results in a 128-bit field. A complete hex IPv6 string will be 8*4+7=39 characters. In some cases we
	 * can find a sequence of consecutive 0-hex value blocks. In such a case, the sequence can be omitted in the string using a double-colon.
	 * This can only be done once for each ip address. Some examples: <br>
	 * 1234:0000:0000:5678:90:0000:0000:0000 valid (1) 1234:0AB2:0000:5678:90:0000:00:00 valid (2) 1234::2234 valid (3) 1234:::4321 invalid
	 * (4) 1234::2234:1234:2234::1233 invalid (5)
	 * 
	 * @param address
	 * @param allowZero
	 *            : When true we allow the address value zero
	 * @return boolean whether the given ipv6 address is valid or not
	 */
	private final boolean isValid(String address, boolean allowZero) {
		// Abbreviated forms are always accepted through this overload.
		return isValid(address, allowZero, true);
	}

	/**
	 * Function to write the whole field to a buffer (Adhering 'big endian' requirement to be a network layer)
	 * 
	 * @param buffer
	 *            the buffer to write to
	 * @param o
	 *            the start offset
	 * @return the offset after the complete write
	 */
	public int dump(byte[] buffer, int o) {
		// octet0 is written first, which gives network (big-endian) byte order.
		o = octet0.dump(buffer, o);
		o = octet1.dump(buffer, o);
		o = octet2.dump(buffer, o);
		o = octet3.dump(buffer, o);
		o = octet4.dump(buffer, o);
		o = octet5.dump(buffer, o);
		o = octet6.dump(buffer, o);
		o = octet7.dump(buffer, o);
		o = octet8.dump(buffer, o);
		o = octet9.dump(buffer, o);
		o = octet10.dump(buffer, o);
		o = octet11.dump(buffer, o);
		o = octet12.dump(buffer, o);
		o = octet13.dump(buffer, o);
		o = octet14.dump(buffer, o);
		o = octet15.dump(buffer, o);
		return o;
	}

	private String addZeros(String hexString) {
		// Each octet is padded to two hex digits, so every printed block is four digits wide.
		while (hexString.length() < 2) {
			hexString = "0" + hexString;
		}
		return hexString;
	}

	/**
	 * Return the textual representation of the field
	 * 
	 * @return the ip address in the colon notation
	 */
	public String toString() {
		// The output is always the full 8-block form without "::", two octets per block joined by
		// colons.
		StringBuffer sb = new StringBuffer();
		sb.append(addZeros(octet0.toHexString()));
		sb.append(addZeros(octet1.toHexString()));
		sb.append(":");
		sb.append(addZeros(octet2.toHexString()));
		sb.append(addZeros(octet3.toHexString()));
		sb.append(":");
		sb.append(addZeros(octet4.toHexString()));
		sb.append(addZeros(octet5.toHexString()));
		sb.append(":");
		sb.append(addZeros(octet6.toHexString()));
		sb.append(addZeros(octet7.toHexString()));
		sb.append(":");
		sb.append(addZeros(octet8.toHexString()));
		sb.append(addZeros(octet9.toHexString()));
		sb.append(":");
		sb.append(addZeros(octet10.toHexString()));
		sb.append(addZeros(octet11.toHexString()));
		sb.append(":");
		sb.append(addZeros(octet12.toHexString()));
		sb.append(addZeros(octet13.toHexString()));
		sb.append(":");
		sb.append(addZeros(octet14.toHexString()));
		sb.append(addZeros(octet15.toHexString()));
		return sb.toString();
	}

	@Override
	public ProtocolField clone(ProtocolField parent) {
		// parent is not used. The copy gets the same size and octet values in its own IntegerField
		// objects.
		Ipv6AddressField ipv6Copy = new Ipv6AddressField(getSize());
		ipv6Copy.set(octet0.value, octet1.value, octet2.value, octet3.value, octet4.value,
		             octet5.value, octet6.value, octet7.value, octet8.value, octet9.value,
		             octet10.value, octet11.value, octet12.value, octet13.value, octet14.value,
		             octet15.value);
		return ipv6Copy;
	}
}
