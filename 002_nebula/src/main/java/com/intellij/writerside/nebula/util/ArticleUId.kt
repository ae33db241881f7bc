package com.intellij.writerside.nebula.util

/**
 * Максимально уникальный идентификатор статьи
 */
data class ArticleUId(
  val solutionName: String,
  val moduleName: String,
  val productId: String,
  val articleWebName: String,
) {

  /**
   * Fields are joined with "/", so a field containing "/" makes two different ids print alike.
   */
  override fun toString(): String = "$solutionName/$moduleName/$productId/$articleWebName"

  /**
   * @param solutionName если не указан, остается таким же
   * @param moduleName если не указан, остается таким же
   * @param productId если не указан, остается таким же
   * @param articleWebName если не указан, остается таким же
   * @return новый объект [ArticleUId]
   */
  fun with(
    solutionName: String = STRING_SENTINEL,
    moduleName: String = STRING_SENTINEL,
    productId: String = STRING_SENTINEL,
    articleWebName: String = STRING_SENTINEL,
  ) = ArticleUId(
    solutionName.takeIf { it !== STRING_SENTINEL } ?: this.solutionName,
    moduleName.takeIf { it !== STRING_SENTINEL } ?: this.moduleName,
    productId.takeIf { it !== STRING_SENTINEL } ?: this.productId,
    articleWebName.takeIf { it !== STRING_SENTINEL } ?: this.articleWebName,
  )
}

// Отдельный экземпляр, сравниваемый по ссылке, чтобы отличить пропущенный аргумент
private val STRING_SENTINEL = String()
