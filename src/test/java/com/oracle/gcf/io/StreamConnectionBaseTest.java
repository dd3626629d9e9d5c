/*
 * Checks that StreamConnectionBase's data-stream openers wrap the raw streams from openInputStream
 * and openOutputStream. When those streams are already DataInputStream or DataOutputStream, the
 * openers must return the same objects.
 */
package com.oracle.gcf.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

public class StreamConnectionBaseTest {

	/**
	 * Builds a connection that always returns the given streams and whose close does nothing.
	 */
	private static StreamConnectionBase over(InputStream in, OutputStream out) {
		return new StreamConnectionBase() {
			@Override
			public InputStream openInputStream() {
				return in;
			}

			@Override
			public OutputStream openOutputStream() {
				return out;
			}

			@Override
			public void close() {
			}
		};
	}

	@Test
	public void dataStreamsWrapRawStreamsAndReuseDataStreams() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StreamConnectionBase raw = over(new ByteArrayInputStream(new byte[] {7}), bytes);
		assertEquals(7, raw.openDataInputStream().readByte());
		raw.openDataOutputStream().writeByte(9);
		assertArrayEquals(new byte[] {9}, bytes.toByteArray());

		// These wrap null and are never read or written; the test compares only their identity.
		DataInputStream in = new DataInputStream(null);
		DataOutputStream out = new DataOutputStream(null);
		StreamConnectionBase data = over(in, out);
		assertSame(in, data.openDataInputStream());
		assertSame(out, data.openDataOutputStream());
	}
}
