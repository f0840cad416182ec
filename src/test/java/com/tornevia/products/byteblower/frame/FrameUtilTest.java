/*
 * Covers FrameUtil's list parsing of numbers and ranges and its 16-bit-word checksum sum. It also
 * reads a pcap file written here from the dumps of two frames built by other tests.
 */
package com.tornevia.products.byteblower.frame;

import static com.tornevia.products.byteblower.frame.EthernetPacketTest.dump;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FrameUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void parsesCsvRanges() {
		// Spaces around "-" are allowed, and the open range "7-" runs up to the bound 9; an empty
		// string gives an empty list.
		assertEquals(Arrays.asList(1, 3, 4, 5, 7, 8, 9), FrameUtil.parseCSV("1, 3 - 5,7-", 9));
		assertEquals(Collections.emptyList(), FrameUtil.parseCSV("", 9));
	}

	@Test(expected = NumberFormatException.class)
	public void rejectsCsvNonNumber() {
		FrameUtil.parseCSV("x", 9);
	}

	@Test
	public void checksumPadsAnOddByteWithZero() {
		// Three bytes give the words 0x1234 and 0x5600, the odd byte padded; the plain sum 0x6834
		// is expected.
		assertEquals(0x1234 + 0x5600, FrameUtil.calcCheckSum(new byte[] { 0x12, 0x34, 0x56 }, 3));
	}

	@Test
	public void readsPcap() throws Exception {
		byte[][] frames = { dump(EthernetPacketTest.udpFrame()), dump(ARPPacketTest.arpRequest()) };
		ByteBuffer pcap = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
		// Little-endian pcap global header: magic, version 2.4, zone and accuracy 0, snapshot
		// length 65535, link type 1 for Ethernet; each record then gets seconds 1, microseconds 0,
		// captured and original length, then the frame bytes.
		pcap.putInt(0xA1B2C3D4).putShort((short) 2).putShort((short) 4).putInt(0).putInt(0).putInt(65535).putInt(1);
		for (byte[] frame : frames) {
			pcap.putInt(1).putInt(0).putInt(frame.length).putInt(frame.length).put(frame);
		}
		File file = folder.newFile("two.pcap");
		Files.write(file.toPath(), Arrays.copyOf(pcap.array(), pcap.position()));
		String path = file.getPath();

		// Packets are numbered from 1, so 0 and 3 give ""; a missing file gives 0 packets and ""
		// rather than an exception.
		assertEquals(2, FrameUtil.getnrPacketsInPcap(path));
		assertEquals(EthernetPacketTest.UDP_FRAME, FrameUtil.pcapToHexString(path, 1));
		assertEquals(ARPPacketTest.ARP_REQUEST, FrameUtil.pcapToHexString(path, 2));
		assertEquals("", FrameUtil.pcapToHexString(path, 0));
		assertEquals("", FrameUtil.pcapToHexString(path, 3));
		String missing = new File(folder.getRoot(), "missing.pcap").getPath();
		assertEquals(0, FrameUtil.getnrPacketsInPcap(missing));
		assertEquals("", FrameUtil.pcapToHexString(missing, 1));
	}
}
