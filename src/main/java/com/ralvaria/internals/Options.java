package com.ralvaria.internals;

import java.util.HashMap;

/**
 * The execution options that a DirectConnection sends with every command, such as "Time Zone".
 */
public class Options extends HashMap<String, String>
{
    private static final long serialVersionUID = 1L;
}
