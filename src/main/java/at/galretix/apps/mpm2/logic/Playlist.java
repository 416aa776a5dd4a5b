/*
 * Holds one playlist's state as a serializable bean. The path is fixed when it is built, the title
 * starts as the last element of that path and can be replaced, and callers fill the track list
 * through the live list that getTracks returns.
 */
package at.galretix.apps.mpm2.logic;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist for one directory: its path, a title (the directory's own name at first), the track
 * paths and whether the user picked it to be written.
 */
public class Playlist implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;

	private String title;

	private List<String> tracks = new ArrayList<String>();

	/**
	 * New playlists start picked, so each one is written unless it is unchecked.
	 */
	private boolean generateList = true;

	public Playlist(String path) {
		this.path = path;
		this.title = new File(path).getName();
	}

	public List<String> getTracks() {
		return tracks;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public boolean getGenerateList() {
		return generateList;
	}

	public void setGenerateList(boolean generateList) {
		this.generateList = generateList;
	}
}
