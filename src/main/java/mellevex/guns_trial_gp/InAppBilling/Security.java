package mellevex.guns_trial_gp.InAppBilling;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import android.util.Base64;

/**
 * Checks the store's signature on purchase data with the app's public key.
 */
public class Security {
    // The app's base64 RSA public key from the store. The project holds none, so nothing verifies.
    private static final String BASE64_PUBLIC_KEY = "";

    public static boolean verifyPurchase(String signedData, String signature) {
        if (signedData == null || signature == null || BASE64_PUBLIC_KEY.length() == 0) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
