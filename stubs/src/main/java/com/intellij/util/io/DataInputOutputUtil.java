// Stand-in for the host platform's DataInputOutputUtil: writes and reads length-prefixed sequences.
package com.intellij.util.io;

import com.intellij.util.ThrowableConsumer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DataInputOutputUtil {
  private DataInputOutputUtil() {
  }

  @FunctionalInterface
  public interface ThrowableReader<T> {
    T compute() throws IOException;
  }

  public static <T> void writeSeq(DataOutput out, Collection<? extends T> collection, ThrowableConsumer<T, IOException> writeElement)
    throws IOException {
    out.writeInt(collection.size());
    for (T t : collection) writeElement.consume(t);
  }

  public static <T> List<T> readSeq(DataInput in, ThrowableReader<? extends T> readElement) throws IOException {
    int size = in.readInt();
    List<T> result = new ArrayList<>(size);
    for (int i = 0; i < size; i++) result.add(readElement.compute());
    return result;
  }

  /**
   * Sizes in writeSeq and values here always take four bytes, while the platform's
   * DataInputOutputUtil writes variable-length ints, so the two formats differ.
   */
  public static void writeINT(DataOutput out, int value) throws IOException {
    out.writeInt(value);
  }

  public static int readINT(DataInput in) throws IOException {
    return in.readInt();
  }
}
