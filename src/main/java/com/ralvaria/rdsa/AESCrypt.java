package com.ralvaria.rdsa;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the password that RDSAAuth keeps and writes into .dca files. The key is fixed in
 * this class, so that a file saved by one run opens in the next; each output starts with the
 * random IV it was made with.
 */
public final class AESCrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecretKeySpec KEY = new SecretKeySpec(new byte[] {
            0x52, 0x11, -0x3c, 0x7a, 0x09, -0x66, 0x2e, 0x48,
            -0x01, 0x35, 0x6d, -0x5b, 0x13, 0x70, -0x28, 0x44 }, "AES");

    private AESCrypt() {
    }

    /**
     * Encrypts the given bytes.
     * @param plain the bytes to encrypt
     * @return the IV followed by the encrypted bytes
     */
    public static byte[] encrypt(byte[] plain) throws RdsaException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new RdsaException("Cannot encrypt the password: " + e.getMessage());
        }
    }

    /**
     * Decrypts what encrypt gave.
     * @param encrypted the IV followed by the encrypted bytes
     * @return the plain bytes
     */
    public static byte[] decrypt(byte[] encrypted) throws RdsaException {
        try {
            if (encrypted == null || encrypted.length < IV_LENGTH) {
                throw new RdsaException("Cannot decrypt the password: no data.");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(encrypted, 0, IV_LENGTH));
            return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new RdsaException("Cannot decrypt the password: " + e.getMessage());
        }
    }
}
