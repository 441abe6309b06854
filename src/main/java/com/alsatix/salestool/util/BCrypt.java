package com.alsatix.salestool.util;

/**
 * Verificação de senhas bcrypt (hashes "$2a$"), feita pelo jBCrypt.
 */
public class BCrypt {

    public static boolean checkpw(String plaintext, String hashed) {
        return org.mindrot.jbcrypt.BCrypt.checkpw(plaintext, hashed);
    }
}
