/*
 * Binds XML files whose root tag is rules to the RedirectRules DOM model.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.RedirectRules;

public class RedirectsFile extends DomFileDescription<RedirectRules> {

    private static final String ROOT_TAG_NAME = "rules";

    public RedirectsFile() {
        super(RedirectRules.class, ROOT_TAG_NAME);
    }

}
