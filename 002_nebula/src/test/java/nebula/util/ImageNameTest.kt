/*
 * Unit tests for ImageName parsing and its variant builders. ImageName.of splits a path string
 * into folder, base name and extension; dark, retina, animated and zoomed each return a new value
 * whose toString rebuilds the path with a suffix added. The three cases repeat the same checks for
 * a bare file name, a relative path and an absolute Windows-style path.
 */
package nebula.util

import org.junit.Assert.assertEquals
import org.junit.Test

class ImageNameTest {
    @Test
    fun testSimpleName() {
        // A bare name has no folder, so folder is the empty string and toString is just name,
        // suffix and extension.
        ImageName.of("dog.png").let { imageName ->
            assertEquals("png", imageName.extension)
            assertEquals("dog", imageName.name)
            // _dark and @2x are attached straight onto the name, while .animated and .zoomed are
            // added as dot-separated parts.
            assertEquals("dog_dark.png", imageName.dark().toString())
            assertEquals("dog@2x.png", imageName.retina().toString())
            // animated switches the extension to gif, so dog.png becomes dog.animated.gif, while
            // the other variants keep png.
            assertEquals("dog.animated.gif", imageName.animated().toString())
            assertEquals("dog.zoomed.png", imageName.zoomed().toString())
            // The suffix is not part of name: every variant still reports the plain base name.
            assertEquals("dog", imageName.dark().name)
            assertEquals("dog", imageName.retina().name)
            assertEquals("dog", imageName.animated().name)
            assertEquals("dog", imageName.zoomed().name)
            assertEquals("", imageName.folder)
            assertEquals("", imageName.dark().folder)
            assertEquals("", imageName.retina().folder)
            assertEquals("", imageName.animated().folder)
            assertEquals("", imageName.zoomed().folder)

        }
    }

    @Test
    fun testProjectRelativePath() {
        ImageName.of("full/path/to/cat.svg").let { imageName ->
            assertEquals("svg", imageName.extension)
            assertEquals("cat", imageName.name)
            assertEquals("full/path/to/cat_dark.svg", imageName.dark().toString())
            assertEquals("full/path/to/cat@2x.svg", imageName.retina().toString())
            assertEquals("full/path/to/cat.animated.gif", imageName.animated().toString())
            assertEquals("full/path/to/cat.zoomed.svg", imageName.zoomed().toString())
            assertEquals("cat", imageName.dark().name)
            assertEquals("cat", imageName.retina().name)
            assertEquals("cat", imageName.animated().name)
            assertEquals("cat", imageName.zoomed().name)
            // folder holds the part before cat.svg, without the trailing slash, and each variant
            // carries it over unchanged.
            assertEquals("full/path/to", imageName.folder)
            assertEquals("full/path/to", imageName.dark().folder)
            assertEquals("full/path/to", imageName.retina().folder)
            assertEquals("full/path/to", imageName.animated().folder)
            assertEquals("full/path/to", imageName.zoomed().folder)

        }
    }

    @Test
    fun testAbsolutePath() {
        // A drive letter with forward slashes is handled like any other folder prefix, and for
        // animated the gif extension stays gif.
        ImageName.of("E:/absolute-windows/path/to/donkey.gif").let { imageName ->
            assertEquals("gif", imageName.extension)
            assertEquals("donkey", imageName.name)
            assertEquals("E:/absolute-windows/path/to/donkey_dark.gif", imageName.dark().toString())
            assertEquals("E:/absolute-windows/path/to/donkey@2x.gif", imageName.retina().toString())
            assertEquals("E:/absolute-windows/path/to/donkey.animated.gif", imageName.animated().toString())
            assertEquals("E:/absolute-windows/path/to/donkey.zoomed.gif", imageName.zoomed().toString())
            assertEquals("donkey", imageName.dark().name)
            assertEquals("donkey", imageName.retina().name)
            assertEquals("donkey", imageName.animated().name)
            assertEquals("donkey", imageName.zoomed().name)
            assertEquals("E:/absolute-windows/path/to", imageName.folder)
            assertEquals("E:/absolute-windows/path/to", imageName.dark().folder)
            assertEquals("E:/absolute-windows/path/to", imageName.retina().folder)
            assertEquals("E:/absolute-windows/path/to", imageName.animated().folder)
            assertEquals("E:/absolute-windows/path/to", imageName.zoomed().folder)

        }
    }
}
