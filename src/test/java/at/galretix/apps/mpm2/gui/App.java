/*
 * Drives the app the way Android would. start builds the launcher activity from the manifest's
 * launch intent, next builds whichever activity the previous one asked for, and back delivers a
 * finished child's result to its parent. The other helpers click, tap rows and read text or
 * dialogs, and most of them drain the main looper, so queued work has run before a test checks
 * anything. Tests call start first, then next and back in the order the screens open and close.
 */
package at.galretix.apps.mpm2.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import at.galretix.apps.mpm2.R;
import at.galretix.apps.mpm2.aspects.ContextSensitiveHelp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app and hands on between its screens the way Android does, for the tests.
 */
final class App {

	/**
	 * Starts the app as a new process would, through the manifest's launcher activity.
	 */
	static ActivityController<GenerateList> start() {
		// Clears a static field on ContextSensitiveHelp, so state from an earlier test in the same
		// JVM does not carry into this start.
		ReflectionHelpers.setStaticField(ContextSensitiveHelp.class, "mApplication", null);
		// Async tasks run inline on the calling thread, so their results are already there when
		// the triggering click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails if the manifest names another launcher activity, because the returned controller
		// is typed to GenerateList.
		assertEquals(GenerateList.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(GenerateList.class, launch).setup();
	}

	/**
	 * Starts the activity that the last one asked for, which must be of the given class.
	 */
	static <T extends Activity> ActivityController<T> next(Class<T> activityClass) {
		// Each call takes the next intent from the application-wide queue of started activities.
		// Calls must therefore follow the order in which the intents were started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, intent).setup();
	}

	/**
	 * Hands the result of the finished child on to the activity that started it.
	 */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Reads the result code and result intent from the finished child and feeds them to the
		// parent's onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static List<String> rows(DirectoryChooser chooser) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = chooser.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The adapter's items are File objects, and rows are matched by file name alone.
			names.add(((File) adapter.getItem(i)).getName());
		}
		return names;
	}

	static void tap(DirectoryChooser chooser, String row) {
		chooser.getListView().performItemClick(null, rows(chooser).indexOf(row), 0);
		App.idle();
	}

	/**
	 * Picks a folder under external storage for the button's chooser, row by row.
	 */
	static void choose(GenerateList main, int buttonId, String... rows) {
		click(main, buttonId);
		DirectoryChooser chooser = next(DirectoryChooser.class).get();
		for (String row : rows) {
			tap(chooser, row);
		}
		click(chooser, R.id.buttonSelectDirectory);
		back(main, chooser);
	}

	static void click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
	}

	static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * The text field of a dialog that asks for a name.
	 */
	static EditText input(AlertDialog dialog) {
		View view = shadowOf(dialog).getView();
		return (EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(0));
	}

	static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	static void idle() {
		// Runs every task posted to the main looper, such as dialogs that a click shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A folder or file under external storage, made with its parents.
	 */
	static File make(String path) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Treats a name with a dot after its first character as an empty file, so M/a.mp3 becomes
		// a file and Music a folder. For .mpm2, lastIndexOf returns 0, so it is made as a folder.
		if (file.getName().lastIndexOf('.') > 0) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} else {
			file.mkdirs();
		}
		return file;
	}

}
