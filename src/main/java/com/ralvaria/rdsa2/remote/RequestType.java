/*
 * Maps each request kind to the one-byte id that ends a request header; fromByte scans the values
 * and returns null for an unknown byte.
 */
package com.ralvaria.rdsa2.remote;

/**
 * Type of a request to the server.
 */
enum RequestType {
    Ping(0),
    Execute(1),
    Analyze(2),
    Cancel(3);

    private byte _id;

    private RequestType(int id)
    {
        _id = (byte)id;
    }

    byte getId()
    {
        return _id;
    }

    static RequestType fromByte(byte b)
    {
        for (RequestType id : RequestType.values())
        {
            if (id.getId() == b)
                return id;
        }

        return null;
    }
}
