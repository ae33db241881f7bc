/*
 * Declares three @font-face rules for one font family at weights 300, 400 and 600. Each rule lists
 * a woff2 source before a woff fallback, so a renderer that reads woff2 takes the first entry.
 * Under CSS font matching, a requested weight outside these three resolves to the closest declared
 * face.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object JBFontCss : PdfCss() {
    override val name = "jb-font"
    /**
     * Unlike the class-based rules, this value never interpolates name, so the name only
     * identifies the stylesheet.
     */
    @Language("CSS") override val value = """
        @font-face {
            font-family: JetBrains Sans;
            src: url(https://resources.jetbrains.com/storage/jetbrains-sans/JetBrainsSans-Light.woff2) format("woff2"), url(https://resources.jetbrains.com/storage/jetbrains-sans/JetBrainsSans-Light.woff) format("woff");
            font-weight: 300;
            font-style: normal;
        }

        @font-face {
            font-family: JetBrains Sans;
            src: url(https://resources.jetbrains.com/storage/jetbrains-sans/JetBrainsSans-Regular.woff2) format("woff2"), url(https://resources.jetbrains.com/storage/jetbrains-sans/JetBrainsSans-Regular.woff) format("woff");
            font-weight: 400;
            font-style: normal;
        }

        @font-face {
            font-family: JetBrains Sans;
            src: url(https://resources.jetbrains.com/storage/jetbrains-sans/JetBrainsSans-SemiBold.woff2) format("woff2"), url(https://resources.jetbrains.com/storage/jetbrains-sans/JetBrainsSans-SemiBold.woff) format("woff");
            font-weight: 600;
            font-style: normal;
        }
        """

}
