/*
 * A URL validator for http and https only that accepts any authority containing a dot and any
 * path.
 */
package nebula.core.config.product

import org.apache.commons.validator.routines.UrlValidator

class ProductProfileUrlValidator : UrlValidator(arrayOf("http", "https")) {
    override fun isValidAuthority(authority: String?): Boolean {
        return authority != null && authority.contains(".")
    }

    override fun isValidPath(path: String?): Boolean = true
}
