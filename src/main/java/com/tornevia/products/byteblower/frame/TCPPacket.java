/*
 * Models a TCP segment as thirteen fields in a fixed order, indexed by the FIELD POSITIONS
 * constants: a 160-bit header from the ports to the urgent pointer, zero-width options and
 * padding, and a raw payload. Typed getters and setters cast the field at a position to its known
 * class. doCheckSum reads the enclosing IP layer, so it needs a parent and belongs after all other
 * fields and the payload are final.
 */
package com.tornevia.products.byteblower.frame;

import java.util.Arrays;
import java.util.List;

public class TCPPacket extends ProtocolLayer {
	// FIELD POSITIONS
	private static final int SOURCE = 0;
	private static final int DESTINATION = 1;
	private static final int SEQUENCE = 2;
	private static final int ACK = 3;
	private static final int DATA_OFFSET = 4;
	private static final int RESERVED = 5;
	private static final int FLAGS = 6;
	private static final int WINDOW = 7;
	private static final int CHECKSUM = 8;
	private static final int URGENT = 9;
	private static final int OPTIONS = 10;
	private static final int PADDING = 11;
	private static final int PAYLOAD = 12;

	private static final String[] FIELD_NAMES = { "Source Port",
			"Destination Port", "Sequence", "ACK Number", "Data Offset",
			"Reserved", "TCP Flags", "Window", "Checksum", "Urgent",
			"Options", "Padding", "Payload" };

	public TCPPacket() {
		this(160);
	}

	/**
	 * Setting the parent lets calcSize pass size changes upward and gives doCheckSum the IP header
	 * it builds the pseudo-header from.
	 */
	public TCPPacket(ProtocolLayer parent) {
		this(160);
		setParent(parent);
	}

	/**
	 * s is the total size in bits; the header widths add up to 160 and the payload takes s - 160,
	 * so the default of 160 leaves it empty.
	 */
	private TCPPacket(int s) {
		super(s);
		fields.add(new IntegerField(16));
		fields.add(new IntegerField(16));
		fields.add(new LongField(32));
		fields.add(new LongField(32));
		fields.add(new IntegerField(4));
		fields.add(new IntegerField(4));
		fields.add(new FlagsField(8, "CWR|ECE|URG|ACK|PSH|RST|SYN|FIN"));
		fields.add(new IntegerField(16));
		fields.add(new IntegerField(16));
		fields.add(new IntegerField(16));
		fields.add(new IntegerField(0));
		fields.add(new RawField(0));
		fields.add(new RawField(s - 160));
		calcSize();
	}

	public TCPPacket(int s, byte[] buffer, int o) {
		this(s);
		set(s, buffer, o);
	}

