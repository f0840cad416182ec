/*
 * Models an ARP packet for Ethernet and IPv4 as an ordered list of nine header fields plus a
 * trailing raw field, indexed by the private constants HARD_TYPE through PADDING. The no-argument
 * constructor builds the fields in wire order and fills defaults, and set parses them in that same
 * order from a buffer, carrying one running offset from field to field. The typed setters and
 * getters cast whatever field sits at a fixed index, so the add order in the constructor, the
 * index constants and FIELD_NAMES must stay aligned. The padding slot doubles as the payload,
 * which setPayload replaces.
 */
package com.tornevia.products.byteblower.frame;

import java.util.Arrays;
import java.util.List;

public class ARPPacket extends ProtocolLayer {
	/**
	 * Sum of the nine header field widths: 16+16+8+8+16+48+32+48+32 = 224, with the trailing raw
	 * field contributing 0.
	 */
	private static final int ARPSIZE = 224;

	public static final int HARDWARE_TYPE_ETHERNET = 1;

	public static final int PROTOCOL_TYPE_IPV4 = 0x800;

	public static final int OPERATION_REQUEST = 1;
	public static final int OPERATION_REPLY = 2;

	public static final int HARDWARE_LENGTH_ETHERNET = 6;
	public static final int PROTOCOL_LENGTH_IPV4 = 4;

	private static final int HARD_TYPE = 0;
	private static final int PRO_TYPE = 1;
	private static final int HARD_LEN = 2;
	private static final int PRO_LEN = 3;
	private static final int OP = 4;
	private static final int SHA = 5;
	private static final int SPA = 6;
	private static final int THA = 7;
	private static final int TPA = 8;
	private static final int PADDING = 9;

	private final static String[] FIELD_NAMES = { "Hardware Type",
			"Protocol Type", "Hardware Length", "Protocol Length", "Operation",
			"Sender Hardware Address", "Sender Protocol Address",
			"Target Hardware Address", "Target Protocol Address", "PADDING", };

	public ARPPacket() {
		super(0);

		// The order of these adds defines the indexes HARD_TYPE..PADDING, so inserting or moving a
		// field here shifts every accessor and the FIELD_NAMES mapping.
		fields.add(new IntegerField(16)); // hardware type
		fields.add(new IntegerField(16)); // protocol type
		fields.add(new IntegerField(8)); // 6 for ethernet MAC Addr length
		fields.add(new IntegerField(8)); // 4 for IPv4 address length
		fields.add(new IntegerField(16)); // Operation code
		fields.add(new MacAddressField(48)); // sender hardware address
		fields.add(new Ipv4AddressField(32)); // sender protocol address
		fields.add(new MacAddressField(48)); // target hardware address
		fields.add(new Ipv4AddressField(32)); // target protocol address
		// Zero-width raw field at index PADDING; set parses trailing data into it and setPayload
		// swaps it out.
		fields.add(new RawField(0));

		do_default();
	}

	public ARPPacket(ProtocolLayer parent) {
		this();
		setParent(parent);
	}

	/**
	 * The operation field is not given a value here, only types, lengths and the four addresses.
	 */
	private void do_default() {
		setHardType(HARDWARE_TYPE_ETHERNET);
		setProType(PROTOCOL_TYPE_IPV4);
		setHardLen(HARDWARE_LENGTH_ETHERNET);
		setProLen(PROTOCOL_LENGTH_IPV4);

		setSHA("00-00-00-00-00-00");
		setSPA("00.00.00.00");
		setTHA("00-00-00-00-00-00");
		setTPA("00.00.00.00");

		// Assigned directly to the 224 header total rather than computed from the fields.
		size = ARPSIZE;
	}

