/*
 * XML DOM binding for a file path element: the DOM framework implements these accessors, which
 * read the anchor and delimiter attributes, one drive child, and the repeated folder and file
 * children.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract  class Filepath extends ContentElement
{
	@NotNull
	public abstract VariableAwareAttributeValue<String> getAnchor();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getDelimiter();

	@NotNull
	public abstract Drive getDrive();

	@NotNull
	public abstract java.util.List<Folder> getFolders();

	public abstract Folder addFolder();

	@NotNull
	public abstract java.util.List<File> getFiles();

	public abstract File addFile();

}
