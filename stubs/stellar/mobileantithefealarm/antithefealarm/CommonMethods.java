// Stand-in for the ad service's launch and screen ads: ads are not rebuilt here, so it shows none.
package stellar.mobileantithefealarm.antithefealarm;

import android.app.Activity;

public class CommonMethods {

    private static final CommonMethods instance = new CommonMethods();

    public static CommonMethods getInstance() {
        return instance;
    }

    public void onLaunchAD(Activity activity) {
    }

    public void activitiesAD(Activity activity) {
    }
}
