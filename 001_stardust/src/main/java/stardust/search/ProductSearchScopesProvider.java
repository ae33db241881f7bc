/*
 * Adds Writerside product scopes to the IDE search scope list. getGeneralSearchScopes builds them
 * on each call from the current product of the project's help solution. The product's topic ids
 * are collected once and shared by the three scopes that test topic membership, while the
 * library-only scope needs just the help module. Each scope class answers contains by combining
 * the base class's isTopicFromProduct and findArticle helpers with the article's library flag and
 * module.
 */
package stardust.search;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.SearchScopeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.util.StardustBundle;

/**
 * Provides additional scopes for Writerside products
 */
public class ProductSearchScopesProvider implements SearchScopeProvider
{
    @Override
    public @Nullable @NlsContexts.Separator String getDisplayName()
    {
        return StardustBundle.message("ProductSearchScopesProvider.scopes.display.name");
    }

    @Override
    public List<SearchScope> getGeneralSearchScopes(@NotNull Project project, @NotNull DataContext dataContext)
    {
        // Projects without an instantiated help solution, or with no current product, get an empty
        // list, so no product scopes appear.
        if (!HelpSolution.hasInstantiatedSolution(project)) {
            return Collections.emptyList();
        }

        HelpSolution helpSolution = HelpSolution.getInstance(project);
        ProductProfile currentProduct = helpSolution.getCurrentProduct();
        if (currentProduct == null) return Collections.emptyList();

        // Collected once per call and passed to every scope that needs it, so they all test
        // against the same set.
        Set<String> allTopicsIds = WrsSearchScopesKt.collectNebulaTopicIds(currentProduct);

        // List order is product, then product plus libraries, then libraries, then everything
        // outside the product. The two library scopes are left out when the product has no help
        // module.
        List<SearchScope> r = new ArrayList<>();
        r.add(new FromProductScope(project, currentProduct, allTopicsIds));
        HelpModule module = currentProduct.getHelpModule();
        if (module != null)
        {
            r.add(new FromProductAndLibrariesScope(project, currentProduct, module, allTopicsIds));
            // The library scope takes no topic ids; it only needs the module.
            r.add(new FromLibrariesScope(project, module));
        }
        r.add(new OutsideOfProductScope(project, currentProduct, allTopicsIds));
        return r;
    }

    /**
     * Accepts just the files the base class recognises as topics of this product.
     */
    public static class FromProductScope
        extends BaseProductScope
    {
        FromProductScope(@NotNull Project project, @NotNull ProductProfile product, @NotNull Set<String> topicIds)
        {
            super(project, product, topicIds);
        }

        public @NotNull @Nls(capitalization = Nls.Capitalization.Sentence) String getDisplayName()
        {
            return StardustBundle.message("ProductSearchScopesProvider.scope.topics.from.instance", getProductDisplayName());
        }

        @Override
        public boolean contains(final @NotNull VirtualFile file)
        {
            return isTopicFromProduct(file);
        }
    }

    public static class OutsideOfProductScope
        extends BaseProductScope
    {
        OutsideOfProductScope(@NotNull Project project, @NotNull ProductProfile product, @NotNull Set<String> topicIds)
        {
            super(project, product, topicIds);
        }

        @Override
        public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getDisplayName()
        {
            return StardustBundle.message("ProductSearchScopesProvider.scope.all.except.topics.from.instance", getProductDisplayName());
        }

        @Override
        public boolean contains(final @NotNull VirtualFile file)
        {
            // Ignore topics of current instance
            if (isTopicFromProduct(file)) return false;

            // Files without an article and library articles are both excluded, which leaves
            // non-library articles that are not topics of this product.
            final Article article = findArticle(file);
            return article != null && !article.isLibrary();
        }
    }

    /**
     * Union of the product's own topics and the library articles that belong to the product's help
     * module.
     */
    public static class FromProductAndLibrariesScope
        extends BaseProductScope
    {
        /**
         * Help module of the current product; it keeps library articles of other modules out of
         * the scope.
         */
        private final HelpModule myModule;

        FromProductAndLibrariesScope(@NotNull Project project, final @NotNull ProductProfile product,
                                     final @NotNull HelpModule module, @NotNull Set<String> topicIds)
        {
            super(project, product, topicIds);
            myModule = module;
        }

        @Override
        public @NotNull @Nls(capitalization = Nls.Capitalization.Sentence) String getDisplayName()
        {
            return StardustBundle.message("ProductSearchScopesProvider.scope.topics.from.instance.and.libraries", getProductDisplayName());
        }

        @Override
        public boolean contains(final @NotNull VirtualFile file)
        {
            // Accept topics of current instance
            if (isTopicFromProduct(file)) return true;

            final Article article = findArticle(file);
            // equals is called on myModule, which the constructor receives as non-null, so an
            // article with no help module simply fails the test.
            return article != null && article.isLibrary() && myModule.equals(article.getHelpModule());
        }
    }
}
