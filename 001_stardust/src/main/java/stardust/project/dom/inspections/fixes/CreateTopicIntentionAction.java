/*
 * Intention action that creates a topic with a given id in the help module of the current file,
 * delegating the work to CreateTopicQuickFix.createTopic. The focus flag decides whether the new
 * topic is opened afterwards; the one-argument constructor leaves it false.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.util.StardustBundle;

public class CreateTopicIntentionAction implements IntentionAction
{
    private final String id;
    private final boolean focus;

    public CreateTopicIntentionAction( @NotNull String id )
    {
        this( id, false );
    }

    public CreateTopicIntentionAction( @NotNull String id, boolean focus )
    {
        this.id = id;
        this.focus = focus;
    }

    @Override
    public @Nls( capitalization = Nls.Capitalization.Sentence )
    @NotNull String getText()
    {
        // Text and family name are the same message, which includes the topic id.
        return getFamilyName();
    }

    @Override
    public @Nls( capitalization = Nls.Capitalization.Sentence )
    @NotNull String getFamilyName()
    {
        return StardustBundle.message( "intention.create.article", id );
    }

    @Override
    public boolean isAvailable( @NotNull Project project, Editor editor, PsiFile psiFile )
    {
        // Always offered; for a file outside any help module, invoke does nothing.
        return true;
    }

    @Override
    public @NotNull IntentionPreviewInfo generatePreview(
        @NotNull Project project,
        @NotNull Editor editor,
        @NotNull PsiFile file
    )
    {
        // Returns an empty preview, so no preview is computed for creating the topic.
        return IntentionPreviewInfo.EMPTY;
    }

    @Override
    public void invoke( @NotNull Project project, Editor editor, PsiFile psiFile ) throws IncorrectOperationException
    {
        final HelpSolution hs = HelpSolution.getInstance( project );
        final HelpModule module = hs.getModuleForFile( psiFile );
        if ( module != null )
        {
            CreateTopicQuickFix.createTopic( module, id, focus );
        }
    }

    @Override
    public boolean startInWriteAction()
    {
        // Makes the platform wrap invoke, and so the topic creation, in a write action.
        return true;
    }
}
