/*
 * Provides the data-stream openers of a stream connection on top of two raw stream openers that
 * subclasses must define.
 */
package com.oracle.gcf.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public abstract class StreamConnectionBase implements StreamConnection {

	@Override
	public abstract InputStream openInputStream() throws IOException,
			IllegalArgumentException;

	@Override
	public abstract OutputStream openOutputStream() throws IOException,
			IllegalArgumentException;

	@Override
	public DataInputStream openDataInputStream() throws IOException {
        InputStream is = openInputStream();
        // A stream that already is a data stream is returned as it is, so it is never wrapped
        // twice. The output side follows the same rule.
        if (is instanceof DataInputStream) {
            return (DataInputStream)is;
        }
        return new DataInputStream(is);
    }

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
        OutputStream os = openOutputStream();
        if (os instanceof DataOutputStream) {
            return (DataOutputStream)os;
        }
        return new DataOutputStream(os);
    }
}
