package com.tornevia.products.byteblower.frame;

import com.tornevia.products.byteblower.utils.Utils;

import java.util.StringTokenizer;

/** Specialized class for representing a MAC address */
class MacAddressField extends ProtocolField {
	// Fields

	private IntegerField octet0 = new IntegerField(8);
	private IntegerField octet1 = new IntegerField(8);
	private IntegerField octet2 = new IntegerField(8);
	private IntegerField octet3 = new IntegerField(8);
	private IntegerField octet4 = new IntegerField(8);
	private IntegerField octet5 = new IntegerField(8);

	// Methods

	/**
	 * Create a new MacAddressField with specified size
	 * 
	 * @param s
	 *            the size in bits
	 */
	MacAddressField(int s) {
		super(s);
		// All six octets start at zero.
		octet0.set(0);
		octet1.set(0);
		octet2.set(0);
		octet3.set(0);
		octet4.set(0);
		octet5.set(0);
	}

	public int set(int bufsize, byte[] buffer, int offset) {
		int initialOffset = offset;
		int used = 0;
		// Fewer bits than the six octets need: -1, and no octet is read.
		if (bufsize < getSize()) {
			return -1;
		}

		// Octets are read in order with octet0 first. The return value is the offset just past
		// octet5.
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
		return offset;
	}

	/**
	 * Set the octets of the MAC address
	 * 
	 * @param o0
	 *            octet 1
	 * @param o1
	 *            octet 2
	 * @param o2
	 *            octet 3
	 * @param o3
	 *            octet 4
	 * @param o4
	 *            octet 5
	 * @param o5
	 *            octet 6
	 */
	private void set(int o0, int o1, int o2, int o3, int o4, int o5) {
		octet0.set(o0);
		octet1.set(o1);
		octet2.set(o2);
		octet3.set(o3);
		octet4.set(o4);
		octet5.set(o5);
	}

	/**
	 * Set the octets using a string of notation xx-yy-zz-aa-bb-cc
	 * 
	 * @param s
	 *            the string containing the whole MAC address
	 */
	void set(String s) {
        // Colons become dashes, so "00:11:22:33:44:55" and "00-11-22-33-44-55" parse the same.
        // Empty tokens are skipped, so "00--11" counts as one separator. Tokens past the sixth are
        // ignored. With fewer than six tokens, nextToken throws NoSuchElementException after the
        // earlier octets have already changed.
        s = s.replaceAll(":", "-");
		StringTokenizer st = new StringTokenizer(s, "-");
		octet0.set(Utils.string2byte(st.nextToken()));
		octet1.set(Utils.string2byte(st.nextToken()));
		octet2.set(Utils.string2byte(st.nextToken()));
		octet3.set(Utils.string2byte(st.nextToken()));
		octet4.set(Utils.string2byte(st.nextToken()));
		octet5.set(Utils.string2byte(st.nextToken()));
	}

	/**
	 * retrieves the value of the MAC address
	 * 
	 * @return the value of the MAC address in some object
	 */
	public Object getValue() {
        System.out.println("MacAddress::getValue() - Missing...");
		return new Object();
	}

	/**
	 * Write the field to the buffer
	 * 
	 * @param buffer
	 *            the buffer to write to
	 * @param o
	 *            the offset inside the buffer
	 * @return the offset after the field has been written
	 */
	public int dump(byte[] buffer, int o) {
		// octet0 is written first, the same order as the string form.
		o = octet0.dump(buffer, o);
		o = octet1.dump(buffer, o);
		o = octet2.dump(buffer, o);
		o = octet3.dump(buffer, o);
		o = octet4.dump(buffer, o);
		o = octet5.dump(buffer, o);
		return o;
	}

	/**
	 * Return the textual representation of the field
	 * 
	 * @return the value of the field as a string
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Each octet is narrowed to byte before formatting.
		sb.append(Utils.byte2string((byte) octet0.getIntValue()));
		sb.append("-");
		sb.append(Utils.byte2string((byte) octet1.getIntValue()));
		sb.append("-");
		sb.append(Utils.byte2string((byte) octet2.getIntValue()));
		sb.append("-");
		sb.append(Utils.byte2string((byte) octet3.getIntValue()));
		sb.append("-");
		sb.append(Utils.byte2string((byte) octet4.getIntValue()));
		sb.append("-");
		sb.append(Utils.byte2string((byte) octet5.getIntValue()));
		return sb.toString();
	}

	public static void main(String[] argv) {

		MacAddressField mac1 = new MacAddressField(48);
		MacAddressField mac2 = new MacAddressField(48);
		mac1.set("127-0-0-1-0-3");
		System.out.println(mac1.toString());
		// mac2 is never set, so it prints the six zero octets from the constructor.
		System.out.println(mac2.toString());
	}

	@Override
	public ProtocolField clone(ProtocolField parent) {
		// parent is not used. The copy gets the same size and octet values.
		MacAddressField macCopy = new MacAddressField(getSize());
		macCopy.set(octet0.value, octet1.value, octet2.value, octet3.value, octet4.value, octet5.value);
		return macCopy;
	}
}
