/*
 * Models an ICMP message as a layer of four fields held in the inherited fields list: an 8-bit
 * type, an 8-bit code, a 16-bit checksum and a payload. Offsets and sizes are counted in bits, so
 * the three header fields take 32 bits. Parsing reads the header fields in order and then picks
 * the payload class from the type it has just read, so getPayload only reflects the buffer after
 * set has run. The getters and setters reach each field by its index and cast it back to
 * IntegerField.
 */
package com.tornevia.products.byteblower.frame;

import java.util.Arrays;
import java.util.List;

class ICMPPacket extends ProtocolLayer
{
    /**
     * Positions in the fields list; the constructor adds the fields in this order, and FIELD_NAMES
     * follows the same order.
     */
    private static final int TYPE = 0;
    private static final int CODE = 1;
    private static final int CHECKSUM = 2;
    private static final int PAYLOAD = 3;
    private static final String[] FIELD_NAMES =
    { "TYPE", "CODE", "Checksum", "PAYLOAD" };

    public ICMPPacket()
    {
        // 32 bits covers the header alone.
        this(32);
    }

    public ICMPPacket(int size)
    {
        super(size);
        this.fields.add(new IntegerField(8));
        this.fields.add(new IntegerField(8));
        this.fields.add(new IntegerField(16));
        // Empty placeholder until set or setPayload replaces it.
        this.fields.add(new RawField(0));
    }

    public ICMPPacket(int size, int offset, byte[] buffer)
    {
        // The size argument is also passed to set as the number of bits available, so the packet
        // is taken to fill the buffer from offset onward.
        this(size);
        set(size, buffer, offset);
    }

    public Object getValue()
    {
        System.err.println("ICMPPacket::getValue missig!");
        return new Object();
    }

    @Override
    public void setPayload(ProtocolField payload)
    {
        this.fields.set(PAYLOAD, payload);
    }

    @Override
    public int set(int bufsize, byte[] buffer, int offset)
    {
        final int initialOffset = offset;
        // Each field is offered the bits left after those already consumed; after TYPE and CODE,
        // 16 bits are used, so bufsize - 16 is passed on.
        offset = this.fields.get(TYPE).set(bufsize - (offset - initialOffset), buffer, offset);
        offset = this.fields.get(CODE).set(bufsize - (offset - initialOffset), buffer, offset);
        offset = this.fields.get(CHECKSUM).set(bufsize - (offset - initialOffset), buffer, offset);

        // the payload type depends on the ICMP type (0 = echo reply, 8 = echo)
        switch (getType())
        {
            case 0:
            {
                // The payload length is the packet size minus the 32 header bits, and it starts at
                // the offset just past the checksum.
                this.fields.set(PAYLOAD, new ICMPEchoReply(this.size - 32, offset, buffer));
                break;
            }
            case 8:
            {
                this.fields.set(PAYLOAD, new ICMPEcho(this.size - 32, offset, buffer));
                break;
            }
            default:
            {
                this.fields.set(PAYLOAD, new RawField(this.size - 32, offset, buffer));
                break;
            }
        }

        // Returns the offset just past the packet.
        return initialOffset + this.size;
    }

    public int getCode()
    {
        return ((IntegerField) this.fields.get(CODE)).getIntValue();
    }

    public void setCode(int code)
    {
        ((IntegerField) this.fields.get(CODE)).set(code);
    }

    public int getType()
    {
        return ((IntegerField) this.fields.get(TYPE)).getIntValue();
    }

    public void setType(int type)
    {
        ((IntegerField) this.fields.get(TYPE)).set(type);
    }

    @Override
    public ProtocolField getPayload()
    {
        return this.fields.get(PAYLOAD);
    }

    public void setCheckSum(int checksum)
    {
        ((IntegerField) this.fields.get(CHECKSUM)).set(checksum);
    }

    public int getCheckSum()
    {
        return ((IntegerField) this.fields.get(CHECKSUM)).getIntValue();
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
        // Code comes before type, so an echo with type 8 and code 0 prints "0 8".
        sb.append(getCode());
        sb.append(" ");
        sb.append(getType());
        return sb.toString();
    }

    @Override
    public ProtocolField clone(ProtocolField parent)
    {
        // The constructor's default fields are discarded and replaced by clones whose parent is
        // the new packet.
        final ICMPPacket icmp = new ICMPPacket(getSize());
        icmp.fields.clear();
        for (final ProtocolField protoField : this.fields)
        {
            icmp.fields.add(protoField.clone(icmp));
        }
        return icmp;
    }
}
