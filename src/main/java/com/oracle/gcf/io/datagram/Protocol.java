/*
 * Opens datagram connections from names of the form "//host:port". It strips the prefix and uses
 * DatagramObject helpers to split the host from the port.
 */
package com.oracle.gcf.io.datagram;

import com.sun.cdc.io.ConnectionBaseInterface;

import java.io.IOException;
import java.net.DatagramSocket;

import javax.microedition.io.Connection;

public class Protocol implements ConnectionBaseInterface {
    public Protocol() {
    }

    @Override
    public Connection openPrim(String name, int mode, boolean timeouts) throws IOException {
        if (name.startsWith("//")) {
            name = name.substring(2);            
            String hostName = DatagramObject.getAddressFromName(name);
            int hostPort = DatagramObject.getPortFromName(name);
            
            // The port must be positive. Without a host, the socket binds that local port. With a
            // host, the socket takes any free local port, and the host and port become the
            // connection's default address.
            if(hostPort > 0) {
                if(hostName == null) {
                	return new DatagramConnectionImpl(new DatagramSocket(hostPort), null, hostPort);
                }
                return new DatagramConnectionImpl(new DatagramSocket(), hostName, hostPort);                
            }
            throw new IllegalArgumentException("Bad port number \"//\" " + name);
        }
        throw new IllegalArgumentException("Protocol must start with \"//\" " + name);
    }
}
