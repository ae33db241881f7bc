/*
 * Opt-in marker required to call the Tex2SVGConverter constructor.
 */
package com.intellij.writerside.nebula.javascript

@RequiresOptIn
annotation class MathJaxInternal
