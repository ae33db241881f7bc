/*
 * Binds XML files whose root element is dictionary to the CompletionDictionary DOM interface,
 * giving typed access to their content.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.CompletionDictionary;

public class CompletionDictionaryFile extends DomFileDescription<CompletionDictionary> {

    private static final String ROOT_TAG_NAME = "dictionary";

    public CompletionDictionaryFile() {
        super(CompletionDictionary.class, ROOT_TAG_NAME);
    }

}
