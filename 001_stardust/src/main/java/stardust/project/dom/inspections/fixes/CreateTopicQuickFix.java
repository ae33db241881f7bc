/*
 * Inspection quick fix that creates a topic with the given id in the help module of the file
 * holding the problem, then opens it. The static createTopic is shared with
 * CreateTopicIntentionAction, which may skip opening.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.util.StardustMessages;

public class CreateTopicQuickFix implements LocalQuickFix
{

    private final String id;


    public CreateTopicQuickFix( @NotNull String id )
    {
        this.id = id;
    }

    /**
     * Creates the article through Article.createArticle and opens it in the editor only when focus
     * is true.
     */
    public static void createTopic( @NotNull HelpModule module, @NotNull String id, boolean focus )
    {
        final Article newTopic = Article.createArticle( id, module );
        if ( focus )
        {
            newTopic.openInEditor();
        }
    }

    @Override
    public @NotNull String getName()
    {
        return StardustMessages.getInstance().getMessage( "inspection.fix.create.topic", id );
    }

    @Override
    public @NotNull String getFamilyName()
    {
        return getName();
    }

    @Override
    public void applyFix( @NotNull Project project, @NotNull ProblemDescriptor descriptor )
    {
        final HelpModule module = HelpSolution.getInstance( project ).getModuleForFile( descriptor.getPsiElement().getContainingFile() );
        if ( module != null )
        {
            // The quick fix always passes true, so the new topic is opened.
            createTopic( module, id, true );
        }
    }
}
