/*
 * Sends showDialog, dismissDialog and removeDialog straight to the real Activity methods through
 * Robolectric's reflector, so the activity's own managed-dialog bookkeeping runs. The nested
 * interface declares the three real methods. Robolectric supplies the activity the calls act on.
 */
package at.galretix.apps.mpm2;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity makes a managed dialog through onCreateDialog(int) alone, where
 * Android calls onCreateDialog(int, Bundle), which PlaylistPreview overrides for its progress and
 * finished dialogs. This shadow, named in robolectric.properties, leaves managed dialogs to
 * Android's own Activity code.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

	/**
	 * Robolectric injects the activity under test here, and every call is forwarded to it.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ManagedDialogs.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(ManagedDialogs.class, activity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ManagedDialogs.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ManagedDialogs {

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
