package com.ralvaria.rdsa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Authentication data
 * Node, domain name, user, pwd triplet
 */
public class RDSAAuth implements Serializable{ 

    static final long serialVersionUID = 1100241;
    static String homedir = System.getProperty("user.home")+ System.getProperty("file.separator");
    private String remoteNode;
    private String domain;
    private String user;
    /**
     * Holds the AESCrypt output; the plain password is not kept in a field.
     */
    private byte[] password; // encrypted

    private boolean isTrustedConnection = false;
    /**
     * The store choice of this authentication, reset by passivateAuth; not written to the file.
     */
    private transient boolean store = false;
    private static final String AUTHFILE_EXTENSION = ".dca";
    
    
    // encrypt the password...
    private byte[] getEncryptedPassword(String password) throws RdsaException {
        return AESCrypt.encrypt(password.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Constructor. DCA object representing authentication.
     * @param node the remote node to which connection is requested
     * @param domainName the domain of the user, may be null
     * @param userName the name used for connection
     * @param plainPassword the password used for connection
     * @param trustedConnection whether trusted connection is used.
     */
    public RDSAAuth(
            String node,
            String domainName,
            String userName,
            String plainPassword,
            boolean trustedConnection) throws RdsaException {
        //
        isTrustedConnection = trustedConnection;
        if (domainName == null)
            domain = "";
        else
            domain = domainName;
        user = userName;
        // An empty password is encrypted too, as happens for the trusted fallback.
        password = getEncryptedPassword(plainPassword);
        if (node == null)
            // local host
            remoteNode = "localhost";
        else
            remoteNode = node;
    }

    public String getUser() {
        if (domain.length() == 0)
            return user;
        return domain + "\\" + user;
    }
    /**
     * Tell whether this authentication enables trusted connection.
     * @return if trusted connection is enabled or not
     */
    public boolean getIsTrustedConnection() {
        return isTrustedConnection;
    }

    /**
     * Tell to which remote node this authentication is used.
     * @return the remote node to which connection is requested
     */
    public String remoteNode() {
        return remoteNode;
    }

    /**
     * Returns encrypted password, used for authentication.
     * @return encrypted password
     */
    public byte[] getPassword() {
        return password;
    }
    
    /**
     * Get DCA authentication data. The DCA file is looked up in the
     * user's home directory.
     * Whenever possible attempt to create authentication using the windows authentication.
     * Otherwise, ask operator to provide the information.
     * 
     * @param node where DS is running.
     * @param trustedConnProvided if connection parameter was provided in the connection string.
     * @param errorMessage possible reason why the operator is asked to provide authentication data.
     * @return the dca authentication or null if operation cannot be performed.
     */
    public static RDSAAuth getAuth(
            String node,
            boolean trustedConnProvided,
            String errorMessage)
    {
        if (node == null || node.length() == 0) {
            node = "localhost";
        }
        try {
            // The file is the node name in upper case plus .dca in the home directory, so node
            // srv1 gives SRV1.dca. Any failure to read it falls through to the fallbacks.
            return activateAuth(homedir+node.toUpperCase()+AUTHFILE_EXTENSION);
        } catch (Exception e) {
            // dca cannot be reconstructed...
            if (! trustedConnProvided) {
                // must make an attempt to connect with
                // windows authentication
                try {
                    // Without an explicit trusted setting, Windows authentication with empty
                    // credentials is tried first; the dialog opens only if that throws.
                    return new RDSAAuth(node, "", "", "", true);
                } catch (RdsaException rex) {
                    return getAuthInteractively(node, errorMessage); 
                }
            }
            else {
                // ask user what to use for authentication...
                return getAuthInteractively(node, errorMessage);
            }
        }
    }
    
    /**
     * Ask the operator for authentication data.
     * 
     * @param dasName node providing the service, ip or name
     * @return the dca authentication or null if operation was cancelled.
     */
    public static RDSAAuth getAuthInteractively(
            String dasName,
            String errorMessage)
    {
        if (dasName == null || dasName.length()==0)
            dasName = "localhost";
        RDSAAuth auth = null;
        AuthDlgWindow dlg = new AuthDlgWindow();
        dlg.init(dasName);
        boolean canceled = false;
        // Repeats until valid data are entered; cancelling returns null.
        while(auth == null) {
            if (errorMessage != null && ! (errorMessage.equals("")))
                dlg.showErrorMessage(errorMessage);
            canceled = dlg.showModal();
            if (canceled)
                return null;
            //
            try {
                auth = new RDSAAuth(dasName, dlg.domainName, dlg.userName, dlg.password, false);
                auth.store = dlg.store;
            } catch (RdsaException e) {
                System.out.println(e.getMessage());
            }
            dlg.dispose();
        }
        //
        return auth;
    }

    /**
     * Store this authentication.
     */
    public void save() {
        passivateAuth(this);
    }

    private static RDSAAuth activateAuth(String path) throws IOException, ClassNotFoundException {
        FileInputStream fileIn = new FileInputStream(path);
        ObjectInputStream objectIn = new ObjectInputStream(fileIn) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Only RDSAAuth and byte[] ("[B" is the JVM name of byte[]) may be read from the
                // file; any other class ends the read with InvalidClassException.
                if (!name.equals(RDSAAuth.class.getName()) && !name.equals("[B")) {
                    throw new InvalidClassException(name, "Unexpected class in authentication file");
                }
                return super.resolveClass(desc);
            }
        };
        RDSAAuth dca = (RDSAAuth) objectIn.readObject();
        objectIn.close();
        fileIn.close();
        return dca;
    }

