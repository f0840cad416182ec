/*
 * Checks IPv6 address text parsing by dumping a 128-bit field as hex, and checks the validity
 * rules for "::", group count and hex digits.
 */
package com.tornevia.products.byteblower.frame;

import static com.tornevia.products.byteblower.frame.EthernetPacketTest.dump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tornevia.products.byteblower.utils.Utils;

import org.junit.Test;

public class Ipv6AddressFieldTest {

	private static String bytesOf(String address) {
		Ipv6AddressField field = new Ipv6AddressField(128);
		field.set(address);
		return Utils.bufferToHexString(dump(field));
	}

	@Test
	public void parsesAddressText() {
		// "::" fills the zero groups wherever it stands; in "::2:3:4:5:6:7:8" it stands for just
		// one group.
		assertEquals("00000000000000000000000000000000", bytesOf("::"));
		assertEquals("00000000000000000000000000000001", bytesOf("::1"));
		assertEquals("12340000000000000000000000000000", bytesOf("1234::"));
		assertEquals("20010DB8000000000000000000000001", bytesOf("2001:db8::1"));
		assertEquals("00000002000300040005000600070008", bytesOf("::2:3:4:5:6:7:8"));
	}

	@Test
	public void rejectsMalformedAddresses() {
		// With false as the second argument "::" is rejected, and with true it is accepted.
		assertTrue(Ipv6AddressField.isValid("2001:db8::1", false, true));
		// Two "::" runs, a ":::" run, nine groups and a non-hex 'g' are each invalid.
		assertFalse(Ipv6AddressField.isValid("1234:::4321", true, true));
		assertFalse(Ipv6AddressField.isValid("1234::2234:1234:2234::1233", true, true));
		assertFalse(Ipv6AddressField.isValid("1:2:3:4:5:6:7:8:9", true, true));
		assertFalse(Ipv6AddressField.isValid("1234::12g4", true, true));
		assertTrue(Ipv6AddressField.isValid("::", true, true));
		assertFalse(Ipv6AddressField.isValid("::", false, true));
	}

	@Test(expected = IllegalArgumentException.class)
	public void invalidTextThrows() {
		// set throws IllegalArgumentException on invalid text rather than leaving the field
		// unchanged silently.
		new Ipv6AddressField(128).set(":::");
	}
}
