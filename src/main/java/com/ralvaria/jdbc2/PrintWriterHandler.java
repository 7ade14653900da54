/*
 * Routes java.util.logging records to a PrintWriter, formatting each record with the handler's
 * formatter and flushing after every record.
 */
package com.ralvaria.jdbc2;

import java.io.PrintWriter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * PrintWriter logHandler
 */
public class PrintWriterHandler extends StreamHandler {
    private PrintWriter target;  

    public PrintWriterHandler(PrintWriter pw) { 
    	target = pw; 
        // publish calls the formatter directly, so a SimpleFormatter is installed when none is
        // configured.
        if ( this.getFormatter() == null ) { 
            setFormatter( new SimpleFormatter() ); 
        } 
    } 

    @Override 
    public void publish( LogRecord record ) { 
    	String output = this.getFormatter().format( record );
        target.print( output );
        target.flush();
    } 

    @Override 
    public void close() { 
        super.close(); 
    } 
}
