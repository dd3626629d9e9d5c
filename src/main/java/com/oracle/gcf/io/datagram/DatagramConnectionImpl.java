/*
 * Serves datagram connections over one DatagramSocket. It builds DatagramObject packets sized
 * within the socket's limits and sends or receives them through that socket. The host and port
 * given to the constructor fix the default address of new datagrams and the address set on
 * received ones. Every datagram passed to send or receive must be a DatagramObject, since both
 * methods cast to it.
 */
package com.oracle.gcf.io.datagram;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/**
 * Implements J2ME Datagram Connections providing: create datagrams instances, send and receive datagrams.
 */
class DatagramConnectionImpl implements DatagramConnection {

	private DatagramSocket dg;
	private String host;
	private int port;
	/**
	 * Marker array, compared by identity in newDatagram, that stands for "allocate a buffer for
	 * me".
	 */
	private static final byte[] DEFAULT_BUFFER = new byte[1];
	private String defaultAddr;

	DatagramConnectionImpl(DatagramSocket ds, String host, int port) {
		this.dg = ds;
		this.host = host;
		this.port = port;
		
		if (this.host == null) {
			defaultAddr = "datagram://:" + this.port;
		} else {
			defaultAddr = "datagram://" + this.host + ":" + this.port;
		}
	}

	public String getAddress()  {
		InetAddress addr = dg.getLocalAddress();
		return "datagram://" + addr.getHostName() + ":" + dg.getLocalPort();
	}

	@Override
	public int getMaximumLength() throws IOException {
		// The result is the smaller socket buffer, capped at 65507. For example, buffers of 8192
		// and 65536 give 8192.
		int i = dg.getReceiveBufferSize();
		int j = dg.getSendBufferSize();
		
		if (i > j) 
			i = j;
		if (i > 65507) 
			i = 65507;
		
		return i;
	}

	@Override
	public int getNominalLength() throws IOException {
		return getMaximumLength();
	}

	public void setTimeout(int timeout) {
	}

	@Override
	public void send(Datagram dgram) throws IOException {
		DatagramObject datagram = (DatagramObject) dgram;
		dg.send(datagram.dgram);
	}

	@Override
	public void receive(Datagram dgram) throws IOException {
		DatagramObject datagram = (DatagramObject) dgram;
		SecurityManager sm = System.getSecurityManager();
		// Acceptance is checked before receiving, against the configured host or else localhost.
		// The port used is the one already in the packet, not the sender's.
		if (sm != null) {
			if (host != null) {
				sm.checkAccept(host, datagram.dgram.getPort());
			} else {
				sm.checkAccept("localhost", datagram.dgram.getPort());
			}
		}
		dg.receive(datagram.dgram);
		int port = datagram.dgram.getPort();
		
		// The address keeps the configured host, or else names the sender's, with the sender's port.
		if (host != null) {
			datagram.setAddress("datagram://" + host + ":" + port);
		} else {
			datagram.setAddress("datagram://" + datagram.dgram.getAddress().getHostAddress() + ":" + port);
		}
		datagram.pointer = 0;
	}

	@Override
	public Datagram newDatagram(int size) throws IllegalArgumentException, IOException {
		return newDatagram(DEFAULT_BUFFER, size, defaultAddr);
	}

	@Override
	public Datagram newDatagram(int size, String addr) throws IOException, IllegalArgumentException {
		return newDatagram(DEFAULT_BUFFER, size, addr);
	}

	@Override
	public Datagram newDatagram(byte[] buf, int size) throws IOException, IllegalArgumentException {
		return newDatagram(buf, size, defaultAddr);
	}

	@Override
	public Datagram newDatagram(byte[] buf, int size, String addr) throws IOException, IllegalArgumentException {
	
		if (buf == null) {
			throw new IllegalArgumentException("buf is null");
		}
		
		if (size < 0) {
			throw new IllegalArgumentException("size is negative: " + size);
		}
		
		// This keeps every datagram within both socket buffers and 65507 bytes.
		if (size > getMaximumLength()) {
			throw new IllegalArgumentException("size: " + size + " is more than max size: " + getMaximumLength());
		}
		
		if (addr == null) {
			throw new IllegalArgumentException("addr is null");
		}
		
		// Only the overloads without a caller buffer pass DEFAULT_BUFFER, so they get a fresh
		// array of exactly size bytes. A caller's array is used as given.
		if (buf == DEFAULT_BUFFER) {
			buf = new byte[size];
		}
		
		DatagramObject datagram = new DatagramObject(new DatagramPacket(buf, size));
		datagram.setAddress(addr);
		return datagram;
	}

	@Override
	public void close() throws IOException {
		dg.close();
	}

	@Override
	protected void finalize() {
		try {
			close();
		} catch (IOException e) {
		}
	}
}
