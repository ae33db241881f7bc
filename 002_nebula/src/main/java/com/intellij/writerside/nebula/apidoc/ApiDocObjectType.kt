package com.intellij.writerside.nebula.apidoc

/**
 * An open API object type.
 * The [fields] contains the definitions of its properties.
 */
class ApiDocObjectType(
    override val name: String,
    override val description: MdConverter?,
    override val example: Any? = null,
    override val isNamedType: Boolean = false,
    val enableAdditionalProperties: Boolean = false
) : ApiDocType {

    /**
     * The properties of the object model.
     */
    var fields: List<ApiDocField> = ArrayList()

    /**
     * Double dispatch: the visitor gets the object overload, with depth passed through unchanged.
     */
    override fun <R> accept(v: ApiDocTypeVisitor<R>, depth: Int): R {
        return v.visit(this, depth)
    }

    override fun toString(): String {
        // Renders as "User { id: integer, name: string }"; with no fields it gives "User {  }".
        return """${this.name} { ${this.fields.joinToString { "${it.name}: ${it.type.name}" }} }"""
    }
}
