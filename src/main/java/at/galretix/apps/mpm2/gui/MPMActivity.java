/*
 * Base activity that passes its action bar type to GDActivity and reports every execution of
 * onCreate to the ContextSensitiveHelp aspect through an AspectJ join point, even when the
 * superclass call throws.
 */
package at.galretix.apps.mpm2.gui;

import android.os.Bundle;

import at.galretix.apps.mpm2.aspects.ContextSensitiveHelp;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MPMActivity extends GDActivity {

	public MPMActivity(ActionBar.Type actionBarType) {
		super(actionBarType);
	}

	private static JoinPoint.StaticPart onCreateJoinPoint = null;
	static {
		// The static part of the join point, describing onCreate's signature, is built once per
		// class load; each call only wraps it with the current instance and argument.
		Factory localFactory = new Factory("MPMActivity.java", MPMActivity.class);
		onCreateJoinPoint = localFactory.makeSJP("method-execution",
				localFactory.makeMethodSig("4", "onCreate", "at.galretix.apps.mpm2.gui.MPMActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 13);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		JoinPoint localJoinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
		try {
			super.onCreate(savedInstanceState);

		} finally {
			ContextSensitiveHelp.aspectOf().ajc$after$at_galretix_apps_mpm2_aspects_ContextSensitiveHelp$1$265256f3(localJoinPoint);
		}
	}
}
