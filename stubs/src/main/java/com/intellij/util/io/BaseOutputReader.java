// Stand-in for the host platform's BaseOutputReader: reads a process's text output and hands it on in pieces.
package com.intellij.util.io;

import java.io.IOException;
import java.io.Reader;

public abstract class BaseOutputReader extends BaseDataReader {
  protected final Reader myReader;
  private final char[] buffer = new char[8192];
  private boolean closed;

  public BaseOutputReader(Reader reader, Options options) {
    super(options.policy());
    myReader = reader;
  }

  @Override
  protected boolean readAvailable() throws IOException {
    int n = myReader.read(buffer);
    if (n < 0) {
      closed = true;
      return false;
    }
    if (n > 0) onTextAvailable(new String(buffer, 0, n));
    return n > 0;
  }

  @Override
  protected boolean isStreamClosed() {
    return closed;
  }

  @Override
  protected void close() throws IOException {
    myReader.close();
  }

  protected abstract void onTextAvailable(String text);

  /** How a reader waits for output. */
  public static class Options {
    /** The reader blocks in the read until output comes or the stream ends. */
    public static final Options BLOCKING = new Options(BaseDataReader.SleepingPolicy.BLOCKING);
    public static final Options NON_BLOCKING = new Options(BaseDataReader.SleepingPolicy.SIMPLE);

    private final BaseDataReader.SleepingPolicy policy;

    public Options(BaseDataReader.SleepingPolicy policy) {
      this.policy = policy;
    }

    public BaseDataReader.SleepingPolicy policy() {
      return policy;
    }
  }
}
