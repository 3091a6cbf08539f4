/*
 * Stand-in for the ad SDK's banner view, which is not rebuilt: a plain, empty View that takes the
 * calls the app makes and shows no ad.
 */
package c1;

import android.content.Context;
import android.view.View;

public class h_2 extends View {
    String adUnitId;
    f_2 adSize;
    boolean loaded;
    boolean paused;

    public h_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(f_2 adSize) {
        this.adSize = adSize;
    }

    /** Loads the banner for the request. */
    public void b(e_2 request) {
        loaded = true;
    }

    /** Pauses the banner. */
    public void c() {
        paused = true;
    }

    /** Resumes the banner. */
    public void d() {
        paused = false;
    }
}
