/*
 * Checks the generate screen end to end. It covers the defaults on first start, the order in which
 * generate reports what is missing, and the file-type dialog with built-in and custom types. It
 * also checks that settings survive a restart, are mirrored to a backup folder in external storage
 * and are restored from it, along with the what's-new dialog and the about and feedback menu
 * entries. Each test starts the app afresh through App.start and reads results from views, dialogs
 * and started intents.
 */
package at.galretix.apps.mpm2.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import at.galretix.apps.mpm2.R;
import at.galretix.apps.mpm2.logic.FileTypeDaoImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GenerateListTest {

	private static boolean checked(GenerateList main, int checkBoxId) {
		return ((CheckBox) main.findViewById(checkBoxId)).isChecked();
	}

	private static List<CharSequence> items(AlertDialog dialog) {
		return Arrays.asList(shadowOf(dialog).getItems());
	}

	/**
	 * Opens the add dialog with the types dialog's negative button, enters the type and confirms.
	 * It returns whichever alert dialog shows afterwards, which is the types dialog the callers
	 * check.
	 */
	private static AlertDialog addFileType(AlertDialog types, String type) {
		App.click(types, AlertDialog.BUTTON_NEGATIVE);
		AlertDialog add = App.dialog();
		App.input(add).setText(type);
		App.click(add, AlertDialog.BUTTON_POSITIVE);
		return App.dialog();
	}

	@Test
	public void firstStartShowsTheGenerateScreenWithDefaults() {
		GenerateList main = App.start().get();
		assertEquals("Generate playlists", main.getTitle().toString());
		assertEquals("Tap to choose a folder", App.text(main, R.id.btnMusicDir));
		assertEquals("Tap to choose a folder", App.text(main, R.id.btnPlaylistDir));
		// The label joins the picked types with a comma and a space, and all four built-in types
		// are picked at first.
		assertEquals(".mp3, .ogg, .wav, .wma", App.text(main, R.id.btnFileTypes));
		assertTrue(checked(main, R.id.checkBoxIncludeSubDirs));
		assertTrue(checked(main, R.id.checkBoxSeparateListPerSubDir));
		assertFalse(checked(main, R.id.checkBoxCleanPlaylistDir));
		assertEquals("Generate", App.text(main, R.id.buttonGenerate));
	}

	@Test
	public void generateNamesWhatIsMissingFirst() throws Exception {
		App.make("Music");
		GenerateList main = App.start().get();
		App.click(main, R.id.buttonGenerate);
		// The missing music folder is reported first. The missing playlist folder is reported only
		// after that is chosen, and the missing type after both folders are chosen.
		assertEquals("Please choose a music folder.", App.message(App.dialog()));
		App.choose(main, R.id.btnMusicDir, "Music");
		App.click(main, R.id.buttonGenerate);
		assertEquals("Please choose a playlist folder.", App.message(App.dialog()));
		// The music folder is reused as the playlist folder, because the test only needs some
		// choice.
		App.choose(main, R.id.btnPlaylistDir, "Music");
		App.click(main, R.id.btnFileTypes);
		AlertDialog types = App.dialog();
		// All four types start checked, so clicking every item leaves none picked.
		for (int i = 0; i < 4; i++) {
			shadowOf(types).clickOnItem(i);
		}
		App.click(types, AlertDialog.BUTTON_NEUTRAL);
		App.click(main, R.id.buttonGenerate);
		assertEquals("Please choose at least one file type.", App.message(App.dialog()));
		// None of the three refused attempts started the preview.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void choosesFileTypes() {
		GenerateList main = App.start().get();
		App.click(main, R.id.btnFileTypes);
		AlertDialog types = App.dialog();
		assertEquals(Arrays.asList(".mp3", ".ogg", ".wav", ".wma"), items(types));
		for (int i = 0; i < 4; i++) {
			assertTrue(types.getListView().isItemChecked(i));
		}
		// Unchecking items 1 and 2, .ogg and .wav, leaves .mp3 and .wma.
		shadowOf(types).clickOnItem(1);
		shadowOf(types).clickOnItem(2);
		App.click(types, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(".mp3, .wma", App.text(main, R.id.btnFileTypes));

		App.click(main, R.id.btnFileTypes);
		// Unchecking items 0 and 3 as well leaves no type picked, and the label falls back to its
		// prompt.
		shadowOf(types).clickOnItem(0);
		shadowOf(types).clickOnItem(3);
		App.click(types, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Tap to choose file types", App.text(main, R.id.btnFileTypes));
	}

	@Test
	public void addsACustomFileTypeThatIsKept() {
		ActivityController<GenerateList> controller = App.start();
		GenerateList main = controller.get();
		App.click(main, R.id.btnFileTypes);
		AlertDialog types = addFileType(App.dialog(), "flac");
		// The type typed as flac gets a leading dot and is listed after the built-in types,
		// unchecked.
		assertEquals(Arrays.asList(".mp3", ".ogg", ".wav", ".wma", ".flac"), items(types));
		assertFalse(types.getListView().isItemChecked(4));

		types = addFileType(types, ".flac");
		// Adding .flac again still leaves five entries, because it matches the stored type.
		assertEquals(5, items(types).size());
		// The stored list holds only the custom type, not the built-in ones.
		assertEquals(Arrays.asList(".flac"), new FileTypeDaoImpl(main).getAllFileTypes());
		shadowOf(types).clickOnItem(4);
		App.click(types, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(".mp3, .ogg, .wav, .wma, .flac", App.text(main, R.id.btnFileTypes));

		// Destroying the activity and starting again checks that both the stored type and its
		// checked state come back.
		controller.pause().stop().destroy();
		assertEquals(".mp3, .ogg, .wav, .wma, .flac", App.text(App.start().get(), R.id.btnFileTypes));
	}

	@Test
	public void keepsSettingsAndBacksThemUp() throws Exception {
		File music = App.make("Music");
		File lists = App.make("Lists");
		// Stores .flac before the start, so it appears as item 4 in the types dialog.
		new FileTypeDaoImpl(RuntimeEnvironment.getApplication()).addFileType(".flac");
		ActivityController<GenerateList> controller = App.start();
		GenerateList main = controller.get();
		App.choose(main, R.id.btnMusicDir, "Music");
		App.choose(main, R.id.btnPlaylistDir, "Lists");
		App.click(main, R.id.checkBoxIncludeSubDirs);
		// These clicks turn include-subfolders off and clean-playlist-folder on, and separate
		// lists stays on.
		App.click(main, R.id.checkBoxCleanPlaylistDir);
		App.click(main, R.id.btnFileTypes);
		AlertDialog types = App.dialog();
		// Item 1 unchecks .ogg and item 4 checks the stored .flac.
		shadowOf(types).clickOnItem(1);
		shadowOf(types).clickOnItem(4);
		App.click(types, AlertDialog.BUTTON_NEUTRAL);
		controller.pause().stop().destroy();

		File data = new File(main.getApplicationInfo().dataDir);
		// The backup is a .mpm2 folder next to Music at the top of external storage. Its
		// preferences file and type list must match the app's own files byte for byte.
		File backup = new File(music.getParentFile(), ".mpm2");
		assertArrayEquals(Files.readAllBytes(new File(data, "shared_prefs/mpmprefs.xml").toPath()),
				Files.readAllBytes(new File(backup, "mpmprefs.xml").toPath()));
		assertArrayEquals(Files.readAllBytes(new File(data, "app_filetypes/filetypes").toPath()),
				Files.readAllBytes(new File(backup, "filetypes").toPath()));

		main = App.start().get();
		assertEquals(music.getAbsolutePath(), App.text(main, R.id.btnMusicDir));
		assertEquals(lists.getAbsolutePath(), App.text(main, R.id.btnPlaylistDir));
		assertFalse(checked(main, R.id.checkBoxIncludeSubDirs));
		assertTrue(checked(main, R.id.checkBoxSeparateListPerSubDir));
		assertTrue(checked(main, R.id.checkBoxCleanPlaylistDir));
		assertEquals(".mp3, .wav, .wma, .flac", App.text(main, R.id.btnFileTypes));
	}

	@Test
	public void restoresTheBackupWhenTheAppsOwnDataIsGone() throws Exception {
		File backup = App.make(".mpm2");
		// Writes only the keys under test: the music folder, separate lists off, .mp3 off and
		// .flac on.
		Files.write(new File(backup, "mpmprefs.xml").toPath(), ("<map><string name=\"musicDir\">/sdcard/Music</string>"
				+ "<boolean name=\"separatePlaylists\" value=\"false\" /><boolean name=\"filetype_mp3\" value=\"false\" />"
				+ "<boolean name=\"filetype_flac\" value=\"true\" /></map>").getBytes(StandardCharsets.UTF_8));
		// The type list is written with Java serialization as an ArrayList of strings.
		ObjectOutputStream types = new ObjectOutputStream(new FileOutputStream(new File(backup, "filetypes")));
		types.writeObject(new ArrayList<String>(Arrays.asList(".flac")));
		types.close();

		// A fresh test has no app data yet, so this start has to take its settings from the
		// backup.
		GenerateList main = App.start().get();
		assertEquals("/sdcard/Music", App.text(main, R.id.btnMusicDir));
		assertFalse(checked(main, R.id.checkBoxSeparateListPerSubDir));
		// .mp3 is off and .flac is on, as the backup says, while .ogg, .wav and .wma keep their
		// default of on.
		assertEquals(".ogg, .wav, .wma, .flac", App.text(main, R.id.btnFileTypes));
	}

	@Test
	public void showsWhatsNewOnlyWhenTheVersionChanged() {
		ActivityController<GenerateList> controller = App.start();
		// On first start, the what's-new dialog is the latest alert dialog.
		AlertDialog changelog = App.dialog();
		assertEquals("Playlists can now be renamed before they are written.", App.message(changelog));
		controller.pause().stop().destroy();
		App.start();
		// The latest dialog is still the first one, so the second start showed no dialog of its
		// own.
		assertSame(changelog, App.dialog());
	}

	@Test
	public void aboutShowsTheVersionClosesAndLinksToDonations() throws Exception {
		GenerateList main = App.start().get();
		shadowOf(main).clickMenuItem(R.id.mainmenu_about);
		About about = App.next(About.class).get();
		assertEquals("My Playlist Maker, version 1.0", App.text(about, R.id.about_info));
		// The buttons are found as siblings of the info text within its parent. Child 2 starts a
		// view intent for donations and child 1 finishes the screen.
		ViewGroup buttons = (ViewGroup) about.findViewById(R.id.about_info).getParent();
		buttons.getChildAt(2).performClick();
		Intent donate = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		assertTrue(donate.getDataString().startsWith("https://www.paypal.com/"));
		buttons.getChildAt(1).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackOffersAnEmailWithTheVersion() {
		GenerateList main = App.start().get();
		shadowOf(main).clickMenuItem(R.id.mainmenu_feedback);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email intent is wrapped in a chooser intent, which is how the test finds it.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("v1.0"));
	}
}
