/*
 * Models an IPv6 header as a list of nine ProtocolFields in the inherited fields list, reached by
 * the index constants below, with the payload last. Constructors build the list, and some then
 * parse a bit buffer through set. Getters and setters cast the entry at a fixed index to its field
 * type. calcSize runs after the list or its contents change.
 */
package com.tornevia.products.byteblower.frame;

import java.util.Arrays;
import java.util.List;

public class Ipv6Packet extends ProtocolLayer {
	public static final int PROTO_TCP = 0x06;
	public static final int PROTO_UDP = 0x11;

	/**
	 * Indices into fields: the add order in the constructor and the order of FIELD_NAMES must both
	 * match them.
	 */
	private static final int VERSION = 0;
	private static final int TRAFFIC_CLASS = 1;
	private static final int FLOW_LABEL = 2;
	private static final int PAYLOAD_LENGTH = 3;
	private static final int NEXT_HEADER = 4;
	private static final int HOP_LIMIT = 5;
	private static final int SOURCE_ADDRESS = 6;
	private static final int DESTINATION_ADDRESS = 7;
	private static final int PAYLOAD = 8;
	private static final String[] FIELD_NAMES = { "VERSION", "TRAFFIC_CLASS", "FLOW_LABEL", "PAYLOAD_LENGTH", "NEXT_HEADER", "HOP_LIMIT",
	                                             "SOURCE_ADDRESS", "DESTINATION_ADDRESS", "PAYLOAD" };

	public Ipv6Packet() {
		super(0);
		// Widths in bits are 4+8+20+16+8+8+128+128 = 320, the 40-byte fixed header, followed by a
		// payload RawField that starts at size 0.
		fields.add(new IntegerField(4));
		fields.add(new IntegerField(8));
		fields.add(new IntegerField(20));
		fields.add(new IntegerField(16));
		fields.add(new IntegerField(8));
		fields.add(new IntegerField(8));
		fields.add(new Ipv6AddressField(128));
		fields.add(new Ipv6AddressField(128));
		fields.add(new RawField(0));
		calcSize();
	}

	public Ipv6Packet(ProtocolLayer parent) {
		this();
		setParent(parent);
	}

	public void do_default() {
		setVersion(6);
		setTrafficClass(0);
		setFlowLabel(0);
		setPayloadLength(0);
		setNextHeader(0);
		setHopLimit(0);
		// The all-zero string is accepted because the address setter validates with zero allowed;
		// an invalid string would throw IllegalArgumentException there.
		setSourceAddress("0000:0000:0000:0000:0000:0000:0000:0000");
		setDestinationAddress("0000:0000:0000:0000:0000:0000:0000:0000");
	}

	public Ipv6Packet(ProtocolField protocolField) {
		this();
		int bitsize = protocolField.getSize();
		// The bit size is truncated to whole bytes; when that exceeds BUFFER_SIZE, an error is
		// printed and the packet keeps its newly built, unparsed fields.
		int bytesize = bitsize / 8;
		if (bytesize > BUFFER_SIZE) {
			System.out.println("ERROR in IPPacket constructor : buffer size");
			return;
		}
		byte[] buffer = new byte[bytesize];
		// The field is written into a fresh byte array, then parsed back from offset 0 with its
		// bit size as the budget.
		protocolField.dump(buffer, 0);

		set(bitsize, buffer, 0);
	}

	public Ipv6Packet(int bufsize, byte[] buffer) {
		this();
		set(bufsize, buffer, 0);
	}

	public Ipv6Packet(int bufsize, byte[] buffer, int o) {
		this();
		set(bufsize, buffer, o);
	}

	/**
	 * Offsets and bufsize are in bits. Each field gets the bits not yet used; a -1 from a field
	 * (an address with under 128 bits left) or an overrun returns -1, and fields already read keep
	 * their new values.
	 */
	public int set(int bufsize, byte[] buffer, int offset) {
		int initialOffset = offset;
		int used = 0;

		for (int i = 0; i <= PAYLOAD; i++) {
			offset = fields.get(i).set(bufsize - used, buffer, offset);
			used = offset - initialOffset;
			if ((offset == -1) || (used > bufsize)) {
				return -1;
			}
		}
		calcSize();
		return initialOffset + used;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Every field, including the last, is followed by '-'.
		for (int i = 0; i < fields.size(); ++i) {
			sb.append(fields.get(i));
			sb.append('-');
		}
		return sb.toString();
	}

