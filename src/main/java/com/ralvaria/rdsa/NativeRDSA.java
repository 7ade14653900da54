package com.ralvaria.rdsa;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The entry point singleton of wrapper,
 * used by RDSADriver to create a native object.
 */
public class NativeRDSA
{
    private static NativeRDSA instance;
    private static String envLibPath;
    static String cert;
    /**
     * Set just before the instance is created; loadLibrary acts only while instance is null and
     * this is false.
     */
    private static boolean isLoaded;
    private static Calendar timeout = null;
    private static String envVariableName;

    static {
        // The JVM data model picks the variable holding the library path: PI_RDSA_LIB64 on a
        // 64-bit JVM, PI_RDSA_LIB otherwise.
        Properties props = java.lang.System.getProperties();
        String arch = (String)props.get("sun.arch.data.model");
        if (arch != null && arch.startsWith("64")) {
            envVariableName = "PI_RDSA_LIB64";
            envLibPath = System.getenv(envVariableName);
        } else {
            envVariableName = "PI_RDSA_LIB"; 
            envLibPath = System.getenv(envVariableName);
        }
        isLoaded = false;
        instance = null;
        cert = null;
        try {
            // Certificate setting passed to every ConnectDAS call; it stays null if unset or if
            // reading the environment is denied.
            cert = System.getenv("PI_RDSA_CERT");
        } catch (java.lang.SecurityException e) {
            System.out.println(e.getMessage());
        }
    }
    
    /**
     * Initialization function for the library.
     * Called when loading the library and initiating the singleton instance.
     */
    private native static void Load();

    /**
     * Finalization function for the library.
     * Called when unloading the library.
     */
    private native static void UnLoad();

    private native static int[] GetCompilerVersion();
    public static int[] getCompilerVersion() throws Throwable {
        // The native method is only linked once the library is loaded.
        loadLibrary(null);
        return GetCompilerVersion();
    }

    /**
     * Get current integration with native code.
     * @return NativeRDSA instance.
     */
    public static NativeRDSA get(){
        // Null until loadLibrary has succeeded, and again after destroy().
        return instance;
    }
    /**
     * This function create native RDSA object on the server provided by url.
     * @param url the RDSA URL to which connect.
     * @param auth authentication data.
     * @param currentProtocol the protocol to be used for connections.
     * @param isStateless connection or not. 
     * @param log for tracing.
     * @return RDSAChannel instance, or throw RdsaException.
     * @throws RdsaException
     */
    public static RDSAChannel create(
            String url,
            RDSAAuth auth,
            String currentProtocol,
            boolean isStateless,
            Logger log) throws RdsaException {
        String userName="";
        String pwd="";
        // Trusted connections pass empty user and password; only otherwise is the stored password
        // decrypted.
        if (auth == null)
            throw new RdsaException("Required authentication information missing");
        
        // Create pwd field based only if we do not have an integrated security
        if (!auth.getIsTrustedConnection()) {
            userName = auth.getUser();
            pwd = new String(com.ralvaria.rdsa.AESCrypt.decrypt(auth.getPassword()), Charset.forName("UTF-8"));
        }
        if (log!=null) {
            // Only the URL is logged, never the credentials.
            log.info("Trying to connect to "+url);
        }
        //
        return new RDSAChannel(url, userName, pwd, auth.getIsTrustedConnection(), currentProtocol, isStateless);
    }
    
    private NativeRDSA() throws RdsaException {
        try {
            // Load() runs after System.load has linked the library; the shutdown hook later calls
            // UnLoad through destroy(). Any Throwable, including link errors from a mismatched
            // library, becomes an RdsaException.
            Load();
            Thread cleanup = new Thread(new Cleanup());
            Runtime.getRuntime().addShutdownHook(cleanup);
        } catch (java.lang.Throwable x) {
            throw new RdsaException("Native Library cannot initialize. \r\n Cause: "+x.toString()+"\r\n Version mismatch ?");
        }
    }
    
    static class Cleanup implements Runnable {
        public Cleanup() {
        }

        public void run() {
            // Get rid of remote resources
            try {
                destroy();
            } catch (java.lang.Exception x) {
                System.out.println(x.getMessage());
            }
        }
    }

