/*
 * Supplies the spellchecker with one bundled dictionary, read from classpath path
 * /dictionary/writerside.dic.
 */
package stardust.util

import com.intellij.spellchecker.BundledDictionaryProvider

class WritersideDictionaryProvider : BundledDictionaryProvider {
    override fun getBundledDictionaries(): Array<String> {
        return arrayOf("/dictionary/writerside.dic")
    }
}
