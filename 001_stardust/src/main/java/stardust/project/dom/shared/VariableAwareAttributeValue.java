/*
 * Serves as the base for attribute values whose string and converted forms have variable
 * references expanded. getStringValue finds the owning module: first from the origin attribute,
 * then from a DomItem's containing module, then from the PSI tag. It picks a product profile from
 * the containing file, or else the solution's current product. It then calls ValueUtils.use with
 * any referrable variables of a content element. getValue runs the attribute's converter on this
 * expanded string, so converters see substituted text rather than raw text.
 */
package stardust.project.dom.shared;

import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.WrappingConverter;
import com.intellij.util.xml.impl.ConvertContextFactory;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.content.ContentElement;
import stardust.util.Utils;

public abstract class VariableAwareAttributeValue<T> implements GenericAttributeValue<T> {
    private static final Logger LOG = Logger.getInstance(VariableAwareAttributeValue.class);

    @Override
    @Nullable
    public String getStringValue() {
        return getStringValue(Collections.emptySet());
    }

    @Nullable
    public String getStringValue(@NotNull Set<String> dependentVariables) {
        String processedStringValue = getRawText();
        if (processedStringValue == null) {
            return null;
        }

        // Text without references is returned raw, with no DOM or module lookup.
        if (ValueUtils.hasVariableReferences(processedStringValue)) {
            DomManager manager = DomManager.getDomManager(getXmlTag().getProject());

            DomElement domElement = manager.getDomElement(getXmlTag());
            HelpModule module = null;
            if (domElement instanceof Originable) {
                module = ((Originable) domElement).getOrigin().getValue();
            }
            // The DomItem's module is used only when origin gave none. PSI-based lookup is the
            // last fallback. If no module is found, the text comes back unexpanded.
            if (domElement instanceof DomItem && module == null) {
                module = ((DomItem) domElement).getContainingModule();
            } else if (module == null) {
                module = HelpSolution.moduleForPsiElement(domElement.getXmlTag());
            }
            if (module != null) {
                XmlFile containingFile = (XmlFile) getXmlAttributeValue().getContainingFile();
                ProductProfile context = null;
                // The file's own ProductProfile takes priority, so values inside a profile file
                // expand against that profile.
                if (containingFile != null) {
                    context = Utils.getDomFile(containingFile, ProductProfile.class);
                }
                if (context == null) {
                    context = module.getSolution().getCurrentProduct();
                }

                // scoped variable stack: referrable variables
                processedStringValue = ValueUtils.use(processedStringValue,
                        domElement instanceof ContentElement ? ((ContentElement) domElement).getReferrableVariables(context) : null, context, module, dependentVariables);
            }
        }
        return processedStringValue;
    }

    @Nullable
    @Override
    public T getValue() {
        if (!isValid()) return null;

        XmlTag xmlTag = getXmlTag();
        if (xmlTag == null) return null;

        try {
            ConvertContext convertContext = ConvertContextFactory.createConvertContext(this);
            Converter<T> currentConverter = getConverter();
            // A wrapping converter is unwrapped to the concrete converter it picks for this value.
            if (currentConverter instanceof WrappingConverter) {
                currentConverter = ((WrappingConverter) currentConverter).getConverter(this);
            }
            // With no converter the value is null. Otherwise conversion works on the expanded
            // string, not the raw attribute text.
            return currentConverter == null ? null : currentConverter.fromString(getStringValue(), convertContext);
        } catch (Exception e) {
            // Control-flow exceptions are passed on; any other exception is logged and makes the
            // value null.
            if (e instanceof ControlFlowException) {
                // IntelliJ uses control-flow exceptions such as cancellation to unwind work, so
                // catching them here would block cancellation.
                throw e;
            }
            LOG.info("Exception in VariableAwareAttributeValue.getValue()", e);
            return null;
        }
    }

}
