package at.galretix.apps.mpm2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import at.galretix.apps.mpm2.gui.GenerateList;

import greendroid.app.GDApplication;

/**
 * Application class that keeps which context help screens were shown, in a preference file whose
 * name depends on whether the Pro package is running.
 */
public class MPMApplication extends GDApplication {

	/**
	 * TAG to identify Log output from this class.
	 */
	private static final String TAG = "MPMApplication";

	/**
	 * Name of the application's {@link SharedPreferences}.
	 */
	public static final String MPM_PREFERENCES = "mpmprefs";

	/**
	 * Name of the help state preference to store which help screens have already been shown.
	 */
	private static final String PREF_HELPSTATES = "helpState";

	/**
	 * The application's context.
	 */
	private Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	/**
	 * Go to home activity
	 */
	@Override
	public Class<?> getHomeActivityClass() {
		return GenerateList.class;
	}
	
	/**
	 * Stores the currently shown help states.
	 * 
	 * @param state
	 *            One or more states (or-ed) which have already been shown and do not need to be shown again.
	 */
	public void setHelpStates(int state) {
		// The whole int is overwritten, so callers must pass every mask already shown, or-ed
		// together, not just the new one.
		SharedPreferences sp = getSharedPreferences(getSharedPreferenceFileName(), android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putInt(PREF_HELPSTATES, state);
		spe.commit();
	}

	/**
	 * Returns the previously shown help states.
	 * 
	 * @return One or more states which have been shown (can be or-ed)
	 */
	public int getHelpStates() {
		SharedPreferences sp = getSharedPreferences(getSharedPreferenceFileName(), android.content.Context.MODE_PRIVATE);
		// Defaults to 0 when nothing is stored yet, meaning no help has been shown.
		return sp.getInt(PREF_HELPSTATES, 0);
	}

    /**
     * Returns the full SharedPreference filename for preferences independent
     * of any preference screens
     * @return String with the filename for external use
     */
    public String getSharedPreferenceFullFileName() {
        StringBuilder filename = new StringBuilder();
        // Pro and Lite use separate files: "mpmprefs_pro.xml" in the Pro package, "mpmprefs.xml"
        // otherwise.
        filename.append(MPM_PREFERENCES).append((isProApp() ? "_pro" : "")).append(".xml");
        Log.d(TAG, "getSharedPreferenceFileName:  " + filename.toString());
        return filename.toString();
    }

    /**
     * Returns the SharedPreference filename for preferences independent
     * of any preference screens
     * @return String with the filename withour .xml extension for external use
     */
    public String getSharedPreferenceFileName() {
        // getSharedPreferences takes the name without an extension, so the ".xml" added above is
        // stripped again, e.g. "mpmprefs_pro".
        return getSharedPreferenceFullFileName().replace(".xml", "");
    }
    /**
     * Determines whether the Lite or Pro version is running
     * @return <code>true</code>, if the Pro version is running; <code>false</code> otherwise
     */
    public boolean isProApp() {
        // Only this exact package name counts as Pro; any other package is treated as Lite.
        return getPackageName().equals("at.galretix.apps.mpm2pro");
    }

}
