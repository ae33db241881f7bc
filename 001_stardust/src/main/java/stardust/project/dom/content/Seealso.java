/*
 * DOM element holding If, Category and Snippet child tags, each read as a list by its getter or
 * appended by its add method.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

public abstract class Seealso extends ContentElement {
    public abstract @NotNull java.util.List<If> getIfs();
    public abstract If addIf();
    public abstract @NotNull java.util.List<Category> getCategories();
    public abstract Category addCategory();
    public abstract @NotNull java.util.List<Snippet> getSnippets();
    public abstract Snippet addSnippet();
}
