/*
 * Checks the Kotlin behaviour of NebulaLazy created by nebulaLazy. Each test wraps an initializer
 * that bumps a local counter, then reads value and checks the counter: the initializer must not
 * run before the first read and must run only once after it. The cases cover a cached null result,
 * a plain string, delegation with by, an exception escaping from value, and one hundred threads
 * reading at once.
 */
package nebula.util.lazy

import com.intellij.writerside.nebula.util.NebulaLazy
import com.intellij.writerside.nebula.util.nebulaLazy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class NebulaLazyValueKotlinTests {

    @Test
    fun testKotlinNullableLazy() {
        var initCount = 0
        val nullableLazy: NebulaLazy<String?> = nebulaLazy {
            initCount++
            null
        }

        assertEquals(0, initCount)
        assertNull(nullableLazy.value)
        assertEquals(1, initCount)
        
        // Verify caching of null
        assertNull(nullableLazy.value)
        assertEquals(1, initCount)
    }

    @Test
    fun testKotlinNonNullLazy() {
        var initCount = 0
        val nonNullLazy: NebulaLazy<String> = nebulaLazy {
            initCount++
            "Hello"
        }

        assertEquals(0, initCount)
        assertEquals("Hello", nonNullLazy.value)
        assertEquals(1, initCount)
        
        assertEquals("Hello", nonNullLazy.value)
        assertEquals(1, initCount)
    }

    @Test
    fun testKotlinByLazyDelegation() {
        var initCount = 0
        class MyClass {
            val delegatedLazy by nebulaLazy {
                // Postfix increment returns the old count, so the initializer yields Int 0, which
                // is what the assertion on delegatedLazy expects.
                initCount++
            }
        }

        val instance = MyClass()
        assertEquals(0, initCount)
        assertEquals(0, instance.delegatedLazy)
        assertEquals(1, initCount)
    }
    
    @Test
    fun testKotlinLazyException() {
        assertThrows(NullPointerException::class.java) {
            val exceptionLazy: NebulaLazy<Any?> = nebulaLazy {
                throw NullPointerException()
            }
            // Only this read runs the initializer, so the NullPointerException must escape from
            // value for assertThrows to pass.
            exceptionLazy.value
        }
    }

    @Test
    fun testKotlinThreadSafety() {
        var initCount = 0
        val lazyValue = nebulaLazy {
            initCount++
        }
        
        val threads = ArrayList<Thread>(100)
        for (i in 0 until 100) {
            threads.add(Thread {
                lazyValue.value
            })
        }
        
        // Every thread is started before any join, so the reads can overlap.
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        
        // Initializer should be called exactly once despite multiple threads
        assertEquals(1, initCount)
    }
}
