/*
 * Builds the README's Ethernet/IPv4/UDP frame and compares its hex dump to a fixed string. It then
 * parses each layer back from its bit offset and checks the fields, and checks that both a
 * whole-chain clone and a single-layer clone keep size, bytes and text. Other tests reuse udpFrame
 * and dump.
 */
package com.tornevia.products.byteblower.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tornevia.products.byteblower.utils.Utils;

import java.util.Arrays;

import org.junit.Test;

public class EthernetPacketTest {
	/**
	 * 14-byte Ethernet header, 20-byte IPv4 header with total length 0x28 = 40, 8-byte UDP header
	 * with length 0x14 = 20, then the 12 ASCII bytes of "hello world!"; 54 bytes in all.
	 */
	static final String UDP_FRAME = "00112233445566778899AABB08004518002802780000FE11A6320A0000010A00000204D2162E00143ED468656C6C6F20776F726C6421";

	/** The Ethernet/IPv4/UDP frame of the README: lengths and both checksums set. */
	static EthernetPacket udpFrame() {
		EthernetPacket eth = new EthernetPacket();
		eth.do_default();
		eth.setDA("00:11:22:33:44:55");
		eth.setSA("66-77-88-99-aa-bb");
		Ipv4Packet ip = new Ipv4Packet(eth);
		ip.do_default();
		ip.setSourceAddress("10.0.0.1");
		ip.setDestinationAddress("10.0.0.2");
		UDPPacket udp = new UDPPacket(ip);
		udp.setSource(1234);
		udp.setDestination(5678);
		udp.setPayload("hello world!");
		udp.autoSetLength();
		ip.setPayload(udp);
		ip.autoSetLength();
		eth.setPayload(ip);
		ip.doCheckSum();
		udp.doCheckSum();
		return eth;
	}

	/**
	 * getSize is in bits, so the buffer holds getSize() / 8 bytes, and dump writes from byte
	 * offset 0.
	 */
	static byte[] dump(ProtocolField field) {
		byte[] bytes = new byte[field.getSize() / 8];
		field.dump(bytes, 0);
		return bytes;
	}

	@Test
	public void buildsDumpsAndParsesIpv4UdpFrame() {
		byte[] bytes = dump(udpFrame());
		assertEquals(UDP_FRAME, Utils.bufferToHexString(bytes));

		EthernetPacket eth = new EthernetPacket(bytes.length * 8, bytes);
		assertEquals("00-11-22-33-44-55", eth.getDA());
		assertEquals("66-77-88-99-AA-BB", eth.getSA());
		assertEquals(EthernetPacket.TYPE_Ipv4, eth.getType());
		// The 54-byte frame reports isInvalid, while the same bytes zero-padded to minByteSize
		// below do not.
		assertTrue(eth.isInvalid());

		Ipv4Packet ip = new Ipv4Packet(bytes.length * 8 - 112, bytes, 112);
		assertEquals("10.0.0.1->10.0.0.2 632", ip.getShortDesc());
		assertEquals(40, ip.getLen());
		assertEquals(0xA632, ip.getCheckSum());
		assertEquals("UDP", ip.getProtocolName());

		// Exactly 160 bits are given, the UDP length of 20 bytes × 8.
		UDPPacket udp = new UDPPacket(160, bytes, 272);
		assertEquals("1234->5678", udp.getShortDesc());
		assertEquals(20, udp.getLength());
		assertEquals(0x3ED4, udp.getCheckSum());
		// The checksum appears in decimal, 16084 = 0x3ED4, and the space and '!' bytes appear as
		// hex in parentheses.
		assertEquals("[1234-5678-20-16084-hello(20)world(21)-]", udp.toString());

		byte[] padded = Arrays.copyOf(bytes, EthernetPacket.minByteSize);
		EthernetPacket paddedEth = new EthernetPacket(padded.length * 8, padded);
		assertFalse(paddedEth.isInvalid());
		// set returns the end bit offset, here the whole padded length.
		assertEquals(padded.length * 8, paddedEth.set(padded.length * 8, padded, 0));
	}

	@Test
	public void clonedLayersMatchTheOriginal() {
		EthernetPacket eth = udpFrame();
		ProtocolLayer ip = (ProtocolLayer) eth.getPayload();
		ProtocolLayer[] originals = { eth, ip, (ProtocolLayer) ip.getPayload() };
		// Cloning with null copies the whole payload chain; each copied layer is compared with its
		// original and with a clone of that layer alone.
		EthernetPacket copy = (EthernetPacket) eth.clone(null);
		ProtocolLayer ipCopy = (ProtocolLayer) copy.getPayload();
		ProtocolLayer[] nested = { copy, ipCopy, (ProtocolLayer) ipCopy.getPayload() };
		for (int i = 0; i < originals.length; i++) {
			for (ProtocolField clone : new ProtocolField[] { nested[i], originals[i].clone(null) }) {
				assertEquals(originals[i].getSize(), clone.getSize());
				assertEquals(Utils.bufferToHexString(dump(originals[i])), Utils.bufferToHexString(dump(clone)));
				assertEquals(originals[i].toString(), clone.toString());
			}
		}
	}
}
