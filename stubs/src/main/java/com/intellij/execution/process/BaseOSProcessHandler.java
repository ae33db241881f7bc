// Stand-in for the host platform's BaseOSProcessHandler: reads a process's output on pooled threads and reports its end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.util.io.BaseDataReader;
import com.intellij.util.io.BaseOutputReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

public class BaseOSProcessHandler extends BaseProcessHandler<Process> {
  public BaseOSProcessHandler(Process process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
  }

  /** Starts reading the output, tells the listeners, then waits for the process (and its output) to end. */
  @Override
  public void startNotify() {
    if (isStartNotified()) return;
    BaseDataReader outReader = createOutputDataReader();
    BaseDataReader errReader = processHasSeparateErrorStream() ? createErrorDataReader() : null;
    super.startNotify();
    executeTask(() -> {
      int exitCode = waitForProcess();
      try {
        outReader.waitFor();
        if (errReader != null) errReader.waitFor();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      notifyProcessTerminated(exitCode);
    });
  }

  private int waitForProcess() {
    try {
      // polls with a timeout: a process may set its exit code only there
      while (!myProcess.waitFor(100, TimeUnit.MILLISECONDS)) {
        // still running
      }
      return myProcess.exitValue();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return -1;
    }
  }

  protected boolean processHasSeparateErrorStream() {
    return true;
  }

  protected BaseOutputReader.Options readerOptions() {
    return BaseOutputReader.Options.BLOCKING;
  }

  /** Runs one of the handler's background tasks (output readers, the wait for the end). */
  protected Future<?> executeTask(Runnable task) {
    return ProcessIOExecutorService.INSTANCE.submit(task);
  }

  protected Reader createProcessOutReader() {
    return new InputStreamReader(myProcess.getInputStream(), myCharset);
  }

  protected Reader createProcessErrReader() {
    return new InputStreamReader(myProcess.getErrorStream(), myCharset);
  }

  protected BaseDataReader createOutputDataReader() {
    return new SimpleOutputReader(createProcessOutReader(), ProcessOutputTypes.STDOUT, readerOptions(), "output stream of " + myPresentableName);
  }

  protected BaseDataReader createErrorDataReader() {
    return new SimpleOutputReader(createProcessErrReader(), ProcessOutputTypes.STDERR, readerOptions(), "error stream of " + myPresentableName);
  }

  /** Reports every piece of text read as output of the given type. */
  protected class SimpleOutputReader extends BaseOutputReader {
    private final Key<?> outputType;

    public SimpleOutputReader(Reader reader, Key<?> outputType, Options options, String presentableName) {
      super(reader, options);
      this.outputType = outputType;
      start(presentableName);
    }

    @Override
    protected Future<?> executeOnPooledThread(Runnable runnable) {
      return executeTask(runnable);
    }

    @Override
    protected void onTextAvailable(String text) {
      notifyTextAvailable(text, outputType);
    }
  }

  /** Reads text and hands it to a splitter that reports it line by line. */
  protected class LineReader extends BaseDataReader {
    private final Reader reader;
    private final BufferingTextSplitter splitter;
    private final char[] buffer = new char[8192];
    private boolean closed;

    public LineReader(Reader reader, BaseDataReader.SleepingPolicy policy, BufferingTextSplitter splitter, String presentableName) {
      super(policy);
      this.reader = reader;
      this.splitter = splitter;
      start(presentableName);
    }

    @Override
    protected Future<?> executeOnPooledThread(Runnable runnable) {
      return executeTask(runnable);
    }

    @Override
    protected boolean readAvailable() throws IOException {
      int n = reader.read(buffer);
      if (n < 0) {
        closed = true;
        splitter.flush();
        return false;
      }
      splitter.process(buffer, n);
      return n > 0;
    }

    @Override
    protected boolean isStreamClosed() {
      return closed;
    }

    @Override
    protected void close() throws IOException {
      reader.close();
    }
  }

  /**
   * Collects text into lines and hands each complete line (without its line break) to the consumer, with
   * true for output text; a last line without a break is handed on at the end of the stream.
   */
  public static class BufferingTextSplitter {
    private final BiConsumer<String, Boolean> consumer;
    private final StringBuilder line = new StringBuilder();
    private boolean afterCarriageReturn;

    public BufferingTextSplitter(BiConsumer<String, Boolean> consumer) {
      this.consumer = consumer;
    }

    public void process(char[] buffer, int length) {
      for (int i = 0; i < length; i++) {
        char c = buffer[i];
        if (c == '\n') {
          if (!afterCarriageReturn) emit();
          afterCarriageReturn = false;
        }
        else if (c == '\r') {
          emit();
          afterCarriageReturn = true;
        }
        else {
          afterCarriageReturn = false;
          line.append(c);
        }
      }
    }

    public void flush() {
      if (line.length() > 0) emit();
    }

    private void emit() {
      String text = line.toString();
      line.setLength(0);
      consumer.accept(text, Boolean.TRUE);
    }
  }
}
