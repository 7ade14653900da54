package com.ralvaria.internals;

import com.ralvaria.rdsa.AESCrypt;
import com.ralvaria.rdsa.RDSAAuth;
import com.ralvaria.rdsa.RdsaException;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * The credentials of a connection. Holds an RDSAAuth, which reads and writes .dca files, falls
 * back to a trusted connection and drives the login dialog.
 */
public class AuthenticationInfo
{
    private RDSAAuth auth;

    /**
     * Sets the credentials given by the caller.
     * @param node the server node
     * @param domain the domain of the user, may be empty
     * @param user the user name
     * @param password the password, null for a trusted connection
     * @param trusted whether a trusted connection is used
     */
    public void setValues(String node, String domain, String user, String password, boolean trusted) throws InternalException
    {
        try {
            auth = new RDSAAuth(node, domain, user, password == null ? "" : password, trusted);
        } catch (RdsaException e) {
            throw new InternalException(e.getMessage(), e);
        }
    }

    /**
     * Reads the credentials from a .dca file, else falls back to a trusted connection or the dialog.
     * @param node the server node
     * @param dca "" for the default file ~/NODE.dca, otherwise the name of a .dca file
     * @param trustedProvided whether TrustedConnection was given
     * @param errorMessage why the operator may be asked, may be empty
     */
    public void setAuth(String node, String dca, boolean trustedProvided, String errorMessage)
    {
        if (dca == null || dca.isEmpty()) {
            auth = RDSAAuth.getAuth(node, trustedProvided, errorMessage);
        } else {
            auth = RDSAAuth.getAuth(node, dca, trustedProvided, errorMessage);
        }
    }

    /**
     * Asks the operator for the credentials with the login dialog.
     * @param node the server node
     * @param errorMessage why the operator is asked, may be empty
     */
    public void setAuthInteractively(String node, String errorMessage)
    {
        auth = RDSAAuth.getAuthInteractively(node, errorMessage);
    }

    /**
     * @return false when no credentials were had, such as when the dialog was cancelled
     */
    public boolean isValidAuth()
    {
        return auth != null;
    }

    public boolean getIsTrustedConnection()
    {
        return auth.getIsTrustedConnection();
    }

    /**
     * @return Base64 of "user:password" for HTTP Basic, the user written domain\\user where a domain is given
     */
    public String getEncodedCredentials() throws InternalException
    {
        try {
            String password = new String(AESCrypt.decrypt(auth.getPassword()), Charset.forName("UTF-8"));
            String credentials = auth.getUser() + ":" + password;
            return Base64.getEncoder().encodeToString(credentials.getBytes(Charset.forName("UTF-8")));
        } catch (RdsaException e) {
            throw new InternalException(e.getMessage(), e);
        }
    }

    public boolean getStore()
    {
        return auth != null && auth.getStore();
    }

    public void setStore()
    {
        auth.setStore();
    }

    /**
     * Stores the credentials in the .dca file of the node.
     */
    public void save() throws InternalException
    {
        if (auth == null) {
            throw new InternalException("No credentials to save.");
        }
        auth.save();
    }

    @Override
    public String toString()
    {
        return "AuthenticationInfo[" + (auth == null ? "none" : auth.toString().trim()) + "]";
    }
}
