package com.intellij.writerside.nebula.apidoc.gen.markup

import com.intellij.writerside.nebula.apidoc.ApiDocType

/**
 * Markup for an `<api-schema>` tag: a chapter titled with the type's name, holding its description
 * and the param group of the type's layout registered in [context].
 */
class ApiDocSchemaGenerator(val context: GenContext) {

    fun generateApiDocMarkup(dataType: ApiDocType, generationOptions: GenerationOptions): String {
        val paramTag = context.createGenSchemaTypeObject(dataType, generationOptions)
        return generateApiSchemaTagMarkups(dataType, paramTag)
    }
}
