/*
 * Holds the result of rendering one model tag element: its id, the rendered content, the source
 * element and the problems reported for it. All fields are final and set once in the constructor.
 */
package nebula.core.compiler.renderer;

import java.util.ArrayList;
import java.util.List;

import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NotNull;

public class RenderedElementBasedData {
    @NotNull
    protected final String id;
    @NotNull
    protected final String content;
    @NotNull
    protected final ModelTagElement sourceElement;
    @NotNull
    protected final List<RuntimeProblem> allProblems = new ArrayList<>();

    public RenderedElementBasedData(
            @NotNull String id,
            @NotNull String content,
            @NotNull ModelTagElement sourceElement,
            @NotNull List<RuntimeProblem> allProblems) {
        this.id = id;
        this.content = content;
        this.sourceElement = sourceElement;
        // Copies the given problems into this object's own list, so later changes to the caller's
        // list do not show here. getAllProblems returns that internal list itself, not a copy.
        this.allProblems.addAll(allProblems);
    }

    @NotNull
    public List<RuntimeProblem> getAllProblems() {
        return allProblems;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getContent() {
        return content;
    }

    @NotNull
    public ModelTagElement getSourceElement() {
        return sourceElement;
    }
}
