package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

/**
 * Root element of any tab containing section.
 */
@SuppressWarnings("unused")
public abstract class Tabs extends ContentElement {

	/**
	 * A tabs element holds only tab children, so all of its content lives inside tabs.
	 */
	@NotNull
	public abstract java.util.List<Tab> getTabs();

	public abstract Tab addTab();
}
