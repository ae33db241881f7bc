/*
 * Turns an IntentionAction into a LocalQuickFix. getQuickFix creates one instance of the given
 * class through reflection. The anonymous fix it returns forwards getFamilyName and applyFix to
 * that instance. If the instance can't be created, an error is logged and null is returned, so
 * callers must check the result.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiUtilBase;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntentionBasedQuickFixFactory {

	private static final Logger LOG = Logger.getInstance(IntentionBasedQuickFixFactory.class);
	
	/**
	 * Creates a quickfix based on an existing intention from its class.
	 */
	@Nullable
	public <T extends IntentionAction> LocalQuickFix getQuickFix(Class<T> inspectionClass)
	{
		T instance = null;
		try {
			// The class needs an accessible no-argument constructor. Without one, the exceptions
			// caught below end the method with null.
			instance = inspectionClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			LOG.error("Exception in IntentionBasedQuickFixFactory.getQuickFix()", e);
			return null;
		}
		
		// instance is assigned twice, so it isn't effectively final. This copy is what the
		// anonymous class captures.
		final T finalinstance = instance;
		return new LocalQuickFix()
		{
			
			@Nls(capitalization = Nls.Capitalization.Sentence)
			@NotNull
			@Override
			public String getFamilyName() {
				return finalinstance.getFamilyName(); 
			}

			@Override
		    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor)
		    {
		        // The intention runs with the editor found for the problem element and with that
		        // element's containing file.
		        finalinstance.invoke(project, PsiUtilBase.findEditor(descriptor.getPsiElement()), descriptor.getPsiElement().getContainingFile());
		    }
		};
	}
}
