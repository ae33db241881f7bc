/*
 * DOM container for var sub-tags that adds new vars at the front of the list, through modify.
 */
package stardust.project.dom.config.containers;

import com.intellij.openapi.util.Computable;
import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTagList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Var;

public abstract class Vars extends DomItemContainer<Var> {
    @NotNull
    public abstract List<Var> getVars();

    @Override
    @SubTagList("var")
    @NotNull
    @Stubbed
    public abstract List<Var> getItems();

    @NotNull
    @Override
    public Var newItem() {
        // addVar(0) inserts before existing vars; the Computable cast makes modify return the
        // created var.
        return modify((Computable<Var>) () -> addVar(0));
    }

    public abstract Var addVar();


    public abstract Var addVar(int pos);
}
