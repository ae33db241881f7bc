/*
 * DOM element whose only declared children are Include and P tags, each read as a list or appended
 * one at a time.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

public abstract class Microformat extends ContentElement {

    public abstract @NotNull java.util.List<Include> getIncludes();
    public abstract Include addInclude();

    public abstract @NotNull java.util.List<P> getPs();
    public abstract P addP();
}
