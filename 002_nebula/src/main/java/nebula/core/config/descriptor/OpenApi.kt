package nebula.core.config.descriptor

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelRootOwner.ElementProvider
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor

/**
 * Element of type `<api-specifications>`
 *
 * ```
 * <api-specifications>
 *      <swagger id="before-corporate" src="OpenAPI"/>
 * </api-specifications>
 * ```
 *
 * src = Folder where your OpenAPI or Swagger specification documents(WSDL, JSON or XML) are located.
 */
class OpenApi(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag
) : SourceDescriptor(owner, parent, product, baseElement, "specifications") {

    /**
     * Dispatches to the OpenAPI-specific visitor callback.
     */
    override fun accept(visitor: ModelVisitor) {
        visitor.visitOpenApi(this)
    }

    companion object {
        @JvmField
        val FACTORY: ElementProvider<XmlTag, OpenApi> = ElementProvider(::OpenApi)

        const val OPENAPI_TAG: String = "api-specifications"
    }
}
