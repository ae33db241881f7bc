/*
 * Combines several same-named propmaps into one bundle whose property lookup is resolved once, at
 * construction.
 */
package com.intellij.writerside.nebula.propmaps

internal class CompositePropertyBundle(
    override val bundleName: String,
    propmaps: List<XmlPropmaps.Propmap>
) : IPropmapModel.IPropertyBundle {

  private val myProperties: Map<String, IPropmapModel.IProperty> =
    mutableMapOf<String, IPropmapModel.IProperty>().also { result ->
      propmaps.forEach { propmap ->
        propmap.internalListProps().forEach { prop ->
          if (!result.containsKey(prop.key) || !propmap.isForAllProducts) {
            result.put(prop.key, prop)
          }
        }
      }
    }

  override val isForAllProducts: Boolean = propmaps.all {
    val props = it.internalListProps()

    // A propmap with no properties does not make the composite product-specific.
    props.isEmpty() || it.isForAllProducts
  }

  override fun findProperty(key: String): IPropmapModel.IProperty? = myProperties[key]

  override fun listProperties(): Iterable<IPropmapModel.IProperty> = myProperties.values

  override fun isAvailableFor(product: String) = true
}
