/*
 * Models an IPv4 header and its payload as thirteen fields in the inherited list, added in wire
 * order, with bit widths that sum to 160 bits before the payload. Parsing walks all fields in that
 * order along a bit offset and then recomputes the layer size with calcSize, which setPayload and
 * clone also call. The typed getters and setters reach each field by its index constant and cast
 * it back to its concrete class. doCheckSum dumps the packet into a scratch buffer to compute the
 * header checksum.
 */
package com.tornevia.products.byteblower.frame;

import java.util.Arrays;
import java.util.List;

public class Ipv4Packet extends ProtocolLayer
{
    /**
     * IP protocol numbers for ICMP, TCP and UDP; PROTOCOL_NAMES holds each one's name at the same
     * index.
     */
    public static final int PROTO_ICMP = 1;
    public static final int PROTO_TCP = 6;
    public static final int PROTO_UDP = 17;

    /**
     * Indexed by protocol number and used as labels of the protocol field; IntegerField.toString
     * shows numbers above 17 in decimal.
     */
    private static final String[] PROTOCOL_NAMES =
    { "0", "ICMP", "2", "3", "4", "5", "TCP", // 6
            "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "UDP" // 17
    };
    /**
     * Indexes into the fields list; the constructor adds the fields in exactly this order.
     */
    private static final int VERSION = 0;
    private static final int IHL = 1;
    private static final int TOS = 2;
    private static final int TOT_LEN = 3;
    private static final int ID = 4;
    private static final int FLAGS = 5;
    private static final int FRAGMENT = 6;
    private static final int TTL = 7;
    private static final int PROTOCOL = 8;
    private static final int H_CHECKSUM = 9;
    private static final int SOURCE = 10;
    private static final int DESTINATION = 11;
    private static final int PAYLOAD = 12;
    private static final String[] FIELD_NAMES =
    { "Version", "IHL", "TOS", "Total Length", "Identification",
            "IP Flags", "Fragment Offset", "TTL", "Protocol",
            "Header Checksum", "Source Address", "Dest. Address", "IP Payload" };

    public static final String FlagReserved = "Reserved";
    public static final String FlagDNF = "DNF";
    public static final String FlagMF = "MF";

    public Ipv4Packet()
    {
        // Starts at size 0; calcSize at the end sets the size from the fields just added.
        super(0);
        this.fields.add(new IntegerField(4));
        this.fields.add(new IntegerField(4));
        this.fields.add(new IntegerField(8));
        this.fields.add(new IntegerField(16));
        this.fields.add(new IntegerField(16));
        // Three flag bits, named by this |-separated list.
        this.fields.add(new FlagsField(3, FlagReserved + "|" + FlagDNF + "|" + FlagMF));
        this.fields.add(new IntegerField(13));
        this.fields.add(new IntegerField(8));
        final IntegerField protocol = new IntegerField(8);
        protocol.setLabels(PROTOCOL_NAMES);
        this.fields.add(protocol);
        this.fields.add(new IntegerField(16));
        this.fields.add(new Ipv4AddressField(32));
        this.fields.add(new Ipv4AddressField(32));
        // Empty payload until set or setPayload replaces it.
        this.fields.add(new RawField(0));

        calcSize();
    }

    public Ipv4Packet(ProtocolLayer parent)
    {
        this();
        setParent(parent);
    }

    /**
     * Fills in a header with no options. IHL 5 means 5 × 32-bit words, which is 20 bytes, and the
     * length is set to those 20 bytes.
     */
    public void do_default()
    {
        setVersion(4);
        setIHL(5);
        setTOS(0x18);
        setLen(20);
        setId(0x278);
        setFlags("DM");
        setFragmentOffset(0);
        setTTL(0xFE);
        setProtocol(PROTO_UDP);
    }

    public Ipv4Packet(int bufsize, byte[] buffer, int offset)
    {
        this();
        set(bufsize, buffer, offset);
    }

    @Override
    public int set(int bufsize, byte[] buffer, int offset)
    {
        final int initialOffset = offset;
        int used = 0;
        // Runs through PAYLOAD inclusive, so the payload field (a RawField unless setPayload
        // replaced it) takes what follows the destination address; the payload's kind is not
        // chosen from the protocol number.
        for (int i = 0; i <= PAYLOAD; i++)
        {
            offset = this.fields.get(i).set(bufsize - used, buffer, offset);
            used = offset - initialOffset;
            // A field returns -1 when too few bits remain, which the offset check catches; used >
            // bufsize catches a field that read past the stated end.
            if ((offset == -1) || (used > bufsize))
            { // too small buffer
                return -1;
            }
        }

        // Recomputed because the payload just read may have changed length.
        calcSize();
        return initialOffset + used;
    }

