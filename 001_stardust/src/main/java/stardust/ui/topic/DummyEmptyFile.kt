/*
 * A VirtualFile with no file system or content, whose name also serves as its path; reads yield
 * zero bytes and writes are discarded.
 */
package stardust.ui.topic

import com.intellij.openapi.vfs.VirtualFile
import java.io.InputStream
import java.io.OutputStream

internal class DummyEmptyFile(private val name: String) : VirtualFile() {

    override fun getName(): String = name

    override fun getPath(): String = name

    /**
     * Any caller that asks this file for its file system gets an exception, so it must not reach
     * code that resolves files that way.
     */
    override fun getFileSystem(): Nothing = throw UnsupportedOperationException()

    override fun isWritable() = false

    override fun isDirectory() = false

    override fun isValid() = false

    override fun getParent() = null

    override fun getChildren(): Array<VirtualFile> = emptyArray()

    override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream = OutputStream.nullOutputStream()

    override fun contentsToByteArray() = ByteArray(0)

    /**
     * A fixed timestamp, so the value never changes between calls.
     */
    override fun getTimeStamp() = 12345L

    override fun getLength() = 0L

    override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) = Unit

    override fun getInputStream() = InputStream.nullInputStream()
}
