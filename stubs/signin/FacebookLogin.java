// Stand-in for Facebook Login (sign-in services are not rebuilt): signs in at once, with no network,
// as this device's account: an id and a nickname made from the device's build fingerprint.
package signin;

import android.os.Build;

public class FacebookLogin {
    public static final String TYPE = "facebook";

    public final String id;
    public final String nickname;

    public FacebookLogin() {
        String device = Integer.toHexString(Build.FINGERPRINT.hashCode());
        id = "fb_" + device;
        nickname = "Facebook player " + device;
    }
}