	/**
	 * Builds the pseudo-header from the parent's dumped bytes and sums it with this layer. Does
	 * nothing without a parent. The parent and this layer must each fit the maxByteSizeJumbo scratch
	 * buffers.
	 */
	public void doCheckSum() {
		byte[] temp_ip = new byte[EthernetPacket.maxByteSizeJumbo];
		byte[] temp_tcp = new byte[EthernetPacket.maxByteSizeJumbo];
		int cs = 0;
		if (parent == null)
			return;
		// Zeroing the field first keeps the old checksum out of the sum, since this layer's own
		// dump below includes it.
		setCheckSum(0);
		parent.dump(temp_ip, 0);
		if (parent instanceof Ipv4Packet) {
			// IPv4 pseudo-header: parent bytes 12 to 19 (both addresses), a zero and byte 9
			// (protocol), plus the segment length in bytes, e.g. 20 for a bare 160-bit header.
			byte[] buffer = new byte[10];
			for (int i = 0; i < 8; i++)
				buffer[i] = temp_ip[12 + i];
			buffer[8] = 0;
			buffer[9] = temp_ip[9];
			cs = FrameUtil.calcCheckSum(buffer, 10);
			cs += size / 8;
		} else if (parent instanceof Ipv6Packet) {
			// IPv6 pseudo-header: address bytes 8 to 39, payload-length bytes 4 and 5 widened to
			// four bytes, then three zeros and the next-header byte 6.
			byte[] buffer = new byte[40];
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
		dump(temp_tcp, 0);

		// An odd byte count gets one zero byte so whole 16-bit words are summed, e.g. 21 bytes
		// become 22 with temp_tcp[21] = 0.
		int byteSize = size / 8;
		if (byteSize % 2 != 0) {
			temp_tcp[byteSize] = 0;
			byteSize++;
		}

		// With a parent of any other type cs is still 0 here, so only the segment bytes are summed
		// before folding and complementing.
		cs = FrameUtil.calcCheckSum(temp_tcp, byteSize, cs);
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

	public void setSequence(long i) {
		((LongField) fields.get(SEQUENCE)).set(i);
	}

	public long getSequence() {
		return ((LongField) fields.get(SEQUENCE)).getLongValue();
	}

	public void setACK(long i) {
		((LongField) fields.get(ACK)).set(i);
	}

	public long getACK() {
		return ((LongField) fields.get(ACK)).getLongValue();
	}

	public void setDataOffset(int i) {
		((IntegerField) fields.get(DATA_OFFSET)).set(i);
	}

	public int getDataOffset() {
		return ((IntegerField) fields.get(DATA_OFFSET)).getIntValue();
	}

	public void setReserved(int i) {
		((IntegerField) fields.get(RESERVED)).set(i);
	}

	public int getReserved() {
		return ((IntegerField) fields.get(RESERVED)).getIntValue();
	}

	public void setFlags(String s) {
		((FlagsField) fields.get(FLAGS)).set(s);
	}

	public String getFlags() {
		return fields.get(FLAGS).toString();
	}
	
	public FlagsField getFlagsField() {
		return (FlagsField) fields.get(FLAGS);
	}

	public void setWindow(int i) {
		((IntegerField) fields.get(WINDOW)).set(i);
	}

	public int getWindow() {
		return ((IntegerField) fields.get(WINDOW)).getIntValue();
	}

	public void setUrgent(int i) {
		((IntegerField) fields.get(URGENT)).set(i);
	}

	public int getUrgent() {
		return ((IntegerField) fields.get(URGENT)).getIntValue();
	}

	public void setOptions(int i) {
		((IntegerField) fields.get(OPTIONS)).set(i);
	}

	public int getOptions() {
		return ((IntegerField) fields.get(OPTIONS)).getIntValue();
	}

	/**
	 * Reads fields 0 to 10 in order, skips the padding field so it keeps its current contents,
	 * then gives the payload everything left of bufsize. Offsets are in bits; returns the bit
	 * offset after the segment, or -1 when a field fails or overruns bufsize.
	 */
	public int set(int bufsize, byte[] buffer, int offset) {
		int initialOffset = offset;
		int used = 0;

		for (int i = 0; i < PADDING; i++) {
			offset = fields.get(i).set(bufsize - used, buffer, offset);
			used = offset - initialOffset;
			if (offset == -1 || used > bufsize) {
				System.out.println("TCP ERROR");
				return -1;
			}
		}

		offset = fields.get(PAYLOAD).set(bufsize - used, buffer, offset);
		used = offset - initialOffset;
		if (offset == -1 || used > bufsize) {
			System.out.println("TCP ERROR");
			return -1;
		}
		calcSize();
		return offset;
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
		System.err.println("TCPPacket::getValue missig!");
		return new Object();
	}

	public void setPayload(String s) {
		RawField pf = new RawField(s);
		setPayload(pf);		
	}

	/**
	 * Replaces the payload slot when the list has all thirteen entries and appends otherwise;
	 * calcSize then updates this layer and its parents.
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
		sb.append(" ");
		return sb.toString();
	}

	@Override
	public ProtocolField clone(ProtocolField parent) {
		// The copy's default fields are cleared and replaced by clones of this layer's fields,
		// each parented to the copy, so layout and payload match.
		TCPPacket tcp = new TCPPacket((ProtocolLayer) parent);
		tcp.fields.clear();
		for (ProtocolField protoField : fields) {
			tcp.fields.add(protoField.clone(tcp));
		}
		tcp.calcSize();
		return tcp;
	}
}
