/*
 * Runs Protocol.openPrim over real UDP sockets on localhost. One test exchanges datagrams from a
 * "//:port" server to a "//localhost:port" client, reads the replies back and checks that send
 * fails after close. The other tests check how newDatagram and Datagram handle their arguments,
 * and the messages for rejected names.
 */
package com.oracle.gcf.io.datagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramSocket;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

import org.junit.Test;

public class ProtocolTest {

	/**
	 * Binds a socket on any free port and closes it, then returns the port number for the test to
	 * reuse.
	 */
	private static int freePort() throws IOException {
		try (DatagramSocket s = new DatagramSocket()) {
			return s.getLocalPort();
		}
	}

	private static DatagramConnection open(String name) throws IOException {
		return (DatagramConnection) new Protocol().openPrim(name, Connector.READ_WRITE, false);
	}

	/**
	 * A receive that never gets a packet fails the test after ten seconds instead of hanging.
	 */
	@Test(timeout = 10000)
	public void serverAndClientExchangeDatagrams() throws IOException {
		int port = freePort();
		DatagramConnection server = open("//:" + port);
		DatagramConnection client = open("//localhost:" + port);
		assertEquals("datagram://:" + port, server.newDatagram(1).getAddress());
		assertTrue(((DatagramConnectionImpl) server).getAddress().endsWith(":" + port));

		Datagram sent = client.newDatagram(64);
		assertEquals("datagram://localhost:" + port, sent.getAddress());
		sent.reset();
		sent.writeUTF("hi");
		sent.writeInt(42);
		// 8 is the 2-byte length and the 2 bytes of "hi" from writeUTF, plus 4 bytes for the int.
		assertEquals(8, sent.getLength());
		client.send(sent);

		Datagram received = server.newDatagram(64);
		server.receive(received);
		assertEquals("hi", received.readUTF());
		assertEquals(42, received.readInt());
		// The received length bounds reads, so reading past the 8 bytes throws EOFException.
		assertThrows(EOFException.class, received::readByte);
		String from = received.getAddress();
		// The sender's address as the server sees it ends with the client's local port.
		assertTrue(((DatagramConnectionImpl) client).getAddress().endsWith(from.substring(from.lastIndexOf(':'))));

		Datagram ok = server.newDatagram(64);
		ok.setAddress(received);
		ok.writeUTF("ok");
		server.send(ok);
		// The 4-byte buffer takes exactly one int, and the string address routes the packet back
		// to the client.
		Datagram answer = server.newDatagram(4, from);
		answer.writeInt(7);
		server.send(answer);
		Datagram reply = client.newDatagram(64);
		client.receive(reply);
		assertEquals("ok", reply.readUTF());
		// The datagram is reused, so the test relies on receive restarting reads at the first
		// byte.
		client.receive(reply);
		assertEquals(7, reply.readInt());

		client.close();
		server.close();
		assertThrows(IOException.class, () -> client.send(sent));
	}

	@Test
	public void newDatagramChecksItsArguments() throws IOException {
		DatagramConnection c = open("//localhost:" + freePort());
		int max = c.getMaximumLength();
		// 65507 is the largest UDP payload over IPv4: 65535 less the 8-byte UDP header and the
		// 20-byte IP header.
		assertTrue(max <= 65507);
		assertEquals(max, c.getNominalLength());
		assertThrows(IllegalArgumentException.class, () -> c.newDatagram(null, 1));
		assertThrows(IllegalArgumentException.class, () -> c.newDatagram(-1));
		assertThrows(IllegalArgumentException.class, () -> c.newDatagram(max + 1));
		assertThrows(IllegalArgumentException.class, () -> c.newDatagram(1, null));
		byte[] buf = new byte[4];
		Datagram d = c.newDatagram(buf, 4, "datagram://localhost:1");
		assertSame(buf, d.getData());
		assertEquals("datagram://localhost:1", d.getAddress());

		d.writeInt(1);
		// The int filled all 4 bytes, so one more byte overflows the buffer.
		assertThrows(IOException.class, () -> d.write(0));
		assertThrows(IllegalArgumentException.class, () -> d.setAddress("udp://localhost:1"));
		c.close();
	}

	@Test
	public void badNamesAreRejected() {
		for (String name : new String[] {"", "/", "x"}) {
			assertTrue(assertThrows(IllegalArgumentException.class, () -> open(name)).getMessage()
					.startsWith("Protocol must start with \"//\""));
		}
		// A missing port, port 0 and a non-numeric port all count as bad port numbers.
		for (String name : new String[] {"//host", "//:0", "//:abc"}) {
			assertTrue(assertThrows(IllegalArgumentException.class, () -> open(name)).getMessage()
					.startsWith("Bad port number"));
		}
	}
}
