/*
 * Shows the about screen: it inflates the layout, reads the installed package's version name and
 * formats it into the info text. It also provides two button handlers, one that closes the screen
 * and one that opens a donation page through a view intent.
 */
package at.galretix.apps.mpm2.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import at.galretix.apps.mpm2.R;

public class About extends Activity {
    private TextView mTxtInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate our UI from its XML layout description.
		setContentView(R.layout.about);

        // Must run after setContentView, because the lookup inside finds views only once the
        // layout is inflated; otherwise mTxtInfo stays null.
        initWidgets();

        // If the package lookup fails, the version stays empty and the info text is still set.
        String appVersion = "";
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        mTxtInfo.setText(getString(R.string.about_info, appVersion));

	}

    private void initWidgets() {
        mTxtInfo = (TextView) findViewById(R.id.about_info);
    }

	public void btnAboutClose(View v) {
		finish();
	}

	public void btnDonate(View v) {
		// ACTION_VIEW hands the URI to whichever installed app handles it, such as a browser.
		Intent donateIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40example%2eexample&lc=AT&item_name=Jane%20Doe&item_number=My%20Playlist%20Maker&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donate_LG%2egif%3aNonHosted"));
		startActivity(donateIntent);
	}

}
