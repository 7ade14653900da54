// Part of the DAS stand-in (stubs/das): checks "Authorization: Negotiate <token>" the way a
// Kerberos-enabled server does, with the JDK's GSS acceptor and a service keytab made by
// stubs/kerberos/realm. Java's Kerberos reads the realm from the system property
// java.security.krb5.conf: pass that file here, or set the property before the first use.
package com.ralvaria.rdsa2.remote;

import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

public final class NegotiateAcceptor {
    private static final GSSManager GSS = GSSManager.getInstance();
    private final Subject subject;
    private final GSSCredential credential;

    /**
     * @param krb5Conf the realm's krb5.conf (sets java.security.krb5.conf), or null to leave it
     * @param keytab the service keytab
     * @param principal the service principal, e.g. "HTTP/localhost:8443@DAS.TEST"
     */
    public NegotiateAcceptor(String krb5Conf, String keytab, String principal) throws Exception {
        if (krb5Conf != null) {
            System.setProperty("java.security.krb5.conf", krb5Conf);
        }
        Map<String, String> options = new HashMap<>();
        options.put("useKeyTab", "true");
        options.put("keyTab", keytab);
        options.put("principal", principal);
        options.put("storeKey", "true");
        options.put("isInitiator", "false");
        options.put("doNotPrompt", "true");
        options.put("refreshKrb5Config", "true"); // reread java.security.krb5.conf (a new realm)
        Configuration config = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] { new AppConfigurationEntry(
                        "com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
            }
        };
        LoginContext login = new LoginContext("", new Subject(), null, config);
        login.login();
        subject = login.getSubject();
        Oid[] mechs = { new Oid("1.3.6.1.5.5.2"), new Oid("1.2.840.113554.1.2.2") }; // SPNEGO, Kerberos
        credential = Subject.doAs(subject, (PrivilegedExceptionAction<GSSCredential>) () ->
                GSS.createCredential(null, GSSCredential.INDEFINITE_LIFETIME, mechs, GSSCredential.ACCEPT_ONLY));
    }

    /**
     * @param base64Token the text after "Negotiate " in the Authorization header
     * @return the client's principal, e.g. "tester@DAS.TEST", or null if the token is not valid
     */
    public String accept(String base64Token) {
        try {
            byte[] token = Base64.getDecoder().decode(base64Token.trim());
            return Subject.doAs(subject, (PrivilegedExceptionAction<String>) () -> {
                GSSContext context = GSS.createContext(credential);
                try {
                    context.acceptSecContext(token, 0, token.length);
                    return context.isEstablished() ? context.getSrcName().toString() : null;
                } finally {
                    context.dispose();
                }
            });
        } catch (Exception e) { // bad base64, bad or replayed token, wrong service, ...
            return null;
        }
    }
}
