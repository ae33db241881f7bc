// Stand-in for the host platform's CapturingProcessHandler: runs a command line to its end and keeps what it printed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.nio.charset.Charset;

public class CapturingProcessHandler extends BaseOSProcessHandler {
  private final ProcessOutput output = new ProcessOutput();

  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    this(commandLine.createProcess(), commandLine.getCharset(), commandLine.getCommandLineString());
  }

  public CapturingProcessHandler(Process process, Charset charset, String commandLine) {
    super(process, commandLine, charset);
    addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDERR) output.appendStderr(event.getText());
        else if (outputType == ProcessOutputTypes.STDOUT) output.appendStdout(event.getText());
      }
    });
  }

  /** Starts the process if needed, waits for its end and gives what it printed with its exit code. */
  public ProcessOutput runProcess() {
    startNotify();
    waitFor();
    Integer exitCode = getExitCode();
    if (exitCode != null) output.setExitCode(exitCode);
    return output;
  }

  /** As {@link #runProcess()}, but gives up (and destroys the process) after the timeout. */
  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    startNotify();
    if (!waitFor(timeoutInMilliseconds)) {
      output.setTimeout();
      destroyProcess();
      return output;
    }
    Integer exitCode = getExitCode();
    if (exitCode != null) output.setExitCode(exitCode);
    return output;
  }
}
