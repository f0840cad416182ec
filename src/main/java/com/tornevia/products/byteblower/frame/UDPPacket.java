/*
 * Models a UDP datagram as five fields indexed by the FIELD POSITIONS constants: four 16-bit
 * header fields and a raw payload. Sizes are kept in bits and pushed up to the parent by calcSize.
 * For an outgoing datagram, set the payload, then call autoSetLength, then doCheckSum, because
 * both values come from the finished fields and the length field is among the summed bytes.
 */
package com.tornevia.products.byteblower.frame;

import java.util.Arrays;
import java.util.List;

public class UDPPacket extends ProtocolLayer {
	// FIELD POSITIONS
	private static final int SOURCE = 0;
	private static final int DESTINATION = 1;
	private static final int LENGTH = 2;
	private static final int CHECKSUM = 3;
	private static final int PAYLOAD = 4;

	private static final String[] FIELD_NAMES = { "Source Port",
			"Destination Port", "Length", "Checksum", "Payload" };

	public UDPPacket() {
		this(64);
	}

	public UDPPacket(ProtocolLayer parent) {
		this(64);
		setParent(parent);
	}

	/**
	 * s is the total size in bits, of which the first 64 are header and the rest payload.
	 */
	private UDPPacket(int s) {
		super(s);
		fields.add(new IntegerField(16));
		fields.add(new IntegerField(16));
		fields.add(new IntegerField(16));
		fields.add(new IntegerField(16));
		fields.add(new RawField(s - 64));
		calcSize();
	}

	public UDPPacket(int s, byte[] buffer, int o) {
		this(s);
		set(s, buffer, o);
	}

	/**
	 * Works like the TCP variant: zero the field, dump parent and self, sum an IPv4 or IPv6
	 * pseudo-header, add the datagram bytes, fold and complement. Returns at once without a
	 * parent.
	 */
	public void doCheckSum() {
		byte[] temp_ip = new byte[EthernetPacket.maxByteSizeJumbo];
		byte[] temp_udp = new byte[EthernetPacket.maxByteSizeJumbo];
		byte[] buffer = new byte[40];
		int cs = 0;
		if (parent == null)
			return;
		setCheckSum(0);
		parent.dump(temp_ip, 0);
		dump(temp_udp, 0);

		boolean ipv4 = parent instanceof Ipv4Packet;
		boolean ipv6 = parent instanceof Ipv6Packet;
		if (ipv4) {
			for (int i = 0; i < 8; i++)
				buffer[i] = temp_ip[12 + i];
			buffer[8] = 0;
			buffer[9] = temp_ip[9];
			cs = FrameUtil.calcCheckSum(buffer, 10);
			// The IPv4 length term comes from size, not from the Length field, e.g. 88 bits adds
			// 11.
			cs += size / 8;
		} else if (ipv6) {
			for (int i = 0; i < 32; i++)
				buffer[i] = temp_ip[8 + i];
			buffer[32] = 0;
			buffer[33] = 0;
			buffer[34] = temp_ip[4];
			buffer[35] = temp_ip[5];
			buffer[36] = 0;
			buffer[37] = 0;
			buffer[38] = 0;
			buffer[39] = temp_ip[6];
			cs = FrameUtil.calcCheckSum(buffer, 40);
		}
		// An odd byte count, e.g. 11, gets temp_udp[11] = 0 and is summed as 12 bytes.
		int byteSize = size / 8;
		if (byteSize % 2 != 0) {
			temp_udp[byteSize] = 0;
			byteSize++;
		}

		cs = FrameUtil.calcCheckSum(temp_udp, byteSize, cs);
		cs = FrameUtil.intFold(cs);
		cs = FrameUtil.complement(cs);
		setCheckSum(cs);
	}

	public void setCheckSum(int i) {
		((IntegerField) fields.get(CHECKSUM)).set(i);
	}

	public int getCheckSum() {
		return ((IntegerField) fields.get(CHECKSUM)).getIntValue();
	}

	public void setSource(int i) {
		((IntegerField) fields.get(SOURCE)).set(i);
	}

	public int getSource() {
		return ((IntegerField) fields.get(SOURCE)).getIntValue();
	}

	public void setDestination(int i) {
		((IntegerField) fields.get(DESTINATION)).set(i);
	}

	public int getDestination() {
		return ((IntegerField) fields.get(DESTINATION)).getIntValue();
	}

	public void setLength(int i) {
		((IntegerField) fields.get(LENGTH)).set(i);
	}

	public int getLength() {
		return ((IntegerField) fields.get(LENGTH)).getIntValue();
	}

	/**
	 * Set the UDP header and payload from a bytebuffer.
	 * 
	 * @param bufsize    The buffer size in bytes.
	 * @param buffer     The buffer containing the UDP packet.
	 * @param offset     The offset delimiting where to start reading.
	 * @return The offset after the UDP packet, or -1 on error.
	 */
	public int set(int bufsize, byte[] buffer, int offset) {
		// Offsets are in bits; each field gets what is left of bufsize, so the payload takes the
		// remainder. The returned value equals the final offset.
		int initialOffset = offset;
		int used = 0;
		for (int i = 0; i <= PAYLOAD; i++) {
			offset = fields.get(i).set(bufsize - used, buffer, offset);
			used = offset - initialOffset;
			if (offset == -1 || used > bufsize) {
				return -1;
			}
		}
		calcSize();

		return initialOffset + used;
	}
	
	/**
	 * Uses the current size, so call it once the payload is final: a 64-bit header with a 24-bit
	 * payload gives 88 / 8 = 11.
	 */
	public void autoSetLength() {
		setLength(size / 8);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < fields.size(); i++) {
			sb.append(fields.get(i));
			sb.append("-");
		}
		sb.append("]");
		return sb.toString();
	}

	public Object getValue() {
		System.err.println("UDPPacket::getValue missing!");
		return new Object();
	}

	public void setPayload(String s) {
		RawField pf = new RawField(s);
		setPayload(pf);		
	}
	
	/**
	 * Replaces the payload when all five entries exist and appends otherwise, then recalculates
	 * sizes up the parent chain.
	 */
	public void setPayload(ProtocolField pf) {
		if (fields.size() == PAYLOAD + 1)
			fields.set(PAYLOAD, pf);
		else
			fields.add(pf);

		calcSize();		
	}
	
	public ProtocolField getPayload() {		
		if (fields.size() == PAYLOAD + 1) {
			return fields.get(PAYLOAD);
		} else {
			return null;
		}
	}	
	
	public List<String> getFieldsNames() {
		return Arrays.asList(FIELD_NAMES);
	}
	
	public String getShortDesc() {
		StringBuffer sb = new StringBuffer();
		sb.append(getSource());
		sb.append("->");
		sb.append(getDestination());
		return sb.toString();
	}

	@Override
	public ProtocolField clone(ProtocolField parent) {
		// The new datagram's default fields are swapped for clones of these, each parented to the
		// copy.
		UDPPacket udp = new UDPPacket((ProtocolLayer) parent);
		udp.fields.clear();
		for (ProtocolField protoField : fields) {
			udp.fields.add(protoField.clone(udp));
		}
		udp.calcSize();
		return udp;
	}
	
	
}
