/**
 * Marks the package's string literals as text that needs no localization.
 */
@NonNls
package nebula.core.model.transformers;

import org.jetbrains.annotations.NonNls;
