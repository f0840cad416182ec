package com.tornevia.products.byteblower.frame;

import java.util.Arrays;
import java.util.List;

/**
 * 
 *VlanPacketHeader = (PCP, DE, VID, Protocol, Payload)
 *
 *if index in the list of fields belongs to an IntegerField, then the value of ((IntegerField)fields.get(index)).getIntValue() is the one we are looking for.
 */

public class VlanPacket extends ProtocolLayer
{
	/***@(hide)*/private static final int FIELD_PCP = 0;
	/***@(hide)*/private static final int FIELD_DE = FIELD_PCP + 1;
	/***@(hide)*/private static final int FIELD_VID = FIELD_DE + 1;
	/***@(hide)*/private static final int FIELD_PROTOCOL = FIELD_VID + 1;
	/***@(hide)*/private static final int FIELD_PAYLOAD = FIELD_PROTOCOL + 1;
	
	/**@(define=size_octets)*/ public static final int LAYER_BYTE_SIZE = 4;

	/***@(hide)*/private static final int SIZE_PCP = 3;
	/***@(hide)*/private static final int SIZE_DE = 1;
	/***@(hide)*/private static final int SIZE_VID = 12;
	/***@(hide)*/private static final int SIZE_PROTOCOL = 16;
	/***@(hide)*/private static final String[] FIELD_NAMES =
	{ "Priority Code Point", "Drop Eligible", "VLAN Identifier", "Protocol", "Layer 3" };

	/**
	 * constructor
	 */
	public VlanPacket()
	{
		// Fields are added in FIELD_* index order; the getters and set depend on that order.
		super(0);

		// The four header fields take 3 + 1 + 12 + 16 = 32 bits, the 4 octets of LAYER_BYTE_SIZE.
		fields.add(new IntegerField(SIZE_PCP));
		fields.add(new FlagsField(SIZE_DE, FIELD_NAMES[FIELD_DE]));
		fields.add(new IntegerField(SIZE_VID));
		fields.add(new IntegerField(SIZE_PROTOCOL));
		// The payload starts empty and takes whatever the buffer has left.
		fields.add(new RawField(0));

		calcSize();
	}

	/**
	 * constructor
	 * @param parent the parent layer
	 */
	public VlanPacket(ProtocolLayer parent)
	{
		this();
		setParent(parent);
	}

	/**
	 * constructor
	 * @param bufsize size of the buffer
	 * @param buffer raw data
	 * @param o offset in the buffer
	 */
	public VlanPacket(int bufsize, byte[] buffer, int o)
	{
		this();
		set(bufsize, buffer, o);
	}

	/* (non-Javadoc)
	 * @see com.tornevia.products.byteblower.frame.ProtocolLayer#set(int, byte[], int)
	 */
	@Override
	public int set(int bufsize, byte[] buffer, int offset)
	{
		size = 0;
		int initialOffset = offset;
		int used = 0;

		// Each field returns the offset just past itself; used counts the bytes consumed so far,
		// so every field gets only what remains.
		for (int i = 0; i <= FIELD_PAYLOAD; i++)
		{
			offset = fields.get(i).set(bufsize - used, buffer, offset);
			used = (offset - initialOffset);
		}
		// size covers the whole buffer, header and payload together.
		size = bufsize;

		return offset;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		int i;

		// Every field, including the last, is followed by "-".
		for (i = 0; i < fields.size(); i++)
		{
			sb.append(fields.get(i));
			sb.append("-");
		}

		return sb.toString();
	}

	/**
	 * getPCP.
	 * @return byte
	 */
	public byte getPCP()
	{
		return (byte) ((IntegerField) fields.get(FIELD_PCP)).getIntValue();
	}

	/**
	 * getDE.
	 * @return boolean
	 */
	public boolean getDE()
	{
		return ((FlagsField) fields.get(FIELD_DE)).get(FIELD_NAMES[FIELD_DE]);
	}

	/**
	 * getVID.
	 * @return short
	 */
	public short getVID()
	{
		return (short) ((IntegerField) fields.get(FIELD_VID)).getIntValue();
	}

	/**
	 * getProtocol.
	 * @return integer
	 */
	public int getProtocol()
	{
		return ((IntegerField) fields.get(FIELD_PROTOCOL)).getIntValue();
	}

	/**
	 * getPayload.
	 * @return ProtocolField
	 */
	@Override
	public ProtocolField getPayload()
	{
		return fields.get(FIELD_PAYLOAD);
	}

	/**
	 * setPCP.
	 * @param pcp byte
	 */
	public void setPCP(byte pcp)
	{
		((IntegerField) fields.get(FIELD_PCP)).set(pcp);
	}

	/**
	 * setDE.
	 * @param de boolean
	 */
	public void setDE(boolean de)
	{
		String flag = FIELD_NAMES[FIELD_DE];
		FlagsField field = (FlagsField) fields.get(FIELD_DE);
		if (de)
			field.set(flag);
		else
			field.reset(flag);
	}

	/**
	 * setVID.
	 * @param vid short
	 */
	public void setVID(short vid)
	{
		((IntegerField) fields.get(FIELD_VID)).set(vid);
	}

	/**
	 * setProtocol.
	 * @param protocol integer
	 */
	public void setProtocol(int protocol)
	{
		((IntegerField) fields.get(FIELD_PROTOCOL)).set(protocol);
	}

	/**
	 * setPayload.
	 * @param pf ProtocolField
	 */
	@Override
	public void setPayload(ProtocolField pf)
	{
		fields.set(FIELD_PAYLOAD, pf);
		// The size is recalculated because the new payload may have a different length.
		calcSize();
	}

	@Override
	public List<String> getFieldsNames()
	{
		// The list is a fixed-size view of FIELD_NAMES; setting an element writes through to the
		// array.
		return Arrays.asList(FIELD_NAMES);
	}

	@Override
	public String getShortDesc()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(getPCP());
		sb.append("->");
		sb.append(getDE());
		sb.append("->");
		sb.append(getVID());
		sb.append("->");
		sb.append(getProtocol());
		sb.append(" ");

		return sb.toString();
	}

	@Override
	public ProtocolField clone(ProtocolField parent)
	{
		VlanPacket vlan;

		// The fields built by this constructor are dropped and replaced by clones of this layer's
		// fields.
		vlan = new VlanPacket((ProtocolLayer) parent);
		vlan.fields.clear();

		for (ProtocolField protoField : fields)
			vlan.fields.add(protoField.clone(vlan));
		vlan.calcSize();

		return vlan;
	}
}
