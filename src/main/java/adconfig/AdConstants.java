package adconfig;

/**
 * The app's ad unit ids: placeholders, no real key.
 */
public class AdConstants {
    public static final String interstitialAdUnitId = "interstitial-ad-unit-placeholder";
    public static final String bannerAdUnitId = "banner-ad-unit-placeholder";
}
