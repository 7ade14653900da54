package com.ralvaria.jdbc;

import java.sql.Time;

/**
 * Extension of the java.sql.Time class, to represent a time interval data type.
 * This is achieved by overriding the class'es toString() -method to
 * get a more meaningful string representation, - instead of the.
 * "default" 01:00:00 time representation used elsewhere and in
 * java.sql.Time' toString()
 * @see java.sql.Time#toString()
 */
public class TimeInterval extends Time {
	/**
	 * java.sql.Time is Serializable, so subclasses carry their own version id.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Class holding interval values in milliseconds.
     * @param value Interval in milliseconds
     */
    public TimeInterval(long value) {
		super(value);
	}	
    
	/**
     * Class holding interval values in milliseconds.
     * @param time base time
     */
	public TimeInterval(Time time) {
		// Only the millisecond value is taken, so later changes to the argument have no effect.
		super(time.getTime());
	}	

	/**
     * Presentation of the interval value, under java.sql.Time
     * cloth. If the interval is larger than a single day, then the 
     * dd.HH:MM:SS -format is used for indicating the fact.
	 * @see java.sql.Time#toString()
     * @return String representation of the interval value
     */
	@Override
	public String toString() {
		// The interval is read as raw milliseconds. No time zone is applied.
		long timeInMillis = this.getTime();
		// Only non-negative intervals whose seconds fit into an int are shown
		if ((timeInMillis < 0) || (timeInMillis > (0x7FFFFFFFL * 1000)))
			return "--:--:--";
		// The upper bound keeps this int cast from overflowing.
		int secondsTotal = (int)(timeInMillis/1000);
		int seconds = secondsTotal % 60;
		int minutes = (secondsTotal / 60) % 60;
		int hours = (secondsTotal / (60 * 60)) % 24;
		int days = secondsTotal / (60 * 60 * 24);
		if (days > 0) {
			// Example: 90061000 ms is 90061 s, which gives "1.01:01:01". 3723000 ms has no days
			// and gives "01:02:03".
			return String.format("%d.%02d:%02d:%02d", days, hours, minutes, seconds);
		}
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
    
	/**
     * Factory for creating new TimeInterval instances from
     * a string. Parameter is considered to be an absolute time interval
     * with [d.]HH:MM[:SS] format.
     * 
     * @param strVal String containing the time loop interval
     * @exception java.lang.NumberFormatException Thrown if the string is invalid 
     * @return Constructed TimeInterval with parsed information
     */
    public static TimeInterval valueOf(String strVal) throws NumberFormatException {
		// Format.
		int days = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		// Parse. 
		String[] components = strVal.split(":");
		// Does it have seconds?
		seconds = (components.length == 3) ? Byte.parseByte(components[2]) : 0;
		// First elem has days and hours.
		String[] dayHours = components[0].split("\\.");
		// "1.02:03:04" splits into days 1 and hours 2. Without a dot, the whole first part is
		// hours.
		days = dayHours.length == 1 ? 0 : Integer.parseInt(dayHours[0]);
		// Hours after a day part, minutes and seconds are parsed as byte, so values above 127
		// throw. Hours with no day part may use the full int range.
		hours = dayHours.length == 1 ? Integer.parseInt(dayHours[0]) : Byte.parseByte(dayHours[1]);
		// We still want hours and minutes
		if (components.length < 2 || components.length >= 4)
			throw new NumberFormatException(strVal + " is not a valid TimeInterval format");
		// No component is checked against 60 or 24. "00:90" yields 5400 seconds, and negative
		// parts are accepted.
		minutes = Byte.parseByte(components[1]);
		// Construct. 
		long interval = (days * 24L * 60 * 60) + (hours * 60L + minutes) * 60 + seconds;
		// Example: "1.02:03:04" gives 86400 + (2*60+3)*60 + 4 = 93784 s, stored as 93784000 ms.
		return new TimeInterval(interval * 1000);
    }	
}
