package com.ibm.symphony.fileassociation;

import java.io.IOException;

/**
 * Associates file extensions with the program for the current user.
 */
public interface IAssociation {

	/**
	 * True if files with the extension open with the program.
	 */
	public boolean isAssociating(String extension) throws IOException;

	/**
	 * Makes the program handle files with the extension: as their default application when
	 * isAssociating is true, else as one more application offered for them.
	 */
	public boolean associate(String extension, boolean isAssociating) throws IOException;

	/**
	 * Takes the program off the applications of files with the extension.
	 */
	public boolean unAssociate(String extension) throws IOException;

	/**
	 * Lets the desktop know that associations changed.
	 */
	public void refresh() throws IOException;
}
