// Stand-in for the ad service that the app shows ads through: it shows none.
package lanlevan.music3.utils;

public class AdUtils {

    public static void showAd() {
    }

    public static void showDelay() {
    }
}
