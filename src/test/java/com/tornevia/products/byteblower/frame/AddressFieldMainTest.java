/*
 * Captures System.out while the main methods of both address fields run, and checks the four lines
 * they print.
 */
package com.tornevia.products.byteblower.frame;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AddressFieldMainTest {

	@Test
	public void mainsPrintAddresses() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MacAddressField.main(new String[0]);
			Ipv4AddressField.main(new String[0]);
		} finally {
			// Restoring the stream in finally keeps System.out usable by later tests even if a
			// main throws.
			System.setOut(out);
		}
		// %n makes the expected text use the platform line separator that println writes.
		assertEquals(String.format("27-00-00-01-00-03%n00-00-00-00-00-00%n127.0.0.1%n255.3.2.1%n"), printed.toString());
	}
}
