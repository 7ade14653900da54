package com.ralvaria.internals;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

/**
 * The driver's expiry check. A build may carry an expiry date; this one sets none.
 */
public final class DriverTimeout
{
    private static final Calendar timeout = null;

    private DriverTimeout()
    {
    }

    /**
     * @return the expiry date of this build, or null when it has none
     */
    public static Date getDate()
    {
        if (timeout != null)
            return timeout.getTime();
        return null;
    }

    /**
     * Fails once the expiry date is past, and warns in the 14 days before it.
     * @param log the logger that receives the warning, may be null
     * @throws InternalException when the driver has expired
     */
    public static void checkDriverTimeout(Logger log) throws InternalException
    {
        Date expires = getDate();
        if (expires == null) {
            return;
        }
        if (expires.before(new Date(System.currentTimeMillis()))) {
            throw new InternalException("Driver Timeout Expired on " + String.format("%tF", expires));
        } else if (expires.before(new Date(System.currentTimeMillis() + 14L * 24 * 60 * 60 * 1000))) {
            String msg = String.format("Driver will timeout in a few days, on %tF", expires);
            System.err.println(msg);
            if (log != null)
                log.severe(msg);
        }
    }
}
