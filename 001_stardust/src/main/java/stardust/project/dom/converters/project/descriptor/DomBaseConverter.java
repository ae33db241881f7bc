/*
 * Base for converters that turn a source name in the solution descriptor into the DOM container of
 * the file it names. The file is looked up in the help module of the edited file. Subclasses
 * supply a template name and a default file name. Writing always produces that default name, and
 * completion offers nothing.
 */
package stardust.project.dom.converters.project.descriptor;

import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.util.Utils;

/**
 * Used to calculate input value in solution xml descriptor
 * based on input source name (Categories, Variables).
 */

public abstract class DomBaseConverter<T extends DomItemContainer>
        extends ResolvingConverter<T> {


    protected abstract String getTemplateName();
    protected abstract String getDefaultFileName();

    @Nullable
    @Override
    public T fromString(@Nullable @NonNls String s, ConvertContext context) {
        if (s == null) return null;

        HelpSolution solution = HelpSolution.getInstance(context.getProject());
        HelpModule module = solution.getModuleForFile(context.getFile().getVirtualFile());
        T variable = null;

        if (module != null) {
            // The name is resolved as a file inside the module, and its DOM root is read as a
            // DomItemContainer; outside any module the result stays null.
            XmlFile file = (XmlFile) module.findPsiFile(s, null);
            variable = (T) Utils.getDomFile(file, DomItemContainer.class);
        }

        return variable;
    }

    @Nullable
    @Override
    public String toString(@Nullable T categories, ConvertContext context) {
        // The container passed in is ignored, so even null writes the subclass's default file
        // name.
        return getDefaultFileName();
    }

    @NotNull
    @Override
    public Collection<? extends T> getVariants(ConvertContext context) {
        return Collections.emptySet();
    }
}