    private static void passivateAuth(RDSAAuth auth) {
        try {
            // Clears the store flag before writing.
            auth.store = false;
            String nodeName = auth.remoteNode;
            File file = new File(homedir + nodeName.toUpperCase() + AUTHFILE_EXTENSION);
            FileOutputStream fileOut = new FileOutputStream(file);
            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(auth);
            objectOut.flush();
            objectOut.close();
            fileOut.close();

            // set permissions:
            boolean result = file.setReadable(false, false);
            // Read access for everyone was just removed; this grants it back to the owner only.
            // The assert only runs with assertions enabled.
            result = file.setReadable(true, true);
            assert(result);
        }catch(IOException e){
            System.out.println(e.getMessage());
        }
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("RDSAAuth[");
        sb.append(remoteNode+"\\");
        // User name and password are masked in the output.
        sb.append(domain+"/********/");
        sb.append("********");
        sb.append(" ]\n");
        //
        return sb.toString();
    }
    /**
     * Indicates that this authentication is identical to parameter auth.
     */
    public boolean equals(RDSAAuth other) {
        // Names compare case-insensitively, but the encrypted passwords must match byte for byte;
        // the trusted flag is not compared.
        if (remoteNode.equalsIgnoreCase(other.remoteNode)
              && domain.equalsIgnoreCase(other.domain)
              && user.equalsIgnoreCase(other.user)) {
            return Arrays.equals(password, other.password);
        }
        return false;
    }

    /**
     * Get the result for specified dca. If file is not found or invalid try anyway to
     * use windows authentication. If that fails ask the operator.
     * 
     * @param node node providing the service, ip or name.
     * @param path file containing saved authorization data.
     * @param trustedConnProvided if connection parameter was provided in the
     *        connection string.
     * @param errorMessage possible reason why the operator is asked to provide
     *        authentication data.
     * @return the dca authentication or null if operation was cancelled.
     */
    public static RDSAAuth getAuth(
            String node,
            String path,
            boolean trustedConnProvided,
            String errorMessage) {
        if (node == null) {
            node = "localhost";
        }
        if (node.length() == 0) {
            node = "localhost";
        }
        try {
            // Same fallbacks as the other getAuth, but the file path comes from the caller.
            return activateAuth(path);
        } catch (Exception e) {
            // dca cannot be reconstructed...
            if (!trustedConnProvided) {
                // must make an attempt to connect with
                // windows authentication
                try {
                    return new RDSAAuth(node, "", "", "", true);
                } catch (RdsaException rex) {
                    return getAuthInteractively(node, errorMessage);
                }
            } else {
                // ask user what to use for authentication...
                return getAuthInteractively(node, errorMessage);
            }
        }
    }
    /**
     * Must be called if user decides to store authentication.
     */
    public void setStore() {
        store = true;
    }
    /**
     * Is store selected.
     */
    public boolean getStore() {
        return store;
    }
}
