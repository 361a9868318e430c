// Stand-in for Google Sign-In (sign-in services are not rebuilt): signs in at once, with no network,
// as this device's account: an id and a nickname made from the device's build fingerprint.
package signin;

import android.os.Build;

public class GoogleSignIn {
    public static final String TYPE = "google";

    public final String id;
    public final String nickname;

    public GoogleSignIn() {
        String device = Integer.toHexString(Build.FINGERPRINT.hashCode());
        id = "g_" + device;
        nickname = "Google player " + device;
    }
}
