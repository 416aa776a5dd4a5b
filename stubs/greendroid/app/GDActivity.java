/*
 * Stand-in for the GreenDroid library's GDActivity, which no registry serves: an activity that
 * shows an action bar with its title above its content. Only the members the app calls.
 */
package greendroid.app;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import greendroid.widget.ActionBar;

public class GDActivity extends Activity {

	private ActionBar mActionBar;

	/**
	 * Every type shows the same bar here: the activity's title and the items added.
	 */
	public GDActivity(ActionBar.Type actionBarType) {
	}

	public void setActionBarContentView(int layoutResID) {
		mActionBar = setContentBelowActionBar(this, layoutResID);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mActionBar != null) {
			mActionBar.setTitle(title);
		}
	}

	/**
	 * Shows the layout below a new action bar that carries the activity's title.
	 */
	static ActionBar setContentBelowActionBar(Activity activity, int layoutResID) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		ActionBar actionBar = new ActionBar(activity);
		actionBar.setTitle(activity.getTitle());
		root.addView(actionBar);
		root.addView(View.inflate(activity, layoutResID, null), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		activity.setContentView(root);
		return actionBar;
	}
}