    public void doCheckSum()
    {
        // IHL counts 32-bit words, so the default of 5 gives 160 bits, and 20 bytes are handed to
        // calcCheckSum; payload bytes dumped after them are not summed.
        final int size = getIHL() * 32;
        // Scratch buffer; the dump must fit in maxByteSizeJumbo bytes.
        final byte[] buffer = new byte[EthernetPacket.maxByteSizeJumbo];
        // Zeroed first so the old checksum does not enter the sum.
        setCheckSum(0);
        dump(buffer, 0);
        int cs = FrameUtil.calcCheckSum(buffer, size / 8);

        cs = FrameUtil.intFold(cs);
        cs = FrameUtil.complement(cs);

        setCheckSum(cs);
    }

    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        // Every field is followed by "-", including the last, so the text ends with a dash.
        for (int i = 0; i < this.fields.size(); i++)
        {
            sb.append(this.fields.get(i));
            sb.append("-");
        }

        return sb.toString();
    }

    public Object getValue()
    {
        System.err.println("IPPacket::getValue() missing!");
        return new Object();
    }

    @Override
    public void setPayload(ProtocolField payload)
    {
        this.fields.set(PAYLOAD, payload);
        // Keeps the size in step with the new payload.
        calcSize();
    }

    @Override
    public ProtocolField getPayload()
    {
        return this.fields.get(PAYLOAD);
    }

    public int getIHL()
    {
        return ((IntegerField) this.fields.get(IHL)).getIntValue();
    }

    public int getTOS()
    {
        return ((IntegerField) this.fields.get(TOS)).getIntValue();
    }

    public int getId()
    {
        return ((IntegerField) this.fields.get(ID)).getIntValue();
    }

    public int getTTL()
    {
        return ((IntegerField) this.fields.get(TTL)).getIntValue();
    }

    public int getFragmentOffset()
    {
        return ((IntegerField) this.fields.get(FRAGMENT)).getIntValue();
    }

    public String getFlags()
    {
        return this.fields.get(FLAGS).toString();
    }

    public void setVersion(int version)
    {
        ((IntegerField) this.fields.get(VERSION)).set(version);
    }

    public int getVersion()
    {
        return ((IntegerField) this.fields.get(VERSION)).getIntValue();
    }

    public void setIHL(int ihl)
    {
        ((IntegerField) this.fields.get(IHL)).set(ihl);
    }

    public void setTOS(int tos)
    {
        ((IntegerField) this.fields.get(TOS)).set(tos);
    }

    public void setLen(int length)
    {
        ((IntegerField) this.fields.get(TOT_LEN)).set(length);
    }

    public int getLen()
    {
        return ((IntegerField) this.fields.get(TOT_LEN)).getIntValue();
    }

    public void setId(int id)
    {
        ((IntegerField) this.fields.get(ID)).set(id);
    }

    public void resetFlags(String flags)
    {
        ((FlagsField) this.fields.get(FLAGS)).reset(flags);
    }

    public void setFlags(String flags)
    {
        ((FlagsField) this.fields.get(FLAGS)).set(flags);
    }

    public void setFragmentOffset(int fragmentOffset)
    {
        ((IntegerField) this.fields.get(FRAGMENT)).set(fragmentOffset);
    }

    public void setTTL(int ttl)
    {
        ((IntegerField) this.fields.get(TTL)).set(ttl);
    }

    public void setProtocol(int protocol)
    {
        ((IntegerField) this.fields.get(PROTOCOL)).set(protocol);
    }

    public int getProtocol()
    {
        return ((IntegerField) this.fields.get(PROTOCOL)).getIntValue();
    }

    public String getProtocolName()
    {
        return this.fields.get(PROTOCOL).toString();
    }

    public int getCheckSum()
    {
        return ((IntegerField) this.fields.get(H_CHECKSUM)).getIntValue();
    }

    public void setCheckSum(int checksum)
    {
        ((IntegerField) this.fields.get(H_CHECKSUM)).set(checksum);
    }

    public String getSourceAddress()
    {
        return this.fields.get(SOURCE).toString();
    }

    public String getDestinationAddress()
    {
        return this.fields.get(DESTINATION).toString();
    }

    public void setSourceAddress(String address)
    {
        ((Ipv4AddressField) this.fields.get(SOURCE)).set(address);
    }

    public void setDestinationAddress(String address)
    {
        ((Ipv4AddressField) this.fields.get(DESTINATION)).set(address);
    }

    @Override
    public ProtocolField getField(int index)
    {
        // No range check here; callers pass one of the index constants above.
        return this.fields.get(index);
    }

    @Override
    public List<String> getFieldsNames()
    {
        return Arrays.asList(FIELD_NAMES);
    }

    @Override
    public String getShortDesc()
    {
        final StringBuffer sb = new StringBuffer();
        sb.append(getSourceAddress());
        sb.append("->");
        sb.append(getDestinationAddress());
        sb.append(" ");
        sb.append(getId());
        return sb.toString();
    }

    public void autoSetLength()
    {
        // Divides the size by 8, so a layer size of 224 gives a length field of 28.
        setLen(this.size / 8);
    }

    @Override
    public ProtocolField clone(ProtocolField parent)
    {
        // The parent constructor also builds default fields, which are cleared and replaced by
        // clones parented to the new packet; calcSize then matches the size to the copies.
        final Ipv4Packet ipv4 = new Ipv4Packet((ProtocolLayer) parent);
        ipv4.fields.clear();
        for (final ProtocolField protoField : this.fields)
        {
            ipv4.fields.add(protoField.clone(ipv4));
        }
        ipv4.calcSize();
        return ipv4;
    }
}
