/*
 * Provider kinds, each with a one-byte id from 1 to 6; fromByte maps an id back to its constant.
 */
package com.ralvaria.rdsa2.remote;

public enum ProviderType {
	Af(1),
	IntegratorBa(2),
	IntegratorSap(3),
	PiOleDbEnt(4),
	PiOleDb(5),
	Unknown(6);

	private byte _id;
	ProviderType(int id){
		_id = (byte) id;
	}
	byte getId(){
		return _id;
	}
	/**
	 * Scans every constant and returns null for a byte with no match, such as 0 or 7.
	 */
	static ProviderType fromByte(byte b) {
		for (ProviderType id : ProviderType.values()) {
			if (id.getId() == b){
				return id;
			}
		}
		return null;
	}
}
