/*
 * Models an Ethernet frame as four fields, destination MAC, source MAC, a 16-bit type and a raw
 * data field, indexed by DA, SA, TYPE and DATA. The public constructor sizes the data field for
 * the minimum payload, and set parses all four from a buffer before checking the overall length,
 * recording any failure in isInvalid. The data slot is the one payload position that setPayload,
 * getData and getPayload share.
 */
package com.tornevia.products.byteblower.frame;

import java.util.Arrays;
import java.util.List;

public class EthernetPacket extends ProtocolLayer
{
	public static final int TYPE_Ipv4 = 0x0800;
	public static final int TYPE_ARP = 0x0806;
	public static final int TYPE_Ipv6 = 0x86DD;

	private static final int DA 	= 0;
	private static final int SA 	= 1;
	private static final int TYPE 	= 2;
	private static final int DATA 	= 3;

	private final static String[] FIELD_NAMES = { "Destination Address", "Source Address", "Type", "Data" };

	public static final int minByteSize = 60;
	/**
	 * 60 * 8 = 480, which equals the constructor's field widths 48 + 48 + 16 + 368.
	 */
	public static final int minSize = minByteSize*8;
	public static final int maxByteSizeJumbo = 8192;
	public static final int maxSize	= 65536;
	/**
	 * Cleared at the start of set and raised on any field or length failure there.
	 */
	private boolean isInvalid = false;
	
	public boolean isInvalid()
	{
		return isInvalid;
	}

	/**
	 * Copy constructor used by clone: each field is cloned with the new packet as parent, then the
	 * size is recomputed.
	 */
	private EthernetPacket(EthernetPacket clone)
	{
		for(ProtocolField e : clone.fields)
		{
			fields.add(e.clone(this));
		}
		calcSize();
	}

	public EthernetPacket()
	{
		super(0);
		fields.add(new MacAddressField(48));
		fields.add(new MacAddressField(48));
		fields.add(new IntegerField(16));
		fields.add(new RawField(368));	// minimum Ethernet payload of 46 bytes
		calcSize();
	}

	/**
	 * No constructor calls this, so addresses and type keep their field defaults unless a caller
	 * invokes it.
	 */
	public void do_default()
	{
		setDA("00-00-00-00-00-00");
		setSA("00-00-00-00-00-00");
		setType(TYPE_Ipv4);
	}

	/**
	 * The result of set is dropped, so callers learn of a bad buffer only through isInvalid.
	 */
	public EthernetPacket(int bufsize, final byte[] buffer)
	{
		this();
		set(bufsize, buffer, 0);
	}

	/*
	 * set fills all fields of the member <fields> with the data in <buffer>
	 * starting from the <offset>.
	 */
	public int set(int bufsize, final byte[] buffer, int offset)
	{
		final int initialOffset = offset;
		int used = 0;
		isInvalid = false;
		size = 0;

		for (int i = DA; i <= DATA; i++)
		{

			offset = fields.get(i).set(bufsize - used, buffer, offset);
			used = offset - initialOffset;
			if (offset == -1 || used > bufsize)
			{
				isInvalid = true;
				return -1;
			}
		}
		// The bounds apply to bufsize itself, not to what the fields consumed: bufsize 480 passes,
		// while 479 or 65537 fail even after every field parsed.
		if (bufsize < minSize || bufsize > maxSize )
		{
			isInvalid = true;
			return -1;
		}
		size = bufsize;	// size was 0 until here this might cause problems... TODO...
		return offset;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		// Each field's text is followed by "-", the last one included.
		for (int i = 0; i < fields.size(); i++)
		{
			sb.append(fields.get(i));
			sb.append("-");
		}

		return sb.toString();
	}

	public Object getValue()
	{
		System.err.println("EthernetPacket::getValue() missing!");
		return new Object();
	}

	public ProtocolField getData()
	{
		return fields.get(DATA);
	}

	public int getType()
	{
		return ((IntegerField)fields.get(TYPE)).getIntValue();
	}

	public void setDA(String address)
	{
		((MacAddressField)fields.get(DA)).set(address);
	}

	public void setSA(String address)
	{
		((MacAddressField)fields.get(SA)).set(address);
	}

	public void setType(int type)
	{
		((IntegerField)fields.get(TYPE)).set(type);
	}

	@Override
	public void setPayload(ProtocolField payload)
	{
		fields.set(DATA, payload);
		calcSize();
	}

	public String getSA()
	{
		return fields.get(SA).toString();
	}

	public String getDA()
	{
		return fields.get(DA).toString();
	}
	
	/**
	 * Valid indexes are DA through DATA, 0 to 3, unless setPayload has changed nothing but the
	 * data slot.
	 */
	public ProtocolField getField(int index)
	{
		return fields.get(index);
	}
	
	@Override
	public List<String> getFieldsNames()
	{
		return Arrays.asList(FIELD_NAMES);
	}
	
	@Override
	public String getShortDesc()
	{
		// Source before destination, with a trailing space: "source->destination ".
		StringBuffer sb = new StringBuffer();

		sb.append(getSA());
		sb.append("->");
		sb.append(getDA());
		sb.append(" ");

		return sb.toString();
	}
	
	@Override
	public ProtocolField getPayload()
	{
		return fields.get(DATA);
	}

	/**
	 * @return a non-member this-packet with (cloned) field values
	 * 
	 */
	@Override
	public ProtocolField clone(ProtocolField parent)
	{
		return new EthernetPacket(this);
	}
}
