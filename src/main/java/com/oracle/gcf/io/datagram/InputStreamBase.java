/*
 * Presents a DatagramObject as an InputStream by passing each single-byte read to the datagram.
 */
package com.oracle.gcf.io.datagram;

import java.io.IOException;
import java.io.InputStream;

class InputStreamBase extends InputStream {
	DatagramObject parent;
	
	InputStreamBase(DatagramObject parent){
		this.parent = parent;
	}

	@Override
	public int read() throws IOException {
		return parent.read();
	}

}
