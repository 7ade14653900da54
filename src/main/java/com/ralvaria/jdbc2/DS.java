/*
 * Indexes of the JNDI reference address slots; each constant's ordinal is its slot.
 */
package com.ralvaria.jdbc2;

enum DS {
    URL,
    DESCRIPTION,
    LOGLEVEL,
    LOGFILE,
    DCAMODE,
    TRUSTEDCONNECTION,
    CHECKCERTIFICATE,
    PORT,
    USEKEYTAB;

    static final String REF = "REF";

    int pos() {
        return ordinal();
    }
}
