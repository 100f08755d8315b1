package data;

/**
 * The province chosen on LoginListActivity and whether the user is signed in.
 */
public class AppConfig {
	public static String mchtId;
	public static String province;
	public static boolean isLogin;
}
