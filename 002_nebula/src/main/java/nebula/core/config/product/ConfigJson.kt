package nebula.core.config.product

/**
 * Key names for sections of the product config JSON.
 */
private const val KEY_FOOTER = "footer"
private const val KEY_LABELS = "labels"
private const val KEY_PRODUCT_ASSETS = "productAssets"

private const val KEY_EDITIONS = "editions"
