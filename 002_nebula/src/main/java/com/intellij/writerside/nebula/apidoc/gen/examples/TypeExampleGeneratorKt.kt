/*
 * Builds the list of samples for an HTTP body. Each <sample> sub-tag of the XML tag becomes a
 * sample that returns that sub-tag's text unchanged. Synthetic samples are generated from the
 * bodies only when no user sample exists and generation is requested.
 */
@file:JvmName("TypeExampleGeneratorKt")

package com.intellij.writerside.nebula.apidoc.gen.examples

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.HttpBody
import nebula.util.fastReadActionIfNeeded

fun XmlTag?.collectUserSamplesOrGenerate(
    bodies: List<HttpBody>,
    generateSamplesType: Boolean
): List<SampleMarkupsGenerator> =
    collectUserProvidedSamples(this)
        .addSyntheticSamplesIfNeeded(bodies, generateSamplesType)

private fun collectUserProvidedSamples(tag: XmlTag?): MutableList<SampleMarkupsGenerator> {
    if (tag == null) return mutableListOf()
    // The sub-tags are found inside fastReadActionIfNeeded, and the result is copied to a mutable
    // list.
    return fastReadActionIfNeeded {
        tag.findSubTags("sample").map { subTag ->
            object : SampleMarkupsGenerator {
                override fun generateSampleMarkups() = subTag.text
            }
        }
    }.toMutableList()
}

private fun List<SampleMarkupsGenerator>?.addSyntheticSamplesIfNeeded(
    bodies: List<HttpBody>,
    generateSamplesType: Boolean
): List<SampleMarkupsGenerator> {
    if (this == null) return mutableListOf()
    return when {
        this.isEmpty() && generateSamplesType -> this + generateSyntheticSamples(bodies)
        else -> this
    }
}

/**
 * Generate samples for specified bodies
 */
private fun generateSyntheticSamples(bodies: List<HttpBody>): List<FormattedExample> =
    bodies.mapNotNull {
        // Bodies whose content type has no generator are dropped, and only JSON has one, so the
        // result may be empty.
        TypeExampleGenerator.generatorForContentType(it.contentType)?.generate(it.type, it.example)
    }
