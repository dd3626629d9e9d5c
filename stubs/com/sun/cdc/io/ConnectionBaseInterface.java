/*
 * Stand-in: the protocol interface that a connection-framework host calls to open a connection.
 * microemu-cldc serves a copy whose openPrim declares no IOException, which Protocol throws.
 */
package com.sun.cdc.io;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface ConnectionBaseInterface {

	Connection openPrim(String name, int mode, boolean timeouts) throws IOException;
}