	/**
	 * Each field's set returns the offset just past itself or -1, and used measures how far
	 * parsing has moved from initialOffset. Returns -1 as soon as a field fails or the total
	 * exceeds bufsize, otherwise the offset just after the last field.
	 */
	public int set(int bufsize, final byte[] buffer, int offset) {
		final int initialOffset = offset;
		int used = 0;
		size = 0;

		for (int i = HARD_TYPE; i <= PADDING; i++) {
			offset = fields.get(i).set(bufsize - used, buffer, offset);
			used = offset - initialOffset;
			// Checked after every field, so parsing stops at the first field that fails or
			// overruns the buffer.
			if (offset == -1 || used > bufsize)
				return -1;
		}
		// Reached only when all ten fields parsed, so a failed parse leaves size at the 0 assigned
		// above.
		calcSize();

		return initialOffset + used;
	}

	public void setHardType(int hardType) {
		((IntegerField) fields.get(HARD_TYPE)).set(hardType);
	}

	public void setProType(int proType) {
		((IntegerField) fields.get(PRO_TYPE)).set(proType);
	}

	public void setHardLen(int hardLen) {
		((IntegerField) fields.get(HARD_LEN)).set(hardLen);
	}

	public void setProLen(int proLen) {
		((IntegerField) fields.get(PRO_LEN)).set(proLen);
	}

	public void setOperation(int operation) {
		((IntegerField) fields.get(OP)).set(operation);
	}

	public void setSHA(String address) {
		((MacAddressField) fields.get(SHA)).set(address);
	}

	public void setSPA(String address) {
		((Ipv4AddressField) fields.get(SPA)).set(address);
	}

	public void setTHA(String address) {
		((MacAddressField) fields.get(THA)).set(address);
	}

	public void setTPA(String address) {
		((Ipv4AddressField) fields.get(TPA)).set(address);
	}

	public int getHardType() {
		return ((IntegerField) fields.get(HARD_TYPE)).getIntValue();
	}

	public int getProType() {
		return ((IntegerField) fields.get(PRO_TYPE)).getIntValue();
	}

	public int getHardLen() {
		return ((IntegerField) fields.get(HARD_LEN)).getIntValue();
	}

	public int getProLen() {
		return ((IntegerField) fields.get(PRO_LEN)).getIntValue();
	}

	public int getOperation() {
		return ((IntegerField) fields.get(OP)).getIntValue();
	}

	public String getSHA() {
		return fields.get(SHA).toString();
	}

	public String getSPA() {
		return fields.get(SPA).toString();
	}

	public String getTHA() {
		return fields.get(THA).toString();
	}

	public String getTPA() {
		return fields.get(TPA).toString();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// Every field's text is followed by "-", including the last one.
		for (int i = 0; i < fields.size(); i++) {
			sb.append(fields.get(i));
			sb.append("-");
		}

		return sb.toString();
	}

	public Object getValue() {
		System.err.println("ARPPacket::getValue() missing!");
		return new Object();
	}

	@Override
	public List<String> getFieldsNames() {
		// Fixed-size list view over FIELD_NAMES, whose positions match the index constants.
		return Arrays.asList(FIELD_NAMES);
	}

	/***************************************************************************************
	 * setPayload: replaces the padding field of the packet
	 **/
	public void setPayload(ProtocolField payload) {
		fields.set(PADDING, payload);
		calcSize();
	}

	@Override
	public ProtocolField getPayload() {
		return fields.get(PADDING);
	}

	@Override
	public String getShortDesc() {
		// Sender and target protocol addresses, each in its field's own text form, joined by "->".
		return getSPA() + "->" + getTPA();
	}

	/**
	 * @return a non-member this-packet with (cloned) field values
	 * 
	 */
	@Override
	public ProtocolField clone(ProtocolField parent) {
		// Building with the parent fills defaults that are then thrown away: the list is cleared
		// and refilled with clones of this packet's fields, each parented to the new packet,
		// before the size is recomputed.
		ARPPacket arp = new ARPPacket((ProtocolLayer) parent);

		arp.fields.clear();
		for (ProtocolField f : fields) {
			arp.fields.add(f.clone(arp));
		}
		arp.calcSize();
		return arp;
	}
}
