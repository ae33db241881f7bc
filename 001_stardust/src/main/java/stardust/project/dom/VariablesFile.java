/*
 * Package-private description that hands the Vars model class and the root tag constant to the DOM
 * framework for recognising variables files.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.Vars;

/**
 * Variables DOM container
 * <p>
 * Root: <vars>
 */
class VariablesFile extends DomFileDescription<Vars> {
    private static final String ROOT_TAG_NAME = "vars";

    public VariablesFile() {
        super(Vars.class, ROOT_TAG_NAME);
    }
}
