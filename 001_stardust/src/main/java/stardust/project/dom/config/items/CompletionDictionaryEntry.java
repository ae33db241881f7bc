/*
 * Dictionary entry whose text content is read and written through a paired getter and setter.
 */
package stardust.project.dom.config.items;

import com.intellij.util.xml.TagValue;

import stardust.project.dom.config.items.base.DomItem;

public abstract class CompletionDictionaryEntry extends DomItem {

    @TagValue
    public abstract String getTagValue();

    @TagValue
    public abstract void setTagValue(String value);


}
