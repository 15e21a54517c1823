/*
 * Checks Security.verifyPurchase with a freshly generated RSA key pair. A SHA1withRSA signature
 * over the purchase JSON, with the signature and key both Base64-encoded, must pass. The same
 * signature must fail when the data changes or when the key is not the signer's.
 */
package os.sdk.playpay.billingmodule.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static final String DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"gas\"}";

    @Test
    public void signatureMadeWithTheKeyIsAcceptedAndOthersRefused() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(DATA.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // getEncoded gives the public key in X.509 form, which is then Base64-encoded like the
        // signature.
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());

        assertTrue(Security.verifyPurchase(key, DATA, signature));
        // Changing the productId from gas to gold alters the signed bytes, so the old signature no
        // longer matches.
        assertFalse(Security.verifyPurchase(key, DATA.replace("gas", "gold"), signature));
        // A Base64 string that is not the generated key must be refused.
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", DATA, signature));
    }
}
