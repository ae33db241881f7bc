/*
 * Creates a missing id by writing it onto an element of another article, the target, rather than
 * into the file where the fix is invoked. invoke scans the target's descendant model elements for
 * the first one whose tag name is in ID_TARGETS and that has no real id, then sets the id
 * attribute on its XML tag. Because startInWriteAction returns true, the platform runs this inside
 * a write action.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import stardust.project.content.article.model.Article;
import stardust.project.model.ModelTagElement;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public class CreateAnIdQuickFix implements IntentionAction
{

    private final Article target;
    private final String id;

    /**
     * Tag names that may receive the id; any other element is skipped even if it has no id.
     */
    private static final Set<String> ID_TARGETS = Set.of( "p", "li", "chapter", "procedure", "td", "step" );

    public CreateAnIdQuickFix( @NotNull Article target, @NotNull String id )
    {
        this.target = target;
        this.id = id;
    }

    @Override
    public @NotNull @IntentionName String getText()
    {
        return StardustMessages.getInstance().getMessage( "inspection.fix.create.id.in.target", id, target.getDisplayName() );
    }

    @Override
    public @NotNull String getFamilyName()
    {
        return getText();
    }

    @Override
    public boolean isAvailable( @NotNull Project project, Editor editor, PsiFile file )
    {
        // Offered in every context; whether a suitable element exists is learned only when invoke
        // runs.
        return true;
    }

    @Override
    public void invoke( @NotNull final Project project, final Editor editor, final PsiFile file ) throws IncorrectOperationException
    {
        final var root = target.getRoot();
        // With no root, the method returns without changes or a message.
        if ( root != null )
        {
            // Takes the first match in list order, so a "td" without a real id that comes before a
            // "p" gets the id.
            final ModelTagElement elementForId = ContainerUtil.find(
                root.getDescendantElementsAsList(),
                element -> {
                    return ID_TARGETS.contains( element.getName() ) && !element.isWithRealId();
                }
            );
            if ( elementForId != null )
            {
                final XmlTag baseElement = elementForId.getBaseElement();
                if ( baseElement != null )
                {
                    baseElement.setAttribute( "id", id );
                    return;
                }
            }
            // Reached both when no element matched and when the match has no XML tag.
            Utils.showError( "No available elements to create id on in \"" + target.getDisplayName() + "\"", file.getProject(), null );
        }
    }

    @Override
    public boolean startInWriteAction()
    {
        return true;
    }

}