    /**
     * Load the driver library.
     */
    public synchronized static void loadLibrary(Logger log) throws java.lang.UnsatisfiedLinkError, RdsaException {
        if (instance == null && !isLoaded) {
            if (timeout != null) {
                java.util.Date expires = timeout.getTime();
                if (expires.before(new java.util.Date(System.currentTimeMillis()))) {
                    throw new RdsaException("Driver Timeout Expired on " + String.format("%tF", expires));
                } else if (expires.before(new java.util.Date(System.currentTimeMillis() + 14 * 24 * 60 * 60 * 1000))) {
                    String msg = String.format("Driver will timeout in a few days, on %tF", expires);
                    System.err.println(msg);
                        if (log != null)
                            log.severe(msg);
                }
            }

            if (envLibPath == null) {
                throw new UnsatisfiedLinkError("The absolute path to RDSAWrapper library must be provided in the environment variable " + envVariableName);
            }
            try{
                // The library file must pass signature verification before System.load runs any of
                // its native code.
                if (verifyWrapperLibrary(envLibPath, log) == false) {
                    throw new RdsaException("RDSAWrapper ( " + envLibPath + ") cannot be loaded because it was tampered with.");
                }
            }
            catch (java.lang.Exception ex) {
                throw new RdsaException("RDSAWrapper ( " + envLibPath + ") cannot be loaded because it could not be verified. Message: "+ ex.getMessage());
            }
            java.lang.System.load(envLibPath);
            isLoaded = true;
            instance = new NativeRDSA();
        }
    }


    // Verify that the native library has not been tampered with,
    // using the public key and signature stored as resources next to this class
    private static boolean verifyWrapperLibrary(String wrapperLib, Logger log) throws Exception {
        // Resource names come from the lowercased file name from the last "librdsawrapper" or
        // "rdsawrapper" on, with dots as underscores. For example, /opt/lib/librdsawrapper.so
        // gives librdsawrapper_soKey and librdsawrapper_soSignature, looked up relative to this
        // class's package.
        String keySignaturePrefix = wrapperLib.toLowerCase();
        // get the name prefix of the key/signature files:
        int startPos = keySignaturePrefix.lastIndexOf("librdsawrapper");
        if(startPos < 0) {
            startPos = keySignaturePrefix.lastIndexOf("rdsawrapper");
        }
        if(startPos < 0) {
            throw new Exception("The native library should have librdsawrapper or rdsawrapper in its name.");
        }
        keySignaturePrefix = keySignaturePrefix.substring(startPos);
        keySignaturePrefix = keySignaturePrefix.replace('.', '_');
        
        // create the name of the key/signature files:
        String keyName = keySignaturePrefix + "Key";
        String signatureName = keySignaturePrefix + "Signature";

        // now read the found key file that should be in the jar file:  
        InputStream keyInStream = NativeRDSA.class.getResourceAsStream(keyName);
        if(keyInStream == null) {
            throw new Exception("Could not find the key file in the JAR for verifying the native library.");
        }
        java.io.BufferedInputStream keyBufIn = new java.io.BufferedInputStream(keyInStream);
        byte[] key = readAll(keyBufIn);
        keyBufIn.close();
        java.security.spec.X509EncodedKeySpec pubKeySpec = new java.security.spec.X509EncodedKeySpec(key);
        // The key is a DSA public key in X.509 encoding; the signature covers the whole library
        // file with SHA1withDSA.
        java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance("DSA");
        java.security.PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);

        // now read the found signature file that should be in the jar file:  
        InputStream signatureInStream = NativeRDSA.class.getResourceAsStream(signatureName);
        if(signatureInStream == null) {
            throw new Exception("Could not find the signature file in the JAR for verifying the native library.");
        }
        java.io.BufferedInputStream signatureBufIn = new java.io.BufferedInputStream(signatureInStream);
        byte[] signature = readAll(signatureBufIn);
        signatureBufIn.close();

        // initialize the verification step:
        java.security.Signature sig = java.security.Signature.getInstance("SHA1withDSA");
        sig.initVerify(pubKey);

        // now read the native library and update the signature:
        java.io.BufferedInputStream wrapperBufIn = new java.io.BufferedInputStream(new java.io.FileInputStream(wrapperLib));
        byte[] buf = new byte[1024];
        // Feeds the file to the verifier in chunks of up to 1024 bytes.
        while (wrapperBufIn.available() != 0) {
            int len = wrapperBufIn.read(buf);
            sig.update(buf, 0, len);
        }
        wrapperBufIn.close();

        // check the signature:
        boolean notTampered = sig.verify(signature);

        if(log != null && notTampered) {
            log.finest(wrapperLib + " can be loaded.");
        }

        return notTampered;
    }

    /**
     * Reads a stream to its end: available() may give less than the whole size.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int len = in.read(buf); len >= 0; len = in.read(buf)) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Unload the driver library.
     */
    public synchronized static void destroy()
    {
        // Runs at most once per instance; both the shutdown hook and finalize may call it.
        if (instance != null) {
            UnLoad();
            instance = null;
        }
    }
    
    /**
     * Cleanup the native driver library.
     */
    protected void finalize(){
        destroy();
    }
    
    /**
     * Return the time-out value
     * or null if not set.
     * 
     * @return expiration date of the driver.
     */
    public static java.util.Date getTimeOut() {
        if (timeout != null)
            return timeout.getTime();
        return null;
    }
}
