/*
 * Models a keyboard shortcut tag whose attributes are turned into typed values by converters. The
 * key becomes an IAction, and the platform, keymap source and layout become configuration objects.
 * The primary, secondary and br attributes stay plain values, and A tags can be nested inside.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.writerside.nebula.keymaps.IAction;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.Layout;
import stardust.project.dom.config.items.Platform;
import stardust.project.dom.converters.content.KeymapOverrideConverter;
import stardust.project.dom.converters.content.LayoutOverrideConverter;
import stardust.project.dom.converters.content.PlatformConverter;
import stardust.project.dom.converters.content.ShortcutKeyConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class Shortcut extends ContentElement {

    /**
     * The key attribute goes through ShortcutKeyConverter, so it is read as an IAction rather than
     * as text.
     */
    @Convert(ShortcutKeyConverter.class)
    public abstract @NotNull VariableAwareAttributeValue<IAction> getKey();

    @Convert(PlatformConverter.class)
    public abstract @NotNull VariableAwareAttributeValue<Platform> getForcePlatform();

    /**
     * The annotation fixes the XML name as from-keymap-of, and the converter turns the value into
     * a ProductProfile.
     */
    @Convert(value = KeymapOverrideConverter.class)
    @Attribute("from-keymap-of")
    public abstract @NotNull VariableAwareAttributeValue<ProductProfile> getFromKeymapOf();

    /**
     * Named force-layout explicitly, because the getter name would otherwise map to a different
     * attribute name.
     */
    @Convert(value = LayoutOverrideConverter.class)
    @Attribute("force-layout")
    public abstract @NotNull VariableAwareAttributeValue<Layout> getLayoutOverride();
    @NotNull
    public abstract VariableAwareAttributeValue<String> getSecondary();
    @NotNull
    public abstract VariableAwareAttributeValue<String> getPrimary();

    public abstract @NotNull VariableAwareAttributeValue<Boolean> getBr();

    public abstract @NotNull java.util.List<A> getAs();
    public abstract A addA();
}
