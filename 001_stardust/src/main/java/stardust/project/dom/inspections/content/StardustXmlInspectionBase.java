/*
 * Base for local XML inspections that should run only on topic files. buildVisitor hands back the
 * subclass's visitor from ourVisitor when the session's file is accepted by OUR_TOPIC_FILE, and
 * the empty visitor otherwise, so subclasses never see other files.
 */
package stardust.project.dom.inspections.content;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.XmlSuppressableInspectionTool;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;

import org.jetbrains.annotations.NotNull;

import stardust.util.PsiRefUtil;

public abstract class StardustXmlInspectionBase extends XmlSuppressableInspectionTool {

    @Override
    public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
        if (PsiRefUtil.OUR_TOPIC_FILE.accepts(session.getFile())) {
            return this.ourVisitor(holder, session, isOnTheFly);
        } else  {
            return PsiElementVisitor.EMPTY_VISITOR;
        }
    }

    /**
     * Package-private, so only inspections in this package can implement it; it receives the same
     * holder, session and on-the-fly flag given to buildVisitor.
     */
    abstract @NotNull XmlElementVisitor ourVisitor(
        @NotNull ProblemsHolder holder, @NotNull LocalInspectionToolSession session, boolean isOnTheFly);
}
