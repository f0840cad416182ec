/*
 * Parses ICMP echo bytes at bit offset 0 and at bit offset 48, and checks that the type byte picks
 * the message class: 8 gives ICMPEcho, 0 gives ICMPEchoReply and 3 leaves the rest as a RawField.
 */
package com.tornevia.products.byteblower.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

public class ICMPPacketTest {
	/**
	 * toByteArray yields exactly these 12 bytes because the leading 0x08 is non-zero with its high
	 * bit clear, so no sign byte is added.
	 */
	private static final byte[] ECHO_REQUEST = new BigInteger("0800F7FD0001000261626364", 16).toByteArray();

	private static void assertEcho(ProtocolLayer echo) {
		assertEquals("1", echo.getField(0).toString());
		assertEquals("2", echo.getField(1).toString());
		assertEquals("abcd", echo.getPayload().toString());
		// 64 bits: identifier and sequence of 16 bits each, plus the 4 payload bytes.
		assertEquals(64, echo.getSize());
	}

	@Test
	public void decodesMessageByType() {
		ICMPPacket exact = new ICMPPacket(96, 0, ECHO_REQUEST.clone());
		assertTrue(exact.getPayload() instanceof ICMPEcho);
		assertEcho((ProtocolLayer) exact.getPayload());

		byte[] larger = new byte[40];
		// Byte 6 is bit 48, the offset passed below; set then returns the end bit, 48 + 96 = 144.
		System.arraycopy(ECHO_REQUEST, 0, larger, 6, ECHO_REQUEST.length);
		ICMPPacket shifted = new ICMPPacket(96, 48, larger);
		assertEquals(8, shifted.getType());
		assertEquals(0xF7FD, shifted.getCheckSum());
		assertTrue(shifted.getPayload() instanceof ICMPEcho);
		assertEcho((ProtocolLayer) shifted.getPayload());
		assertEquals(48 + 96, shifted.set(96, larger, 48));

		// larger[6] is the type byte and larger[7] the code byte of the shifted message.
		larger[6] = 0;
		ICMPPacket reply = new ICMPPacket(96, 48, larger);
		assertTrue(reply.getPayload() instanceof ICMPEchoReply);
		assertEcho((ProtocolLayer) reply.getPayload());

		larger[6] = 3;
		larger[7] = 1;
		ICMPPacket unreachable = new ICMPPacket(96, 48, larger);
		assertEquals(1, unreachable.getCode());
		assertTrue(unreachable.getPayload() instanceof RawField);
		// The 8 bytes after the checksum stay raw: 00 01 00 02 print as hex in parentheses, and
		// "abcd" prints as text.
		assertEquals("(00)(01)(00)(02)abcd", unreachable.getPayload().toString());

		// An empty echo reply holds only the identifier and sequence, 32 bits.
		assertEquals(32, new ICMPEchoReply().getSize());
	}
}
