/*
 * Stand-in for the GreenDroid library's GDListActivity, which no registry serves: a list activity
 * with an action bar above its content, whose items call onHandleActionBarItemClick when tapped.
 * Only the members the app calls.
 */
package greendroid.app;

import android.app.ListActivity;
import android.view.View;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GDListActivity extends ListActivity {

	private ActionBar mActionBar;

	/**
	 * Every type shows the same bar here: the activity's title and the items added.
	 */
	public GDListActivity(ActionBar.Type actionBarType) {
	}

	@Override
	public void setContentView(int layoutResID) {
		mActionBar = GDActivity.setContentBelowActionBar(this, layoutResID);
	}

	public ActionBar getGDActionBar() {
		return mActionBar;
	}

	public void addActionBarItem(final ActionBarItem item, int itemId) {
		final int position = mActionBar.getChildCount() - 1;
		mActionBar.addItem(item, itemId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onHandleActionBarItemClick(item, position);
			}
		});
	}

	/**
	 * Called when an action bar item is tapped; returns whether the click was handled.
	 */
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mActionBar != null) {
			mActionBar.setTitle(title);
		}
	}
}
