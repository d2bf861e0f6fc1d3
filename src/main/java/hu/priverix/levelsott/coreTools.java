package hu.priverix.levelsott;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * A toolset of the system's basic functions
 */
public class coreTools {
	/**
	 * Check the network availabllity
	 * 
	 * @param actcontext
	 * @return true on network available, false if it's not
	 */
	public static boolean checkNetworkAvailable(Context actcontext) {
		// Each check also records its result under "network" in preferences, so every call has a
		// side effect.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(actcontext);

		SharedPreferences.Editor editor = sharedPrefs.edit();
		
		ConnectivityManager cm = (ConnectivityManager) actcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null test must come
		// first.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// Check if an active network is available and connected. If it is,
		// return true, otherwise false;
		if (networkInfo != null && networkInfo.isConnected()) {

			editor.putString("network", "on");
			editor.commit();
			
			return true;
		} else {
			
			// The value is "off" followed by epoch milliseconds, e.g. "off12345", which marks when
			// the last failed check ran.
			editor.putString("network", "off" + System.currentTimeMillis());
			editor.commit();
			return false;
		}
	}
	

	/**
	 * Save a string value in the app's shared prefrences
	 * 
	 * @param prefname
	 *            name of the prefrence
	 * @param prefvalue
	 *            the prefrence's value in String format
	 */
	public static void setPref(Context context, String prefname, String prefvalue) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(prefname, prefvalue);
		editor.commit();
	}

	/**
	 * Read a string value from the app's shared preferences
	 * 
	 * @param prefname
	 *            name of the preference
	 * @return the prefrence value in String format
	 */
	public static String getStringPref(Context context, String prefname) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when the preference was never set.
		return sharedPrefs.getString(prefname, null);
	}

	/**
	 * Read an integer value from the app's shared preferences
	 * 
	 * @param prefname
	 *            name of the preference
	 * @return the prefrence value in integer format
	 */
	static int getIntPref(Context context, String prefname) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when unset, which cannot be told apart from a stored 0.
		return sharedPrefs.getInt(prefname, 0);
	}
}
