/*
 * Describes one operation parameter: a field with a name, a required flag and a type supplier,
 * plus where the parameter is sent.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle
import org.jetbrains.annotations.Nls

class ApiParam(
    @Nls name: String,
    required: Boolean,
    description: MdConverter?,
    type: () -> ApiDocType,
    val location: Location
) : ApiDocField(name, description, required, type) {
    enum class Location(@Nls val kind: String) {
        PATH(NebulaBundle.message("api.doc.schema.object.path")),
        QUERY(NebulaBundle.message("api.doc.schema.object.query")),
        HEADER(NebulaBundle.message("api.doc.schema.object.header")),
        COOKIE(NebulaBundle.message("api.doc.schema.object.cookie"))
    }

    /**
     * Produces debug text such as "Param(in QUERY, required id: …)". It uses the location's
     * constant name rather than its localized kind.
     */
    override fun toString() = "Param(in ${location.name}, ${if (required) "required " else ""}$name: $type)"
}
