package com.tornevia.products.byteblower.frame;

import io.pkts.Pcap;
import io.pkts.framer.FramingException;

import java.io.IOException;

/**
 * Pcap utilities based on the pkts library
 */
public class PcapUtil
{
	/**
	 * Extract a packet from a pcap file to hex string
	 * @param filename path to pcap file
	 * @param wantedIndex 1-based index of the packet
	 * @return hex string
	 */
	public static String pcapToHexString(String filename, int wantedIndex)
	{
		String hex = "";
		
		Pcap pcap = null;
		try
		{
			pcap = Pcap.openStream(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// A file that cannot be opened gives an empty string, not an exception.
		if (pcap == null)
			return hex;
		
		PcapPacketReader reader = new PcapPacketReader(pcap, wantedIndex);
		hex = reader.getHexBytes();
		pcap.close();
		
		return hex;
	}
	
	/**
	 * @param filename path to pcap file
	 * @return the number of packets in the pcap
	 */
	public static int getnrPacketsInPcap(String filename)
	{
		Pcap pcap = null;
		try
		{
			pcap = Pcap.openStream(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		int count = 0;
		// A file that cannot be opened counts as 0 packets.
		if (pcap == null)
			return count;

		try
		{
			PcapPacketCounter counter = new PcapPacketCounter();
			pcap.loop(counter);
			// If the loop throws, this is skipped and 0 is returned even when some packets were
			// already counted.
			count = counter.getCount();
		}
		catch (FramingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		pcap.close();
		
		return count;
	}
}
