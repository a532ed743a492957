/*
 * Holds a websocket server address and two app key/secret pairs in public static fields that can
 * be reassigned at runtime.
 */
package drl.arch.voice;

public class Config {

    public static String SERVER_URL = "ws://cloud.chivox.com";

    public static String APP_KEY = "YOUR_APP_KEY";
    public static String APP_SECERT_KEY = "YOUR_APP_SECRET_KEY";

    public static String ST_APP_KEY = "YOUR_ST_APP_KEY";
    public static String ST_SECRET_KEY = "YOUR_ST_SECRET_KEY";
}
