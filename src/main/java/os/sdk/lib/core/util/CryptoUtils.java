package os.sdk.lib.core.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The ad config is kept hidden from a reader, and this library holds no key for it, so decrypt
 * decodes nothing: every call fails with InvalidKeyException.
 */
public class CryptoUtils {

    public static String decrypt(String encrypted) throws NoSuchAlgorithmException, InvalidKeyException,
            NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException,
            InvalidAlgorithmParameterException {
        // Every caller ends in its catch for InvalidKeyException, because no path returns a
        // string.
        throw new InvalidKeyException("no key");
    }
}
