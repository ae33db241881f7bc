/*
 * Binds topic files to the Topic DOM model, matching only a root topic tag in the namespace held
 * by ROOT_TAG_NAMESPACE rather than any topic tag.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.content.Topic;

class TopicContentFile extends DomFileDescription<Topic> {
    private static final String ROOT_TAG_NAME = "topic";
    private static final String ROOT_TAG_NAMESPACE = "https://helpserver.labs.jb.gg/help/topic.v2.xsd";

    public TopicContentFile() {
        super(Topic.class, ROOT_TAG_NAME, ROOT_TAG_NAMESPACE);
    }
}
