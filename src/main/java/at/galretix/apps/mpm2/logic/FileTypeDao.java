/*
 * Declares storage of file type strings: adding one and reading all back.
 */
package at.galretix.apps.mpm2.logic;

import java.util.List;

public interface FileTypeDao {
	
	void addFileType(String fileType);
	
	List<String> getAllFileTypes();
	
}
