/*
 * Stand-in for the ad SDK's banner view, which is not rebuilt: a plain, empty View that takes the
 * calls the app makes and shows no ad.
 */
package c1;

import android.content.Context;
import android.view.View;

public class h_2 extends View {

    public h_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(f_2 adSize) {
    }

    /** Loads the banner for the request: nothing to load here. */
    public void b(e_2 request) {
    }

    /** Pauses the banner. */
    public void c() {
    }

    /** Resumes the banner. */
    public void d() {
    }
}
