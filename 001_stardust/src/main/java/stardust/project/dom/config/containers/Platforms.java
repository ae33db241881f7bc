/*
 * A container whose items are the platform subtags, listed through getItems and marked for
 * stubbing.
 */
package stardust.project.dom.config.containers;

import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTagList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Platform;

public abstract class Platforms extends DomItemContainer<Platform>
{
	@Override
	@Stubbed
	@SubTagList("platform")
	@NotNull
	public abstract List<Platform> getItems();
}
