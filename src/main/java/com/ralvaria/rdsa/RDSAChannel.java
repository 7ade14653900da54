package com.ralvaria.rdsa;

/**
 * Represents channel to the underlying RDSA DAS provider.
 */
public class RDSAChannel {

    /**
     * Native channel handle; 0 after close(), after which createConnection throws
     * IllegalStateException.
     */
    long obj ;
    private String dasVersion;
    int channelTimeout;

    boolean isStateless;

    static native long ConnectDAS(String url, String user, String pwd, boolean isTrustedConnection, String protocol, boolean isStateless, String cert);

    static native String GetDASVersion(long obj, boolean isStateless);

    static native long ConnectOLEDB(long obj, String providerString) throws RdsaException;
    
    static native long ConnectProvider(
            long obj,
            String providerString,
            boolean isStateless,
            short providerType) throws RdsaException;
 
    static native void Destroy(long ptr, boolean isStateless);

    private RDSAChannel() {
    }

    /**
     * The constructor creates the native das object.
     * @param rdsaURL the RDSA URL to which to connect.
     * @param user the name used for connection.
     * @param pwd the password used for connection.
     * @param isTrustedConnection whether trusted connection is used
     * @param currentProtocol the protocol to be used for connection
     * @param isStatelessCon whether the connection is stateless
     */
    public RDSAChannel(String rdsaURL,
            String user,
            String pwd,
            boolean isTrustedConnection,
            String currentProtocol,
            boolean isStatelessCon)
    {
        isStateless = isStatelessCon;
        // The protocol is passed in lower case, together with the certificate from PI_RDSA_CERT.
        obj = ConnectDAS(rdsaURL, user, pwd, isTrustedConnection, currentProtocol.toLowerCase(), isStateless, NativeRDSA.cert);
        dasVersion = GetDASVersion(obj, isStateless);
    }
    
    /**
     * Creates a connection to the specified provider.
     * 
     * @param providerString the provider name to which to connect.
     * @param providerType the type of the provider.
     */
    public synchronized Connection createConnection(String providerString, short providerType) throws RdsaException {
        if(obj == 0) {
            throw new IllegalStateException("RDSAChannel object missing");
        }
        // Runs for every connection, so the timeout reflects the last provider string used.
        setCommandTimeOut(providerString);
        long conObj = ConnectProvider(obj, providerString, isStateless, providerType);
        return new Connection(conObj, this);
    }

    void setCommandTimeOut(String providerString) {
        String cmdTOKey = "command timeout";
        // For example, "Provider=X; Command Timeout = 30" gives the element "command timeout =
        // 30"; only blanks may sit between the key and '=', and 30 becomes channelTimeout.
        String[] providerStringElements = providerString.toLowerCase().split(";");
        for (String element : providerStringElements) {
            element = element.trim();
            if (element.startsWith(cmdTOKey)) {
                // remaining string must equal = 
                int equalPos = element.indexOf('=');
                if (equalPos != -1) {
                    if ( (element.substring(cmdTOKey.length() , equalPos+1)).trim().equals("=")) {
                        try {
                            channelTimeout = Integer.parseInt((element.substring(equalPos+1)).trim());
                            return;
                        } catch (java.lang.NumberFormatException nfe) {
                            // ignore,,. will remain default
                        }
                    }
                }
                // Only the first element starting with the key counts; if that one is malformed,
                // the result is still -1.
                break;
            }
        }
        // -1 means no usable command timeout was found.
        channelTimeout = -1;
    }
    public int getCommandTimeOut() {
        return channelTimeout;
    }
    /**
     * Close the channel and dispose
     * what is necessary.
     */
    public synchronized void close() {
        // Runs at most once; finalize may call it again.
        if (obj != 0) {
            Destroy(obj, isStateless);
            obj = 0;
        }
    }
    /**
     * Cleanup the channel when GC.
     */
    protected void finalize(){
        close();
    }
    /**
     * Gets build version of DAS.
     */
    public String getDASBuild() {
        return dasVersion;
    }
}
