/*
 * Returns new instances of the two standalone-IDE playground generators, with sample docs first
 * and API reference second.
 */
package com.intellij.writerside.newproject

fun createPlaygroundGenerators(): Array<WritersideProjectGeneratorBase> {
  return arrayOf(
    PlaygroundSampleDocsGenerator(),
    PlaygroundApiReferenceGenerator()
  )
}
