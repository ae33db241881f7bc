/*
 * DOM file description that treats XML files rooted at a terms tag as GlossaryTerms models.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.GlossaryTerms;

public class GlossaryFile extends DomFileDescription<GlossaryTerms> {

    private static final String ROOT_TAG_NAME = "terms";

    public GlossaryFile() {
        super(GlossaryTerms.class, ROOT_TAG_NAME);
    }

}
