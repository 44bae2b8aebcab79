// Stand-in for the ad service's interstitial ads: ads are not rebuilt here, so it loads and shows
// none.
package stellar.mobileantithefealarm.antithefealarm;

import android.app.Activity;

public class GDPR {

    public static void initAdmobInterstitial(Activity activity) {
    }

    public static void showAdmobInterstitial(Activity activity) {
    }
}
