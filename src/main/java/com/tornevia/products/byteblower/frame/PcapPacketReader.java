package com.tornevia.products.byteblower.frame;

import com.tornevia.products.byteblower.utils.Utils;

import io.pkts.PacketHandler;
import io.pkts.Pcap;
import io.pkts.buffer.Buffer;
import io.pkts.framer.FramingException;
import io.pkts.packet.Packet;

import java.io.IOException;

/**
 * Reads the n-th packet of a pcap
 */
public class PcapPacketReader implements PacketHandler
{
	/**
	 * constructor
	 * @param pcap the opened pcap to read
	 * @param wantedIndex 1-based index of the packet to keep
	 */
	public PcapPacketReader(Pcap pcap, int wantedIndex)
	{
		super();
		// Field initializers run before this body, so the declaration further down does not
		// overwrite this value.
		this.wantedIndex = wantedIndex;
		
		try
		{
			// The whole scan runs inside the constructor; a read error is only printed and leaves
			// the packet unset.
			pcap.loop(this);
		}
		catch (FramingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	int wantedIndex = 0;
	int currentIndex = 0;
	
	Packet packet = null;
	
	@Override
	public boolean nextPacket(Packet packet) throws IOException
	{
		currentIndex++;
		if(currentIndex == wantedIndex)
		{
			this.packet = packet;
			// Returning false stops the loop at the wanted packet. An index of 0 or less, or past
			// the last packet, never matches.
			return false;
		}
		return true;
	}
	
	/**
	 * @return the hex string
	 */
	public String getHexBytes()
	{
		String hexBytes = "";
		// When no packet was kept, the result is an empty string.
		if(packet != null)
		{
			Buffer buffer = packet.getPayload();
			hexBytes = Utils.bufferToHexString(buffer.getArray());
		}
		return hexBytes;
	}
}
