package at.galretix.apps.mpm2.gui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import at.galretix.apps.mpm2.R;

/**
 * Shows help pages passed as parallel arrays in the starting intent, one pager page per title.
 */
public class ContextHelpScreen extends Activity {
	
	/**
	 * Extra used in an {@link Intent} to supply the titles to a help screen
	 */
	public static final String EXTRA_TITLE = "title";

	/**
	 * Extra used in an {@link Intent} to supply the texts to a help screen
	 */
	public static final String EXTRA_TEXT = "text";

	/**
	 * Extra used in an {@link Intent} to supply the optional images to a help screen
	 */
	public static final String EXTRA_DRAWABLE_IDS = "drawable";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_overlay);
		ViewPager vp = (ViewPager) findViewById(R.id.help_viewpager);
		HelpPageAdapter adapter = new HelpPageAdapter(this);
		
		// Get intent data
		Bundle extras = getIntent().getExtras();
		
		// Add data to adapter...
		if(extras != null) {
			String[] titles = extras.getStringArray(EXTRA_TITLE);
			String[] texts = extras.getStringArray(EXTRA_TEXT);
			int[] drawableIds = extras.getIntArray(EXTRA_DRAWABLE_IDS);
			// Unequal title and text counts leave the pager empty. The drawable array is not
			// checked, so it must have at least as many entries as titles.
			if(titles.length == texts.length) {
				for(int i = 0; i < titles.length; i++) {
					// A drawable id of 0 means the page has no image.
					adapter.addItem(titles[i], texts[i], drawableIds[i] == 0 ? null : getResources().getDrawable(drawableIds[i]));
				}
			}
		}
		
		// setup adapter for view pager
		vp.setAdapter(adapter);
	}
	
	public void close(View v) {
		finish();
	}
}
