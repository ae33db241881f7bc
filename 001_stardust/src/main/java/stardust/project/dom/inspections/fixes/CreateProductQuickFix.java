/*
 * Creates a new product profile file in the help module that owns the problem element, all inside
 * one write command. The file is made from a file template with PRODUCT_ID filled in. It is then
 * found again as a DOM file, its product name is set from an input dialog, it is optionally listed
 * in the module descriptor, and it is opened in the editor. Any IncorrectOperationException along
 * the way is logged and shown to the user with the product id.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.IncorrectOperationException;

import gnu.trove.THashMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.descriptor.Ihp;
import stardust.project.dom.config.descriptor.ProductsSource;
import stardust.util.FileTemplateUtilKt;
import stardust.util.StardustBundle;
import stardust.util.Utils;

public class CreateProductQuickFix implements LocalQuickFix
{
    private static final Logger LOG = Logger.getInstance( CreateProductQuickFix.class );
    /**
     * Default product name, used as the dialog's preset text and whenever the dialog returns null.
     */
    private static final String NEW_PRODUCT = "New Product";

    public CreateProductQuickFix( @NotNull String productId, boolean addToIhp )
    {
        this.productId = productId;
        this.addToIhp = addToIhp;
    }

    private final @NotNull String productId;
    /**
     * When true, the new file is also registered as a products source in the module's descriptor.
     */
    private final boolean addToIhp;

    @Override
    public @NotNull String getName()
    {
        return StardustBundle.message( "inspection.fix.create.product.alt", productId );
    }

    @Override
    public @NotNull String getFamilyName()
    {
        return getName();
    }

    @Override
    public void applyFix( @NotNull Project project, @NotNull ProblemDescriptor problemDescriptor )
    {
        WriteCommandAction.runWriteCommandAction( project, () -> {
            try
            {
                final String productFileName = productId + ".tree";
                final HelpModule hm = HelpSolution.moduleForPsiElement( problemDescriptor.getPsiElement() );
                // Without a module for the element, nothing is created and no message appears.
                if ( hm != null )
                {
                    final Map<String, String> props = new THashMap<>();
                    props.put( "PRODUCT_ID", productId );
                    FileTemplateUtilKt.createFileFromTemplate( hm.getRoot(), productId, "Writerside Instance Profile", hm.getIdeaProject(), props );

                    // The lookup relies on the template producing a file named productId plus
                    // ".tree"; for productId "web" that is "web.tree". If the file is not found,
                    // the naming step is skipped but the later steps still run.
                    final ProductProfile newlyProduct = Utils.getDomFile( productFileName, ProductProfile.class, hm );
                    if ( newlyProduct != null )
                    {
                        final var result = Messages.showInputDialog(
                            StardustBundle.message( "inspection.fix.specify.product.name" ),
                            StardustBundle.message( "inspection.fix.create.product" ),
                            AllIcons.FileTypes.Xml,
                            NEW_PRODUCT,
                            null
                        );
                        // Cancelling the dialog gives null, so the profile gets the default name
                        // instead.
                        newlyProduct.getProductName().setStringValue( result != null ? result : NEW_PRODUCT );
                    }

                    if ( addToIhp )
                    {
                        final Ihp descriptor = hm.getDescriptor();
                        if ( descriptor != null )
                        {
                            final ProductsSource newItem = descriptor.newItem();
                            // The new descriptor entry holds the bare file name, the same one used
                            // for the lookup above.
                            newItem.getSrc().setStringValue( productFileName );
                        }
                    }

                    // Looks the profile up by id through the module, so this runs whether or not
                    // the naming step found the file.
                    final ProductProfile productProfile = hm.getProductById( productId );
                    if ( productProfile != null )
                    {
                        productProfile.openSelfInEditor();
                    }
                }
            } catch ( IncorrectOperationException e )
            {
                LOG.info( "Exception in CreateProductQuickFix.applyFix()", e );
                Utils.showError( StardustBundle.message( "inspection.fix.cannot.create.product", productId, e.getMessage() ), project, null );
            }
        } );
    }
}
