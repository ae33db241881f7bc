/*
 * Quick fix that keeps ids unique when one fragment is included in several topics. Every id inside
 * the included tree gets a %id_postfix% suffix, and the fragment's root declares an id_postfix
 * variable. Each include tag that references one of those ids gets its own var with a distinct
 * value. applyFix collects the descendants that have real ids once, then runs all three steps in
 * one write command. Usages are searched first, while the ids still have their old values.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.refactoring.RefactoringFactory;
import com.intellij.refactoring.RenameRefactoring;
import com.intellij.usageView.UsageInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Makes ids in a record #include-d to some topic unique after the inclusion. 
 */
public class ParametrizeIncludedElementIds implements LocalQuickFix {
    static final String POSTFIX_VARIABLE_NAME = "id_postfix";
    /**
     * The bare name goes into var tags; this wrapped form is what gets appended to ids.
     */
    static final String POSTFIX_VARIABLE = '%' + POSTFIX_VARIABLE_NAME + '%';

    private final ModelTagElement includeElement;

    public ParametrizeIncludedElementIds(ModelTagElement includeElement) {
        this.includeElement = includeElement;
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
        return "Parametrize IDs in the origin topic";
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull final ProblemDescriptor descriptor) {
        // The model places the included elements among the include's siblings, with the include as their parent.
        List<ModelTagElement> includedDescendants = includeElement.getParent().getDescendantElementsAsList().stream()
                .filter(element -> element.getAncestors().contains(includeElement)).collect(Collectors.toList());
        // With no descendants there are no ids to change, and the get(0) lookup below would have
        // nothing to read.
        if (includedDescendants.isEmpty()) {
            return;
        }
        // 1. change id fields with random values, find usages to relocate include's attributes
        // 2. add variable <var name="id_postfix"/> to the top level of the included tree if needed (can be absent)
        // 3. add %id_postfix% append to each attribute inside an include recursively
        WriteCommandAction.runWriteCommandAction(project, () -> {
            // Only elements with a real id are changed; each one contributes its underlying
            // XmlTag.
            List<XmlTag> descendantTags = includedDescendants.stream().filter(ModelTagElement::isWithRealId)
                    .map(ModelBaseElement::getBaseElement).collect(Collectors.toList());

            // 1
            descendantTags.forEach(xmlTag -> {
                // The rename is only used to call findUsages and is never run, so the random new
                // name changes nothing.
                RenameRefactoring usagesFinder = RefactoringFactory.getInstance(project).createRename(
                        xmlTag.getAttribute("id").getValueElement(),
                        String.valueOf(Math.random()),  // totally random ID, just to find #include usages
                        false, true);
                Arrays.stream(usagesFinder.findUsages())
                        .filter(UsageInfo::isValid)
                        .map(usageInfo -> {
                            // The usage element's parent is taken as the referencing attribute.
                            // Only element-id attributes are kept, and their tag is treated as the
                            // include.
                            PsiElement element = usageInfo.getElement().getParent();
                            return element instanceof XmlAttribute ? (XmlAttribute) element : null;
                        })
                        .filter(obj -> Objects.nonNull(obj) && obj.getName().equals("element-id"))
                        .forEach(xmlAttribute -> {
                            XmlTag includeTag = xmlAttribute.getParent();

                            XmlTag includeVariable = includeTag.createChildTag("var", "", "", false);
                            includeVariable.setAttribute("name", POSTFIX_VARIABLE_NAME);
                            // The value is the referencing attribute's hash in hex with a '-'
                            // prefix; for example, a hash of 255 gives -ff.
                            includeVariable.setAttribute("value", '-' + Integer.toHexString(xmlAttribute.hashCode()));

                            // Passing true inserts the var as the first child of the include tag.
                            includeTag.addSubTag(includeVariable, true);
                        });
            });
            // 2
            XmlFile topicFile = (XmlFile) includedDescendants.get(0).getBaseElement().getContainingFile();
            XmlTag rootTag = topicFile.getRootTag();
            // The root var is added only when no direct child var is already named id_postfix, so
            // running the fix again doesn't duplicate it. Unlike the include-side vars, it has no
            // value attribute.
            if (Arrays.stream(rootTag.getSubTags()).noneMatch(subtag -> "var".equals(subtag.getName()) && POSTFIX_VARIABLE_NAME.equals(subtag.getAttributeValue("name")))) {
                XmlTag variableTag = rootTag.createChildTag("var", "", "", false);
                variableTag.setAttribute("name", POSTFIX_VARIABLE_NAME);
                rootTag.addSubTag(variableTag, true);
            }
            // 3
            descendantTags.forEach(xmlTag -> {
                String id = xmlTag.getAttributeValue("id");
                // Ids that already end with %id_postfix% are skipped, so the suffix is never
                // doubled; for example, intro becomes intro%id_postfix% only once.
                if (id.endsWith(POSTFIX_VARIABLE)) return;
                xmlTag.setAttribute("id", id + POSTFIX_VARIABLE);
            });
        });
    }
}
