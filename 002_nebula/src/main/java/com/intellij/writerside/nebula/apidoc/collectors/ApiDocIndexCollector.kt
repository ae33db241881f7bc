package com.intellij.writerside.nebula.apidoc.collectors

import com.intellij.psi.xml.XmlTagChild
import com.intellij.writerside.nebula.apidoc.tags.ApiDocBase
import com.intellij.writerside.nebula.apidoc.tags.ApiDocInternalEndpointTag
import com.intellij.writerside.nebula.apidoc.tags.ApiDocSchemaTag
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelVisitor

/**
 * The collector to build index data from schema and endpoint tags.
 * Each time when the collector visitor visits any other tag,
 * it does not generate anything and tries to generate schema index elements from children
 */
class ApiDocIndexCollector(val url: String) {
  fun collect(apiDocBase: ApiDocBase): List<ApiDocReferenceIndexRecord> {
    val visitor = ApiDigestModelVisitor(url)
    apiDocBase.accept(visitor)
    return visitor.records
  }

  /**
   * Visitor to build [ApiDocReferenceIndexRecord] structure from content.
   */
  private class ApiDigestModelVisitor(val url: String) : ModelVisitor() {
    val records: MutableList<ApiDocReferenceIndexRecord> = ArrayList()

    /**
     * Ordinary tags add nothing themselves and only pass the visitor on to their children.
     */
    override fun <T : XmlTagChild> visitElement(element: ModelBaseXmlElement<T>) {
      element.children.forEach {
        it.accept(this)
      }
    }

    override fun visitApiDocSchemaTag(element: ApiDocSchemaTag) {
      // Schema tags whose data type or API model has not resolved produce no record, and their
      // children are not visited either.
      val dataTypeName = element.dataType.result?.name ?: return
      val apiModelId = element.apiDocModel.result?.apiModelId ?: return
      // Schema ids join the data type name and the model id with '#', for example "Pet#petstore".
      records.add(ApiDocReferenceIndexRecord(createIdForUrl(dataTypeName, "$apiModelId"), url))
      visitElement(element)
    }

    override fun visitApiDocInternalEndpointTag(element: ApiDocInternalEndpointTag) {
      // An endpoint without an operation id is skipped together with its subtree.
      val operationId: String = element.operationId ?: return
      val apiModelId = element.apiModelId
      records.add(ApiDocReferenceIndexRecord(createIdForUrl(operationId, apiModelId), url))
      visitElement(element)
    }
  }

  companion object {
    /**
     * A null model id is written out literally, so "getPet" with no model becomes "getPet#null".
     */
    fun createIdForUrl(name: String, apiModelId: String?): String = "$name#${apiModelId}"
  }
}
