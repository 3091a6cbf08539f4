/*
 * Stand-in for the ad SDK's ad request and its builder, which are not rebuilt.
 */
package c1;

public class e_2 {
    e_2() {
    }

    public static class a_2 {
        public a_2() {
        }

        /** Builds the request. */
        public e_2 c() {
            return new e_2();
        }
    }
}
