package at.galretix.apps.mpm2.aspects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import at.galretix.apps.mpm2.MPMApplication;
import at.galretix.apps.mpm2.R;
import at.galretix.apps.mpm2.gui.ContextHelpScreen;
import at.galretix.apps.mpm2.gui.PlaylistPreview;

import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Woven into activities: after each onCreate it may open a ContextHelpScreen once per screen,
 * remembering shown screens as bits in one stored int.
 */
@Aspect
public class ContextSensitiveHelp {
	
	/**
	 * TAG before log outputs.
	 */
	private static final String TAG = "ContextSensitiveHelp";
	
	/**
	 * Mask to identify the help for the {@link GenerateList} screen.
	 */
	public static final int MASK_GENERATE_LIST_HELP = 0x1;

	/**
	 * Mask to identify the help for the {@link EditList} screen.
	 */
	public static final int MASK_EDIT_LIST_HELP = 0x1 << 1;
	
	/**
	 * Current help state. Represents which help has already been shown. Shown helps can be or-ed together to store
	 * several help states at once.
	 */
	private int mHelpState;
	
	/**
	 * Holds the application. Needed to load and store the help states.
	 */
	private static MPMApplication mApplication;
	
	/**
	 * Stores whether the help state has already been loaded.
	 */
	private static boolean mHelpStateLoaded;

	/**
	 * The one instance of this aspect, shared by every activity.
	 */
	private static final ContextSensitiveHelp ajc$perSingletonInstance = new ContextSensitiveHelp();

	public static ContextSensitiveHelp aspectOf() {
		return ajc$perSingletonInstance;
	}

	/**
	 * The after advice as the woven activities call it.
	 */
	public void ajc$after$at_galretix_apps_mpm2_aspects_ContextSensitiveHelp$1$265256f3(JoinPoint jp) {
		onActivityStarted(jp);
	}
	
	
	// pointcut for executing onCreate of any activity
	@Pointcut("((within(android.app.Activity+) || within(android.app.ListActivity+)) && execution(protected void android.app.Activity.onCreate(..)))")
	void activityStarted() {}

	/**
	 * Runs after onCreate has completed, so the activity is set up before the help screen starts
	 * on top of it.
	 */
	@After("activityStarted()")
	public void onActivityStarted(JoinPoint jp) {
		Log.d(TAG, "AN ACTIVITY HAS BEEN Started!!!");
		afterActivityStart((Activity) jp.getThis());
	}

	/**
	 * Actions to be executed after an activity has been started.
	 * 
	 * @param {@link Activity}
	 */
	private void afterActivityStart(Activity activity) {
		
		// The application is cached statically on first use and shared by every activity.
		if(mApplication == null) {
			mApplication = (MPMApplication)activity.getApplication();
		}
		
		if (!mHelpStateLoaded) {
			loadHelpState(activity);
		}
		showHelp(activity);
	}

	/**
	 * Returns whether the help represented by the supplied mask has already been shown or not.
	 * 
	 * @param mask The help mask of the help to check
	 * @return <code>true</code>, if the help has not been shown yet; <code>false</code> otherwise. 
	 */
	private boolean isUnset(int mask) {
		// With state 0x1 stored, isUnset(0x1) is false and isUnset(0x2) is true.
		return (mHelpState & mask) == 0;
	}

	/**
	 * Loads the previously shown help states from storage.
	 * 
	 * @param c {@link Context} needed to access storage
	 */
	private void loadHelpState(Context c) {
		mHelpState = mApplication.getHelpStates();
	}

	/**
	 * Saves the currently shown help states.
	 */
	private void saveHelpState() {
		mApplication.setHelpStates(mHelpState);
	}
	
	/**
	 * Generates an intent and starts the {@link ContextHelpScreen} based on the supplied {@link Context} if not already
	 * shown before.
	 * 
	 * @param c {@link Context} supplied from the application
	 */
	private void showHelp(Context c) {
		// The three lists are parallel: entry i of each describes page i, so every add to one must
		// be matched in the other two.
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> texts = new ArrayList<String>();
		ArrayList<Integer> drawables = new ArrayList<Integer>();
		// The bit is set and saved before the intent is sent, so the help counts as shown even if
		// the screen never opens.
		if (c instanceof PlaylistPreview && isUnset(MASK_GENERATE_LIST_HELP)) {
			titles.add(c.getString(R.string.csh_edit_title));
			texts.add(c.getString(R.string.csh_edit_message));
			drawables.add(R.drawable.csh_edit);
			titles.add(c.getString(R.string.csh_edit_title));
			texts.add(c.getString(R.string.csh_edit_popup));
			drawables.add(R.drawable.csh_edit_popup);
			mHelpState |= MASK_GENERATE_LIST_HELP;
			saveHelpState();
		} else if (c.getClass().getName().equals("at.galretix.apps.mpm2pro.gui.EditList")
				&& isUnset(MASK_EDIT_LIST_HELP)) {
			// This branch is reached only for an activity whose class name is exactly the Pro
			// EditList; a subclass or renamed class gets no help.
			titles.add(c.getString(R.string.csh_auto_sort_title));
			texts.add(c.getString(R.string.csh_auto_sort));
			drawables.add(R.drawable.csh_autosort);
			titles.add(c.getString(R.string.csh_manual_sort_title));
			texts.add(c.getString(R.string.csh_manual_sort_message));
			drawables.add(R.drawable.csh_sort);
			titles.add(c.getString(R.string.csh_remove_title));
			texts.add(c.getString(R.string.csh_remove_message));
			drawables.add(R.drawable.csh_remove);
			mHelpState |= MASK_EDIT_LIST_HELP;
			saveHelpState();
		}
		// Nothing starts when no branch matched or the help was already shown.
		if (titles.size() > 0) {
			Intent i = new Intent();
			i.setClass(c, ContextHelpScreen.class);
			i.putExtra(ContextHelpScreen.EXTRA_TITLE, titles.toArray(new String[titles.size()]));
			i.putExtra(ContextHelpScreen.EXTRA_TEXT, texts.toArray(new String[texts.size()]));
			// Extras need an int[], so the boxed list is unboxed; ContextHelpScreen reads it by
			// the same index as the titles.
			i.putExtra(ContextHelpScreen.EXTRA_DRAWABLE_IDS, ArrayUtils.toPrimitive(drawables
					.toArray(new Integer[drawables.size()])));
			c.startActivity(i);
		}
	}

}
