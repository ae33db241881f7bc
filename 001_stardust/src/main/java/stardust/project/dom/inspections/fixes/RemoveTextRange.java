/*
 * Quick fix that cuts a text range out of an attribute value. The reported element must be a
 * direct child of an XmlAttribute. If the remaining value is empty, the attribute itself is
 * deleted. The prompt is used as both the name and the family name.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlAttribute;

import org.jetbrains.annotations.NotNull;

/**
 * Remove particular free text range from the element
 */
public class RemoveTextRange implements LocalQuickFix {

  private final String prompt;
  private final TextRange range;

   /**
   * @param prompt Name to show
   */
   public RemoveTextRange(String prompt, TextRange range) {
     this.prompt = prompt;
     this.range = range;
   }
 
   @Override
   @NotNull
   public String getName() {
     return prompt;
   }
 
   @Override
   @NotNull
   public String getFamilyName() {
     return getName();
   }

  /**
    * Remove the range from the attribute value, deleting the attribute if nothing is left
    */
   @Override
   public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
     // Range offsets are treated as positions in the attribute's value string.
     XmlAttribute value = (XmlAttribute)descriptor.getPsiElement().getParent();
     String s = value.getValue();
     // A null or empty value is left untouched.
     if ((s != null) && (s.length() > 0))
     {
       // The kept prefix stops one character before the range start, so the character just before
       // the range is removed too. For example, value "a b c" with range 2..3 keeps "a" and " c",
       // giving "a c". A start of 0 keeps no prefix, and an end beyond the value's length keeps no
       // suffix.
       value.setValue( (range.getStartOffset() == 0 ? "" : s.substring(0, range.getStartOffset()-1)) + 
         (range.getEndOffset() > s.length() ? "" : s.substring(range.getEndOffset())) );
       if (StringUtil.isEmpty(value.getValue()))  // Removing the whole attribute
         value.delete();
     }
   }
}
