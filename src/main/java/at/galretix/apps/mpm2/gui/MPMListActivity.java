/*
 * List base activity that only forwards its action bar type to GDListActivity.
 */
package at.galretix.apps.mpm2.gui;

import greendroid.app.GDListActivity;
import greendroid.widget.ActionBar;

public class MPMListActivity extends GDListActivity {

	public MPMListActivity(ActionBar.Type actionBarType) {
		super(actionBarType);
	}

}
