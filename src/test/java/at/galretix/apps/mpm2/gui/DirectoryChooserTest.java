/*
 * Drives the directory chooser from the generate screen's two folder buttons. One test walks down
 * into a folder, up again and back down before picking the music folder. The other creates a
 * folder through the new-folder dialog and picks it. Both end by selecting, handing the result
 * back and checking that the button now shows the absolute path.
 */
package at.galretix.apps.mpm2.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import at.galretix.apps.mpm2.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserTest {

	@Test
	public void picksTheMusicFolder() throws Exception {
		File rock = App.make("Music/Rock");
		App.make("Music/pop");
		GenerateList main = App.start().get();
		App.click(main, R.id.btnMusicDir);
		DirectoryChooser chooser = App.next(DirectoryChooser.class).get();
		// The chooser opens at external storage, which is the parent of Music.
		assertEquals(rock.getParentFile().getParent(), App.text(chooser, R.id.textView_currentDir));
		assertTrue(App.rows(chooser).contains("Music"));
		App.tap(chooser, "Music");
		// The '.', '..' and new-folder rows come first. The expected order puts pop before Rock,
		// so folder names are sorted without regard to case, where plain character order would put
		// Rock first.
		assertEquals(Arrays.asList(".", "..", "[+] New folder", "pop", "Rock"), App.rows(chooser));
		App.tap(chooser, "Rock");
		// Going up to '..' and back into Rock checks that moving up works before the pick.
		App.tap(chooser, "..");
		App.tap(chooser, "Rock");
		App.click(chooser, R.id.buttonSelectDirectory);
		App.back(main, chooser);
		assertEquals(rock.getAbsolutePath(), App.text(main, R.id.btnMusicDir));
	}

	@Test
	public void createsAndPicksThePlaylistFolder() throws Exception {
		File storage = App.make("Music").getParentFile();
		GenerateList main = App.start().get();
		App.click(main, R.id.btnPlaylistDir);
		DirectoryChooser chooser = App.next(DirectoryChooser.class).get();
		List<String> before = Arrays.asList(storage.list());

		App.tap(chooser, "[+] New folder");
		AlertDialog dialog = App.dialog();
		EditText input = App.input(dialog);
		App.click(dialog, AlertDialog.BUTTON_POSITIVE);
		// Confirming the dialog with nothing typed must leave storage unchanged.
		assertEquals(before, Arrays.asList(storage.list()));

		App.tap(chooser, "[+] New folder");
		input.setText("Lists");
		App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
		File lists = new File(storage, "Lists");
		assertTrue(lists.isDirectory());
		// After the folder is created, the chooser has moved into it.
		assertEquals(lists.getAbsolutePath(), App.text(chooser, R.id.textView_currentDir));
		App.click(chooser, R.id.buttonSelectDirectory);
		App.back(main, chooser);
		assertEquals(lists.getAbsolutePath(), App.text(main, R.id.btnPlaylistDir));
	}
}