	// Getters
	public int getVersion() {
		return ((IntegerField) fields.get(Ipv6Packet.VERSION)).getIntValue();
	}

	public int getTrafficClass() {
		return ((IntegerField) fields.get(Ipv6Packet.TRAFFIC_CLASS)).getIntValue();
	}

	public int getFlowLabel() {
		return ((IntegerField) fields.get(Ipv6Packet.FLOW_LABEL)).getIntValue();
	}

	public int getPayloadLength() {
		return ((IntegerField) fields.get(Ipv6Packet.PAYLOAD_LENGTH)).getIntValue();
	}

	public int getNextHeader() {
		return ((IntegerField) fields.get(Ipv6Packet.NEXT_HEADER)).getIntValue();
	}

	public int getHopLimit() {
		return ((IntegerField) fields.get(Ipv6Packet.HOP_LIMIT)).getIntValue();
	}

	public String getSourceAddress() {
		return fields.get(Ipv6Packet.SOURCE_ADDRESS).toString();
	}

	public String getDestinationAddress() {
		return fields.get(Ipv6Packet.DESTINATION_ADDRESS).toString();
	}

	public ProtocolField getPayload() {
		return fields.get(Ipv6Packet.PAYLOAD);
	}

	// Setters
	public void setVersion(int value) {
		((IntegerField) fields.get(Ipv6Packet.VERSION)).set(value);
	}

	public void setTrafficClass(int value) {
		((IntegerField) fields.get(Ipv6Packet.TRAFFIC_CLASS)).set(value);
	}

	public void setFlowLabel(int value) {
		((IntegerField) fields.get(Ipv6Packet.FLOW_LABEL)).set(value);
	}

	public void setPayloadLength(int value) {
		((IntegerField) fields.get(Ipv6Packet.PAYLOAD_LENGTH)).set(value);
	}

	public void setNextHeader(int value) {
		((IntegerField) fields.get(Ipv6Packet.NEXT_HEADER)).set(value);
	}

	public void setHopLimit(int value) {
		((IntegerField) fields.get(Ipv6Packet.HOP_LIMIT)).set(value);
	}

	public void setSourceAddress(String s) {
		((Ipv6AddressField) fields.get(Ipv6Packet.SOURCE_ADDRESS)).set(s);
	}

	public void setDestinationAddress(String s) {
		((Ipv6AddressField) fields.get(Ipv6Packet.DESTINATION_ADDRESS)).set(s);
	}

	public void setPayload(ProtocolField pf) {
		// calcSize is called again after the swap, as in the constructors and set, since size
		// feeds autoSetPayloadLength.
		fields.set(Ipv6Packet.PAYLOAD, pf);
		calcSize();
	}

	public ProtocolField getField(int i) {
		return fields.get(i);
	}

	public List<String> getFieldsNames() {
		return Arrays.asList(FIELD_NAMES);
	}

	/** Returns a short string representation of this layer */
	public String getShortDesc() {
		StringBuffer sb = new StringBuffer();
		sb.append(getSourceAddress());
		sb.append("->");
		sb.append(getDestinationAddress());
		return sb.toString();
	}

	public void autoSetPayloadLength() {
		// size is in bits, so it becomes bytes minus the 40-byte header: a size of 480 gives 60 -
		// 40 = 20.
		setPayloadLength(size / 8 - 40);
	}

	@Override
	public ProtocolField clone(ProtocolField parent) {
		// The constructor's default fields are discarded, and each original field is cloned with
		// the copy as its parent.
		Ipv6Packet ipv6Copy = new Ipv6Packet((ProtocolLayer) parent);
		ipv6Copy.fields.clear();
		for (ProtocolField protoField : fields) {
			ipv6Copy.fields.add(protoField.clone(ipv6Copy));
		}
		ipv6Copy.calcSize();
		return ipv6Copy;
	}
}
