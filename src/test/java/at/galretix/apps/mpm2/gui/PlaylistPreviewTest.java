/*
 * Exercises the playlist preview from a generate screen that the @Before method prepares. It
 * covers how folders become playlists, picking rows and check-all, renaming, the edit prompt, and
 * writing the .m3u files. It also covers the media-library update through a test provider
 * registered under the media authority, cleaning the playlist folder and the help screen that
 * shows only once.
 */
package at.galretix.apps.mpm2.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import at.galretix.apps.mpm2.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlaylistPreviewTest {

	private File music;

	private File lists;

	/**
	 * Tests keep the generate screen's controller, because preview() stops that screen and the
	 * help test restarts it.
	 */
	private ActivityController<GenerateList> controller;

	private GenerateList main;

	/**
	 * Music folder M with a.mp3, b.ogg, notes.txt and M/B/c.mp3, types .mp3 and .ogg, and an
	 * empty playlist folder P, all chosen on the generate screen.
	 */
	@Before
	public void chooseFoldersAndTypes() throws Exception {
		// Only .mp3 and .ogg will be picked, so notes.txt never becomes a track, leaving M with
		// two tracks and B with one.
		music = App.make("M");
		App.make("M/a.mp3");
		App.make("M/b.ogg");
		App.make("M/notes.txt");
		App.make("M/B/c.mp3");
		lists = App.make("P");
		controller = App.start();
		main = controller.get();
		App.choose(main, R.id.btnMusicDir, "M");
		App.choose(main, R.id.btnPlaylistDir, "P");
		App.click(main, R.id.btnFileTypes);
		AlertDialog types = App.dialog();
		// Items 2 and 3 uncheck .wav and .wma from the four default types.
		shadowOf(types).clickOnItem(2);
		shadowOf(types).clickOnItem(3);
		App.click(types, AlertDialog.BUTTON_NEUTRAL);
	}

	private PlaylistPreview generate() {
		App.click(main, R.id.buttonGenerate);
		return preview();
	}

	/**
	 * Starts the preview that Generate asked for; it covers the generate screen, so Android stops
	 * that one.
	 */
	private PlaylistPreview preview() {
		PlaylistPreview preview = App.next(PlaylistPreview.class).get();
		// Stops the generate screen as Android does when it is covered.
		// helpShowsOnTheFirstPreviewOnly restarts it later through the same controller.
		controller.pause().stop();
		return preview;
	}

	private static View row(PlaylistPreview preview, int position) {
		// Indexes the list view's children directly, and those positions match adapter positions
		// only while the list is not scrolled.
		return preview.getListView().getChildAt(position);
	}

	private static String text(View row, int viewId) {
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	private static void tap(PlaylistPreview preview, int position) {
		row(preview, position).findViewById(R.id.playlist_item_linlayout).performClick();
		App.idle();
	}

	private static void quickAction(PlaylistPreview preview, int position, int action) {
		row(preview, position).findViewById(R.id.playlist_item_linlayout).performLongClick();
		// A long press opens a list dialog. In these tests action 0 renames the playlist and
		// action 1 edits it.
		shadowOf(App.dialog()).clickOnItem(action);
		App.idle();
	}

	private static View checkAll(PlaylistPreview preview) {
		// Check-all is taken to be the second child of the action bar view.
		return ((ViewGroup) preview.getGDActionBar()).getChildAt(1);
	}

	private static boolean generateEnabled(PlaylistPreview preview) {
		return preview.findViewById(R.id.buttonGeneratePlaylists).isEnabled();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void previewListsOnePlaylistPerFolderSortedByPath() {
		PlaylistPreview preview = generate();
		// M comes before M/B because the rows are sorted by path. a.mp3 and b.ogg make two tracks,
		// B/c.mp3 makes one and notes.txt none.
		assertEquals(2, preview.getListAdapter().getCount());
		View m = row(preview, 0);
		assertEquals("M", text(m, R.id.txt_playlist_name));
		assertEquals(music.getAbsolutePath(), text(m, R.id.txt_playlist_path));
		assertEquals("2 tracks", text(m, R.id.txt_playlist_info));
		View b = row(preview, 1);
		assertEquals("B", text(b, R.id.txt_playlist_name));
		assertEquals(new File(music, "B").getAbsolutePath(), text(b, R.id.txt_playlist_path));
		// The label keeps the plural even for a single track.
		assertEquals("1 tracks", text(b, R.id.txt_playlist_info));
	}

	@Test
	public void oneMergedListWithoutOneListPerFolder() {
		// With separate lists off, M and M/B merge into one playlist named after M, holding all
		// three tracks.
		App.click(main, R.id.checkBoxSeparateListPerSubDir);
		PlaylistPreview preview = generate();
		assertEquals(1, preview.getListAdapter().getCount());
		assertEquals("M", text(row(preview, 0), R.id.txt_playlist_name));
		assertEquals("3 tracks", text(row(preview, 0), R.id.txt_playlist_info));
	}

	@Test
	public void withoutSubFoldersOnlyTheMusicFolderIsScanned() {
		// With subfolders off, B is not scanned, which leaves only M's own two tracks.
		App.click(main, R.id.checkBoxIncludeSubDirs);
		PlaylistPreview preview = generate();
		assertEquals(1, preview.getListAdapter().getCount());
		assertEquals("2 tracks", text(row(preview, 0), R.id.txt_playlist_info));
	}

	@Test
	public void picksPlaylistsByRowAndCheckAll() {
		PlaylistPreview preview = generate();
		assertTrue(generateEnabled(preview));
		// Generate stays enabled while any playlist is picked. Unpicking M leaves B, unpicking B
		// as well disables it, and picking B again enables it.
		tap(preview, 0);
		assertTrue(generateEnabled(preview));
		tap(preview, 1);
		assertFalse(generateEnabled(preview));
		tap(preview, 1);
		assertTrue(generateEnabled(preview));

		// Only B is picked here, yet the first press unchecks every row and the second checks them
		// all.
		checkAll(preview).performClick();
		App.idle();
		assertFalse(generateEnabled(preview));
		assertFalse(((CheckBox) row(preview, 1).findViewById(R.id.cb_generate_list)).isChecked());
		checkAll(preview).performClick();
		App.idle();
		assertTrue(generateEnabled(preview));
		assertTrue(((CheckBox) row(preview, 0).findViewById(R.id.cb_generate_list)).isChecked());
	}

	@Test
	public void checkAllOnAnEmptyMergedListKeepsGenerateDisabled() {
		App.click(main, R.id.checkBoxSeparateListPerSubDir);
		App.click(main, R.id.btnFileTypes);
		AlertDialog types = App.dialog();
		// Items 0 and 1 uncheck .mp3 and .ogg, and item 2 checks .wav again. Only .wav is picked
		// and no file matches it.
		shadowOf(types).clickOnItem(0);
		shadowOf(types).clickOnItem(1);
		shadowOf(types).clickOnItem(2);
		App.click(types, AlertDialog.BUTTON_NEUTRAL);
		PlaylistPreview preview = generate();
		// With no tracks the preview has no adapter at all. Check-all must still work then and
		// keep generate disabled.
		assertNull(preview.getListAdapter());
		checkAll(preview).performClick();
		App.idle();
		assertFalse(generateEnabled(preview));
	}

	@Test
	public void renamedPlaylistIsShownAndWrittenUnderItsNewName() throws Exception {
		PlaylistPreview preview = generate();
		// B is unpicked first, so only the renamed M is written.
		tap(preview, 1);
		quickAction(preview, 0, 0);
		AlertDialog rename = App.dialog();
		// The rename dialog starts with the current title filled in.
		assertEquals("M", App.input(rename).getText().toString());
		App.input(rename).setText("Mix");
		App.click(rename, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Mix", text(row(preview, 0), R.id.txt_playlist_name));
		assertFalse(((CheckBox) row(preview, 1).findViewById(R.id.cb_generate_list)).isChecked());
		App.click(preview, R.id.buttonGeneratePlaylists);
		// The file takes the new title, not the folder's name.
		assertEquals(Arrays.asList("Mix.m3u"), Arrays.asList(lists.list()));
	}

	@Test
	public void editAsksForTheProVersionAndOpensTheMarket() {
		PlaylistPreview preview = generate();
		// Drops intents queued earlier, such as the help screen's, so the next one read is what
		// the edit prompt starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		quickAction(preview, 1, 1);
		AlertDialog pro = App.dialog();
		assertEquals("Editing playlists needs the Pro version. Open the market?", App.message(pro));
		App.click(pro, AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:at.galretix.apps.mpm2pro", market.getDataString());
	}

	/**
	 * A media provider with two playlist rows, one of them without a name.
	 */
	public static class MediaProvider extends ContentProvider {

		/**
		 * Records every delete URI, so the test can check which playlist rows were removed.
		 */
		List<Uri> deleted = new ArrayList<Uri>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns the same two rows, and the test expects only row 1 to be
			// deleted.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "name" });
			cursor.addRow(new Object[] { 1, "" });
			cursor.addRow(new Object[] { 2, "Rock" });
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			deleted.add(uri);
			// Every delete call reports one row removed.
			return 1;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void writesThePickedPlaylistsAndUpdatesTheMediaLibrary() throws Exception {
		// Registering the provider under the media authority routes the app's media-store calls to
		// it.
		MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
		PlaylistPreview preview = generate();
		// B is unpicked, so M.m3u is the only file written.
		tap(preview, 1);
		App.click(preview, R.id.buttonGeneratePlaylists);
		assertEquals(Arrays.asList("M.m3u"), Arrays.asList(lists.list()));
		// Each track's absolute path ends with a newline, a before b, and notes.txt is left out.
		assertEquals(new File(music, "a.mp3").getAbsolutePath() + "\n" + new File(music, "b.ogg").getAbsolutePath() + "\n",
				read(new File(lists, "M.m3u")));

		Application app = RuntimeEnvironment.getApplication();
		// The first broadcast sent during writing is a media-mounted intent.
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, shadowOf(app).getBroadcastIntents().get(0).getAction());
		// Of the two playlist rows, only row 1 is deleted from the media store.
		assertEquals(Arrays.asList(Uri.withAppendedPath(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "1")), media.deleted);
		// The activity requeries the cursors it manages when it restarts, which fails on a closed one.
		for (Cursor cursor : shadowOf(preview).getManagedCursors()) {
			assertFalse(cursor.isClosed());
		}

		AlertDialog finished = App.dialog();
		assertEquals("The playlists have been written.", App.message(finished));
		// The negative button ends the run: once the result is handed back, the generate screen is
		// finishing too.
		App.click(finished, AlertDialog.BUTTON_NEGATIVE);
		App.back(main, preview);
		assertTrue(main.isFinishing());
	}

	@Test
	public void okOnTheFinishedDialogGoesBackToTheGenerateScreen() {
		PlaylistPreview preview = generate();
		App.click(preview, R.id.buttonGeneratePlaylists);
		App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
		App.back(main, preview);
		// The positive button instead returns to the generate screen and leaves it running.
		assertFalse(main.isFinishing());
	}

	@Test
	public void cleaningAsksFirstAndDeletesOnlyOldPlaylists() throws Exception {
		// old.m3u and old.WPL must go whatever the case of their extension, and keep.txt must
		// stay.
		App.make("P/old.m3u");
		App.make("P/old.WPL");
		App.make("P/keep.txt");
		App.click(main, R.id.checkBoxCleanPlaylistDir);
		App.click(main, R.id.buttonGenerate);
		AlertDialog warning = App.dialog();
		assertEquals("All .m3u and .wpl files in the playlist folder will be deleted. Go on?", App.message(warning));
		App.click(warning, AlertDialog.BUTTON_POSITIVE);
		App.click(preview(), R.id.buttonGeneratePlaylists);
		assertEquals(Arrays.asList("B.m3u", "M.m3u", "keep.txt"), sorted(lists.list()));
	}

	@Test
	public void cleaningAMissingPlaylistFolderStillWritesThePlaylists() throws Exception {
		// Deleting the playlist folder before generating means cleaning finds nothing, and writing
		// must create the folder again.
		lists.delete();
		App.click(main, R.id.checkBoxCleanPlaylistDir);
		App.click(main, R.id.buttonGenerate);
		App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
		App.click(preview(), R.id.buttonGeneratePlaylists);
		assertEquals(Arrays.asList("B.m3u", "M.m3u"), sorted(lists.list()));
	}

	private static List<String> sorted(String[] names) {
		// File.list returns names in no fixed order, so they are sorted before comparing.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	public void helpShowsOnTheFirstPreviewOnly() {
		generate();
		// The first preview starts the help screen, which has two pages.
		ContextHelpScreen help = App.next(ContextHelpScreen.class).get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.help_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		String[] texts = { "Tap a playlist to pick it, long press it for more.",
				"Long press opens the menu to rename or edit the playlist." };
		for (int i = 0; i < 2; i++) {
			View page = pager.getChildAt(i);
			assertEquals("Edit a playlist", text(page, R.id.title));
			assertEquals(texts[i], text(page, R.id.text));
			assertTrue(((ImageView) page.findViewById(R.id.imageView)).getDrawable() != null);
			String dots = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadData().data;
			// Expects two markers in each page's loaded data, counted as the number of split
			// pieces less one.
			assertEquals(2, dots.split("&#9679;").length - 1);
		}
		// A pager makes its current page first, which need not be the first one, and drops pages.
		FrameLayout container = new FrameLayout(help);
		Object page = pager.getAdapter().instantiateItem(container, 1);
		assertEquals(texts[1], text((View) page, R.id.text));
		pager.getAdapter().destroyItem(container, 1, page);
		// destroyItem must take the page back out of the container it was added to.
		assertEquals(0, container.getChildCount());
		((ViewGroup) pager.getParent()).getChildAt(1).performClick();
		// The second child beside the pager closes the help screen.
		assertTrue(help.isFinishing());

		// Restarts the stopped generate screen so it can generate again, and this time no help
		// screen starts.
		controller.restart().resume();
		generate();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A fresh start of the app does not show help either, so the fact that help was shown
		// outlasts the activity.
		controller = App.start();
		main = controller.get();
		generate();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
