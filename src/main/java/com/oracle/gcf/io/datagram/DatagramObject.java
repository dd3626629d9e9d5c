package com.oracle.gcf.io.datagram;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;

import javax.microedition.io.Datagram;

/**
 * Datagram over a DatagramPacket, read and written at the read/write pointer.
 */
class DatagramObject implements Datagram {

	/**
	 * Holds the buffer, offset, length and destination; getData returns this packet's own array.
	 */
	DatagramPacket dgram;
	/** Counted from the packet's offset. */
	int pointer;
	/**
	 * Changed only by the two setAddress methods and stays null until one of them is called.
	 */
	private String address;
	private final DataInputStream in = new DataInputStream(new InputStreamBase(this));
	/**
	 * Multi-byte writes such as writeInt reach write(int) one byte at a time, so the full-buffer
	 * check and the length update apply to each byte.
	 */
	private final DataOutputStream out = new DataOutputStream(new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			DatagramObject.this.write(b);
		}
	});

	DatagramObject(DatagramPacket dgram) {
		this.dgram = dgram;
	}

	/** Host of "host:port", or null. */
	static String getAddressFromName(String name) {
		// Example: "localhost:5555" gives "localhost". ":5555" gives null because its colon is at
		// index 0.
		int i = name.lastIndexOf(':');
		return i > 0 ? name.substring(0, i) : null;
	}

	/** Port of "host:port" or ":port", else -1. */
	static int getPortFromName(String name) {
		int i = name.lastIndexOf(':');
		try {
			// Example: "localhost:5555" gives 5555. "localhost", "host:" and "host:abc" give -1. A
			// negative number such as "-3" parses as is, and callers reject it with their own
			// check of port <= 0.
			return i < 0 ? -1 : Integer.parseInt(name.substring(i + 1));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Next byte as 0 to 255, or -1 at the length. */
	int read() {
		// Reads stop at the packet length, not at the end of the buffer; past it the
		// DataInputStream gets -1.
		if (pointer >= dgram.getLength()) {
			return -1;
		}
		// The mask turns byte -1 into 255, so a data byte is never mistaken for the end marker.
		return dgram.getData()[dgram.getOffset() + pointer++] & 0xff;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public byte[] getData() {
		return dgram.getData();
	}

	@Override
	public int getLength() {
		return dgram.getLength();
	}

	@Override
	public int getOffset() {
		return dgram.getOffset();
	}

	@Override
	public void setAddress(String addr) throws IOException {
		int port = addr.startsWith("datagram://") ? getPortFromName(addr.substring(11)) : -1;
		if (port <= 0) {
			throw new IllegalArgumentException("Invalid address: " + addr);
		}
		String host = getAddressFromName(addr.substring(11));
		// Without a host the packet keeps its InetAddress: a received datagram goes back to its sender.
		if (host != null) {
			// If getByName throws, this happens before setPort, so the datagram keeps its old
			// destination.
			dgram.setAddress(InetAddress.getByName(host));
		}
		dgram.setPort(port);
		address = addr;
	}

	@Override
	public void setAddress(Datagram reference) {
		// Takes the address and port but not the data. A Datagram of another class fails this
		// cast.
		DatagramObject d = (DatagramObject) reference;
		dgram.setAddress(d.dgram.getAddress());
		dgram.setPort(d.dgram.getPort());
		address = d.address;
	}

	@Override
	public void setLength(int len) {
		dgram.setLength(len);
	}

	@Override
	public void setData(byte[] buffer, int offset, int len) {
		// The pointer is not reset, so it keeps counting from the new offset.
		dgram.setData(buffer, offset, len);
	}

	@Override
	public void reset() {
		// Keeps the buffer but moves the offset to 0 and the length to 0. Reads then end at once,
		// and writes start at index 0.
		dgram.setData(dgram.getData(), 0, 0);
		pointer = 0;
	}

	@Override
	public void readFully(byte[] b) throws IOException {
		in.readFully(b);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		in.readFully(b, off, len);
	}

	@Override
	public int skipBytes(int n) throws IOException {
		return in.skipBytes(n);
	}

	@Override
	public boolean readBoolean() throws IOException {
		return in.readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return in.readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		return in.readUnsignedByte();
	}

	@Override
	public short readShort() throws IOException {
		return in.readShort();
	}

	@Override
	public int readUnsignedShort() throws IOException {
		return in.readUnsignedShort();
	}

	@Override
	public char readChar() throws IOException {
		return in.readChar();
	}

	@Override
	public int readInt() throws IOException {
		return in.readInt();
	}

	@Override
	public long readLong() throws IOException {
		return in.readLong();
	}

	@Override
	public float readFloat() throws IOException {
		return in.readFloat();
	}

	@Override
	public double readDouble() throws IOException {
		return in.readDouble();
	}

	@Override
	public String readLine() throws IOException {
		return in.readLine();
	}

	@Override
	public String readUTF() throws IOException {
		return in.readUTF();
	}

	/** Writes at the pointer and sets the length to it. */
	@Override
	public void write(int b) throws IOException {
		// The limit is the end of the buffer, not the packet length, so writes can grow the
		// length. Example: in a 64-byte buffer, writeUTF("hi") and writeInt(42) leave pointer 8
		// and length 8.
		int i = dgram.getOffset() + pointer;
		if (i >= dgram.getData().length) {
			throw new IOException("Datagram buffer is full");
		}
		dgram.getData()[i] = (byte) b;
		// Writing after a partial read cuts the length to the pointer: reading 3 of 10 bytes and
		// then writing one byte leaves length 4.
		dgram.setLength(++pointer);
	}

	@Override
	public void write(byte[] b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void writeBoolean(boolean v) throws IOException {
		out.writeBoolean(v);
	}

	@Override
	public void writeByte(int v) throws IOException {
		out.writeByte(v);
	}

	@Override
	public void writeShort(int v) throws IOException {
		out.writeShort(v);
	}

	@Override
	public void writeChar(int v) throws IOException {
		out.writeChar(v);
	}

	@Override
	public void writeInt(int v) throws IOException {
		out.writeInt(v);
	}

	@Override
	public void writeLong(long v) throws IOException {
		out.writeLong(v);
	}

	@Override
	public void writeFloat(float v) throws IOException {
		out.writeFloat(v);
	}

	@Override
	public void writeDouble(double v) throws IOException {
		out.writeDouble(v);
	}

	@Override
	public void writeBytes(String s) throws IOException {
		out.writeBytes(s);
	}

	@Override
	public void writeChars(String s) throws IOException {
		out.writeChars(s);
	}

	@Override
	public void writeUTF(String s) throws IOException {
		out.writeUTF(s);
	}
}
