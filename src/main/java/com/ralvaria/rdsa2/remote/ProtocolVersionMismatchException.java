/*
 * Reports incompatible protocol versions; server 2.1 against client 1.0 reads "Server protocol
 * version 2.1 is incompatible with client protocol version 1.0."
 */
package com.ralvaria.rdsa2.remote;

public class ProtocolVersionMismatchException extends Exception {
	ProtocolVersionMismatchException(byte clientMajorVersion, byte clientMinorVersion, byte serverMajorVersion, byte serverMinorVersion) {
		super("Server protocol version " + serverMajorVersion + "." + serverMinorVersion + " is incompatible with client protocol version " + clientMajorVersion + "." + clientMinorVersion + ".");
	}
}
