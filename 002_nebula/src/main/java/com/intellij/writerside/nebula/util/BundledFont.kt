package com.intellij.writerside.nebula.util

import java.net.URL

/**
 * Шаблон для компонентов, которые используют именованные шрифты
 *
 * @param resourceName Путь до ресурса
 * @param weights Описание именования файлов разных весов и типов (`normal`/`italic`)
 * @param italicSuffix Подставляемый суффикс в ключ веса [weights] для создания имён файлов `italic`
 * @property resource Ссылка на файлы шрифта
 */
class BundledFont(
  resourceName: String,
  val fontName: String,
  weights: Map<String, Int>,
  italicSuffix: String = "Italic",
) {
  /**
   * Fails with a NullPointerException at construction if the resource is absent.
   */
  val resource: URL = javaClass.getResource(resourceName)!!

  data class CssOptions(val weight: Int, val style: String)

  /**
   * Each weight gives two files: fontName "Inter" and weight "Bold" to 700 give "Inter-Bold.ttf"
   * normal and "Inter-BoldItalic.ttf" italic, both 700.
   */
  val parts: Map<String, CssOptions> by lazy {
    buildMap {
      weights.forEach { (key, value) ->
        val normalFileName = "$fontName-$key.ttf"
        val italicFileName = "$fontName-$key$italicSuffix.ttf"
        put(normalFileName, CssOptions(value, "normal"))
        put(italicFileName, CssOptions(value, "italic"))
      }
    }
  }

  /**
   * Генерация списка кода объявлений `font-face` для Css
   *
   * @param customCssName кастомный `font-family`
   * @param formatted если `true`, оставляет переносы и пробелы
   * @return структура `font-face` в Css, минифицированная, если [formatted] равен `false`
   */
  fun toCssFontFaceList(customCssName: String? = null, formatted: Boolean = false): String {
    // Declarations are joined with no separator, so a formatted result has one rule ending right
    // where the next begins.
    return parts.map { (path, options) ->
      val (weight, style) = options

      // language=css
      val css = """
                @font-face {
                    font-family: '${customCssName ?: fontName}';
                    src: url('${path}');
                    font-weight: $weight;
                    font-style: $style;
                }
            """

      // Minifying turns every whitespace run into one space, including spaces inside the family
      // name.
      when {
        formatted -> css.trimIndent()
        else -> css.replace("\\s+".toRegex(), " ").trim()
      }
    }.joinToString(separator = "")
  }
}
