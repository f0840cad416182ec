/*
 * Parses an ICMP echo reply body as a 16-bit identifier, a 16-bit sequence number and a raw data
 * field that takes the remaining size minus 32. The public no-argument constructor builds an empty
 * reply, while the buffer constructor sizes the fields first and then parses them from the buffer
 * at offset. The data slot is the payload that setPayload and getPayload share.
 */
package com.tornevia.products.byteblower.frame;

import java.util.Arrays;
import java.util.List;

class ICMPEchoReply extends ICMPProtocol {

	private static final int IDENTIFIER = 0;
	private static final int SEQUENCE = 1;
	private static final int DATA = 2;

	private final static int PAYLOAD = DATA;
	private final static String[] FIELD_NAMES = { "Identifier", "Sequence", "Data" };

	public ICMPEchoReply() {
		// Size 32 covers only identifier and sequence, which leaves a zero-width data field.
		this(32);
	}

	private ICMPEchoReply(int size) {
		super(size);

		fields.add(new IntegerField(16)); // identifier
		fields.add(new IntegerField(16)); // sequence number
		// Data width follows size: size 32 gives 0 and size 96 gives 64.
		fields.add(new RawField(size - 32)); // data received
	}

	public ICMPEchoReply(int size, int offset, byte[] buffer) {
		this(size);
		set(size, buffer, offset);
	}

	@Override
	public void setPayload(ProtocolField payload) {
		fields.set(PAYLOAD, payload);
	}

	@Override
	public ProtocolField getPayload() {
		return fields.get(PAYLOAD);
	}

	public Object getValue() {
		System.err.println("ICMPEchoReply::getValue missig!");
		return new Object();
	}

	@Override
	public void print() {
		System.out.println("ICMP Echo Reply");
		for (int i = 0; i < fields.size(); i++) {
			// FIELD_NAMES is read by field position, so its order must match the order the fields
			// were added.
			System.out.println(FIELD_NAMES[i] + ":" + fields.get(i));
		}
	}

	@Override
	public List<String> getFieldsNames() {
		return Arrays.asList(FIELD_NAMES);
	}

	public String getIdentifier() {
		return fields.get(IDENTIFIER).toString();
	}

	@Override
	public String getShortDesc() {
		final StringBuffer sb = new StringBuffer();
		sb.append(getIdentifier());
		return sb.toString();
	}

	@Override
	public ProtocolField clone(ProtocolField parent) {
		// The copy starts with fields sized from getSize(), which are then cleared and replaced
		// with clones of this reply's fields.
		ICMPEchoReply icmpEchoReply = new ICMPEchoReply(getSize());
		icmpEchoReply.fields.clear();
		for (ProtocolField f : fields) {
			icmpEchoReply.fields.add(f.clone(icmp));
		}
		return icmpEchoReply;
	}
}
