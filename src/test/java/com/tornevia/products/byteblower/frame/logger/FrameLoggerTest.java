package com.tornevia.products.byteblower.frame.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class FrameLoggerTest {

	/**
	 * Runs the README's example on the test class path: it starts Equinox with the plug-in, logs
	 * through FrameLogger in the plug-in's bundle, stops the framework and prints the Eclipse log.
	 */
	@Test
	public void logsThroughThePluginInEquinox() throws Exception {
		Process example = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "example/FrameExample.java", "example/two-frames.pcap")
				.redirectErrorStream(true).start();
		String printed = new String(example.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(printed, 0, example.waitFor());
		assertTrue(printed, printed.contains("pcap:     2 packets, the first 00112233445566778899AABB0800"));
		assertTrue(printed, printed.contains("!ENTRY byteblower.frame 4 4 "));
		assertTrue(printed, printed.contains("!MESSAGE hello from byteblower.frame"));
	}
}
