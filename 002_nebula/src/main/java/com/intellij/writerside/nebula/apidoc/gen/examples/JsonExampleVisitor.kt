/*
 * Builds a JSON example string for an API doc type tree by visiting each type and writing values
 * through an ExampleJsonWriter. process is the entry point: an explicit example wins, otherwise
 * the writer may wrap the root and visiting starts at depth 0. Each visit method first tries the
 * type's own example and falls back to a generated placeholder. Depth grows by one per accept, and
 * depthSafeAccept writes "..." once isDepthOk fails. allOf combinations go through handlers tried
 * in a fixed order, each returning true once it has taken the case; flushAndGet reads the result
 * after process.
 */
package com.intellij.writerside.nebula.apidoc.gen.examples

import com.intellij.writerside.nebula.apidoc.ApiDocArrayType
import com.intellij.writerside.nebula.apidoc.ApiDocCombinationType
import com.intellij.writerside.nebula.apidoc.ApiDocCombinationType.CombinationType.ALL_OF
import com.intellij.writerside.nebula.apidoc.ApiDocCombinationType.CombinationType.ANY_OF
import com.intellij.writerside.nebula.apidoc.ApiDocCombinationType.CombinationType.ONE_OF
import com.intellij.writerside.nebula.apidoc.ApiDocEnumType
import com.intellij.writerside.nebula.apidoc.ApiDocField
import com.intellij.writerside.nebula.apidoc.ApiDocMissingType
import com.intellij.writerside.nebula.apidoc.ApiDocObjectType
import com.intellij.writerside.nebula.apidoc.ApiDocPrimitiveType
import com.intellij.writerside.nebula.apidoc.ApiDocPrimitiveType.Primitive.BOOLEAN
import com.intellij.writerside.nebula.apidoc.ApiDocPrimitiveType.Primitive.NULL
import com.intellij.writerside.nebula.apidoc.ApiDocPrimitiveType.Primitive.NUMBER
import com.intellij.writerside.nebula.apidoc.ApiDocPrimitiveType.Primitive.STRING
import com.intellij.writerside.nebula.apidoc.ApiDocType
import com.intellij.writerside.nebula.apidoc.ApiDocTypeVisitor
import java.io.StringWriter

internal class JsonExampleVisitor(indent: Int) : ApiDocTypeVisitor<Unit> {

    /**
     * The writer holds all output state, so one visitor instance builds one example.
     */
    private val json = ExampleJsonWriter(StringWriter(), indent)

    fun flushAndGet(): String {
        return json.flushAndGet()
    }

    fun process(type: ApiDocType, example: Any?) {
        // A written example ends the call; the type tree is then not visited at all.
        if (json.writeExample(example)) {
            return
        }

        // The writer decides from the type whether to wrap the body; the body runs the
        // depth-checked visit.
        json.wrapIfNeeded(type, 0) {
            depthSafeAccept(type, 0)
        }
    }

    /**
     * Bounds how deep nested types expand: past the limit a literal "..." stands in for the whole
     * subtree.
     */
    private fun depthSafeAccept(type: ApiDocType, depth: Int) {
        if (depth.isDepthOk()) {
            type.accept(this@JsonExampleVisitor, depth + 1)
        } else {
            json.jsonValue("...")
        }
    }

    /**
     * Unlike depthSafeAccept, this does no limit check, though the depth still grows by one; the
     * combination handlers use it.
     */
    private fun accept(type: ApiDocType, depth: Int) {
        type.accept(this@JsonExampleVisitor, depth + 1)
    }

    override fun visit(field: ApiDocField, depth: Int) {
        // The name is written before the value so the pair lands in the enclosing object.
        json.name(field.name)
        json.wrapIfNeeded(field.type, depth) {
            depthSafeAccept(field.type, depth)
        }
    }


    override fun visit(prim: ApiDocPrimitiveType, depth: Int) {
        // The primitive kind is passed along with the example, unlike the other writeExample
        // calls.
        if (json.writeExample(prim.example, prim.primitive)) {
            return
        }

        // Covers all four imported primitive kinds; the placeholder comes from the type's name and
        // format.
        when (prim.primitive) {
            NULL -> json.nullValue()

            BOOLEAN -> json.writeBoolean(prim.name)
            STRING -> json.writeString(prim.name, prim.format)
            NUMBER -> json.writeNumber(prim.name, prim.format)
        }

    }

    override fun visit(array: ApiDocArrayType, depth: Int) {


        if (json.writeExample(array.example)) {
            return
        }

        json.wrapIfNeeded(array.itemsType, depth) {
             array.itemsType?.let {
                 // An array with no items type still gets a "..." element inside the wrapper.
                 depthSafeAccept(it, depth)
             } ?: json.jsonValue("...")
        }
    }

    override fun visit(struct: ApiDocObjectType, depth: Int) {
        if (json.writeExample(struct.example)) {
            return
        }

        // Declared fields plus the object's additional fields, each visited with the object's
        // depth unchanged.
        struct.fields.addAdditionalFields(struct).forEach {
            it.accept(this, depth)
        }

    }

    override fun visit(missing: ApiDocMissingType, depth: Int) {
        json.jsonValue("...")
    }

