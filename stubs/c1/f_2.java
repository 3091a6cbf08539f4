/*
 * Stand-in for the ad SDK's banner size, which is not rebuilt.
 */
package c1;

import android.content.Context;

public class f_2 {
    private f_2() {
    }

    /** The adaptive banner size for a width in dp. */
    public static f_2 a(Context context, int widthDp) {
        return new f_2();
    }
}
