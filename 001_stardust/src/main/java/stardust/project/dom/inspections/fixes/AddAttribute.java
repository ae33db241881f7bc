/*
 * Adds a missing attribute to the XML tag that a problem points at, as an inspection quick fix.
 * When isUi is false, the attribute is written at once with the fixed value. When isUi is true,
 * the variants are sorted and handed to the platform's required-attribute fix, which inserts the
 * attribute through the editor open on the tag's file so the user can pick a value.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInsight.daemon.impl.analysis.InsertRequiredAttributeFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlTag;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import stardust.util.StardustBundle;

public class AddAttribute implements LocalQuickFix
{
    private final String name;
    private final String value;
    private final boolean isUi;
    /**
     * Read only on the UI path, where it supplies the choices offered for the value; value is read
     * only on the other path.
     */
    private final Collection<String> variants;

    public AddAttribute( @NotNull @NonNls String name, @NotNull @NonNls String value, boolean isUi, Collection<String> variants )
    {
        this.name = name;
        this.value = value;
        this.isUi = isUi;
        this.variants = variants;
    }

    @Override
    public @Nls @NotNull String getName()
    {
        return StardustBundle.message( "inspection.fix.add.attribute", name );
    }

    @Override
    public @NotNull String getFamilyName()
    {
        // The family name equals the display name, which carries the attribute name.
        return getName();
    }

    @Override
    public void applyFix( @NotNull Project project, @NotNull ProblemDescriptor problemDescriptor )
    {
        // Assumes the problem was registered on an XmlTag; any other element type fails this cast.
        XmlTag tag = (XmlTag) problemDescriptor.getPsiElement();
        if ( !isUi )
            tag.setAttribute( name, value );
        else
        {
            // Copies into a new array, so sorting leaves the variants collection untouched; for
            // example {"b", "a"} is offered as "a", "b".
            final String[] vars = variants.toArray( new String[0] );
            Arrays.sort( vars );
            final var fix = new InsertRequiredAttributeFix( tag, name, vars );
            // Needs the text editor showing the tag's file for the template; if that file has no
            // selected text editor, nothing is inserted.
            final var file = tag.getContainingFile();
            final var virtualFile = file.getVirtualFile();
            final var fileEditor = virtualFile == null ? null : FileEditorManager.getInstance( project ).getSelectedEditor( virtualFile );
            if ( fileEditor instanceof TextEditor )
                fix.invoke( project, ( (TextEditor) fileEditor ).getEditor(), file );
        }
    }
}
