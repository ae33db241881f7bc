/*
 * Models a configuration element that groups completion entries into named entry-set subtags and
 * appends entries to them. The getItems method exposes those sets to the generic container code.
 * The append method finds the first set whose "for" value equals the dictionary name, creating one
 * through newItem if none matches, and then adds the entry only when it is not already present.
 */
package stardust.project.dom.config.containers;

import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTag;
import com.intellij.util.xml.SubTagList;

import java.util.List;


import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.CompletionDictionaryEntry;
import stardust.project.dom.config.items.EntrySet;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public abstract class CompletionDictionary extends DomItemContainer<EntrySet>
{

	@Stubbed
	@SubTagList("entry-set")
	@NotNull
	public abstract List<EntrySet> getEntrySets();

	@SubTag("entry-set")
	@NotNull
	public abstract EntrySet addEntrySet();

	@SubTag("entry-set")
	@NotNull
	public abstract EntrySet addEntrySet(int index);

	@Override
	public @NotNull EntrySet newItem()
	{
		// Going through modify means new sets are created the same way as in other containers; the
		// no-index variant adds the set after the existing ones.
		return modify(() -> addEntrySet());
	}

	@Override
	public @NotNull List<EntrySet> getItems()
	{
		return getEntrySets();
	}

	public void append(String dictionary, String entry)
	{
		// Reuse the entry set of this dictionary, or create one
		EntrySet targetEntrySet = null;
		for (EntrySet entrySet : getItems())
		{
			String dict = entrySet.getFor().getStringValue();
			// The comparison is called on the dictionary argument, so a set without a "for" value
			// never matches, and a null dictionary argument would throw.
			if (dictionary.equals(dict))
			{
				targetEntrySet = entrySet;
				break;
			}
		}
		if (targetEntrySet == null)
		{
			targetEntrySet = newItem();
			targetEntrySet.getFor().setStringValue(dictionary);
		}
		// Matching is exact and case-sensitive; on a duplicate the user sees an error and the
		// method returns without adding anything.
		for (CompletionDictionaryEntry setEntry : targetEntrySet.getEntries())
		{
			if (setEntry.getTagValue().equals(entry))
			{
				Utils.showError(StardustMessages.getInstance().getMessage("config.already.added.to.dictionary",
																		  entry,
																		  dictionary),
								getHelpSolution().getBaseComponent(),
								null);
				return;
			}
		}
		CompletionDictionaryEntry newEntry = targetEntrySet.addEntry();
		newEntry.setTagValue(entry);
	}
}