    override fun visit(apiDocEnumType: ApiDocEnumType, depth: Int) {
        if (json.writeExample(apiDocEnumType.example)) {
            return
        }

        // Uses the first option, quoted: options ["a", "b"] give "\"a\""; first() throws if
        // options is empty.
        json.jsonValue("\"" + apiDocEnumType.options.first() + "\"")
    }

    override fun visit(apiDocCombinationType: ApiDocCombinationType, depth: Int) {
        if (json.writeExample(apiDocCombinationType.example)) {
            return
        }


        when (apiDocCombinationType.combinationType) {
            ONE_OF, ANY_OF -> {
                // Only the first variant is shown; with no variants nothing is written.
                apiDocCombinationType.firstVariantOrNull?.also { accept(it, depth) }
            }

            ALL_OF -> handleAllOf(apiDocCombinationType, depth)
            else -> json.jsonValue("...")
        }
    }

    /**
     * Order matters: primitives and enums, then nested combinations, then arrays, then a merge of
     * plain objects. Example: allOf of objects {id, name} and {id, age} yields one synthetic
     * object id, name, age, keeping the first "id".
     */
    private fun handleAllOf(combination: ApiDocCombinationType, depth: Int) {
        if (handlePrimitiveAllOf(combination, depth)) return
        if (handleCombinationAllOf(combination, depth)) return
        if (handleArrayAllOf(combination, depth)) return

        val objects = combination.variants.filterIsInstance<ApiDocObjectType>()
        if (objects.isNotEmpty()) {
            (objects.flatMap { it.fields }.distinctBy { it.name }).syntheticApiObject()?.let {
                accept(it, depth)
                return
            }
        }

        json.value("...")
    }

    private fun handlePrimitiveAllOf(combination: ApiDocCombinationType, depth: Int): Boolean {
        // All-primitive allOf shows just its first variant.
        if (combination.isOnlyPrimitive()) {
            combination.variants.firstOrNull()?.let { accept(it, depth) }
            return true
        }

        // Any enum variant takes priority over every other variant kind.
        if (combination.variants.any { it is ApiDocEnumType }) {
            combination.variants.filterIsInstance<ApiDocEnumType>().firstOrNull()?.let {
                accept(it, depth)
            }
            return true
        }

        return false
    }

    private fun handleCombinationAllOf(combination: ApiDocCombinationType, depth: Int): Boolean {
        // Plain object variants and the variants of nested allOf are collected; the first nested
        // oneOf is written before them, else the first anyOf, else only the collected types.
        if (combination.variants.any { it is ApiDocCombinationType }) {
            val objects = mutableListOf<ApiDocType>()

            objects.addAll(combination.variants.filterIsInstance<ApiDocObjectType>())
            val combinationGroup =
                combination.variants.filterIsInstance<ApiDocCombinationType>().groupBy { it.combinationType }

            // Nested allOf is flattened one level into the list written last.
            combinationGroup[ALL_OF]?.also { objects.addAll(it.flatMap { it.variants }) }
            combinationGroup[ONE_OF]?.also {
                it.firstOrNull()?.also {
                    accept(it, depth)
                    acceptAllOf(objects, depth)
                    // Returning here skips the anyOf group, so a oneOf group shadows it.
                    return true
                }
            }

            combinationGroup[ANY_OF]?.also {
                it.firstOrNull()?.also {
                    accept(it, depth)
                    acceptAllOf(objects, depth)
                    return true
                }
            }

            acceptAllOf(objects, depth)
            // Returns true even when the list is empty and nothing was written.
            return true
        }

        return false
    }

    private fun handleArrayAllOf(combination: ApiDocCombinationType, depth: Int): Boolean {
        if (combination.hasArray) {
            // Works on the item types of the array variants; arrays without items type are
            // dropped.
            val arrayItems = combination.variants.filterIsInstance<ApiDocArrayType>().mapNotNull { it.itemsType }

            val arrayCombinationItemsGroup = arrayItems.filterIsInstance<ApiDocCombinationType>().groupBy { it.combinationType }

            arrayCombinationItemsGroup[ALL_OF]?.also {
                // toSet removes duplicate items before they are merged into one synthetic allOf.
                it.toSet().syntheticApiCombination(ALL_OF)?.let {
                    accept(it, depth)
                    return true
                }
            }

            arrayCombinationItemsGroup[ONE_OF]?.also {
                it.firstOrNull()?.also {
                    accept(it, depth)
                    return true
                }
            }

            arrayCombinationItemsGroup[ANY_OF]?.also {
                it.firstOrNull()?.also {
                    accept(it, depth)
                    return true
                }
            }

            val objects = arrayItems.filterIsInstance<ApiDocObjectType>()

            if (objects.isNotEmpty()) {
                (objects.flatMap { it.fields }.distinctBy { it.name }).syntheticApiObject()?.let {
                    accept(it, depth)
                    return true
                }
            }

            // After combinations and objects, a primitive item is preferred over any other kind.
            arrayItems.firstOrNull { it is ApiDocPrimitiveType }?.also {
                accept(it, depth)
                return true
            }

            arrayItems.firstOrNull()?.also {
                accept(it, depth)
                return true
            }


            // Reached only when no array variant has an items type, letting handleAllOf try
            // merging objects.
            return false
        }

        return false
    }

    private fun acceptAllOf(types: List<ApiDocType>, depth: Int) {
        // Each type is visited in list order with no depth limit check.
        types.forEach { accept(it, depth) }
    }
}
