/*
 * Checks the lazy value holders. The non-null variant must throw NullPointerException when its
 * supplier returns null. Both variants must run the supplier only on the first getValue call and
 * then serve the cached result, even when that result is null.
 */
package nebula.util.lazy;

import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class NebulaLazyValueJavaTests {
  @Test
  public void testNullSupplierThrowsNPE() {
    assertThrows(
        NullPointerException.class,
        () -> new NonNullNebulaLazy<@NotNull Object>(() -> null).getValue()
    );
  }

  @Test
  public void testJavaNullableLazy() {
    // A one-element array lets the lambda count its own calls, because captured locals must be
    // effectively final.
    int[] counter = {0};
    NullableNebulaLazy<String> lazy = new NullableNebulaLazy<>(() -> {
      counter[0]++;
      return null;
    });
    // A count still at 0 shows that construction alone does not run the supplier.
    assertEquals(0, counter[0]);
    // The first read runs the supplier once, which moves the count from 0 to 1.
    assertNull(lazy.getValue());
    assertEquals(1, counter[0]);
    // Second call should use cached value (not re-initialize)
    assertNull(lazy.getValue());
    assertEquals(1, counter[0]);
  }

  @Test
  public void testJavaNonNullLazy() {
    int[] counter = {0};
    NonNullNebulaLazy<@NotNull String> lazy = new NonNullNebulaLazy<>(() -> {
      counter[0]++;
      return "Hello";
    });
    assertEquals(0, counter[0]);
    assertEquals("Hello", lazy.getValue());
    assertEquals(1, counter[0]);
    // Second call should use cached value
    assertEquals("Hello", lazy.getValue());
    assertEquals(1, counter[0]);
  }
}
