/*
 * Holds glossary term subtags and inserts each new term at the front of the list rather than the
 * end.
 */
package stardust.project.dom.config.containers;

import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTag;
import com.intellij.util.xml.SubTagList;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.GlossaryTerm;

public abstract class GlossaryTerms extends DomItemContainer<GlossaryTerm>
{
	@SubTag("term")
	public abstract GlossaryTerm addTerm();

	@SubTag("term")
	public abstract GlossaryTerm addTerm(int index);

	@Override
	@NotNull
	public GlossaryTerm newItem()
	{
		// Index 0 puts the new term first, and requireNonNull turns a null result from modify into
		// an exception.
		return Objects.requireNonNull(modify(() -> addTerm(0)));
	}

	@Override
	@Stubbed
	@SubTagList("term")
	@NotNull
	public abstract List<GlossaryTerm> getItems();
}
