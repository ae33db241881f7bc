/*
 * Binds a help module's model root to the redirection-rules.xml file, adding nothing else.
 */
package nebula.core.config.redirects;

import nebula.core.model.ModelRootOwner;
import nebula.core.project.HelpModule;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("rawtypes")
public class RedirectRules extends ModelRootOwner {
    public RedirectRules(@NotNull HelpModule helpModule) {
        super(helpModule, "redirection-rules.xml");
    }
}
