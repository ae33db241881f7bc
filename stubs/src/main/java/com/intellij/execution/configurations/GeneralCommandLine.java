// Stand-in for the host platform's GeneralCommandLine: a program, its arguments and environment, started as a real process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
  private String exePath;
  private final List<String> parameters = new ArrayList<>();
  private final Map<String, String> environment = new LinkedHashMap<>();
  private File workDirectory;
  /**
   * The charset starts as UTF-8 here, whereas the platform's command line starts from the system's
   * default charset.
   */
  private Charset charset = StandardCharsets.UTF_8;
  private boolean redirectErrorStream;

  public GeneralCommandLine() {
  }

  public GeneralCommandLine(String... command) {
    this(Arrays.asList(command));
  }

  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      exePath = command.get(0);
      parameters.addAll(command.subList(1, command.size()));
    }
  }

  public GeneralCommandLine withExePath(String exePath) {
    this.exePath = exePath;
    return this;
  }

  public String getExePath() {
    return exePath;
  }

  public void setExePath(String exePath) {
    this.exePath = exePath;
  }

  public GeneralCommandLine withParameters(String... parameters) {
    return withParameters(Arrays.asList(parameters));
  }

  public GeneralCommandLine withParameters(List<String> parameters) {
    this.parameters.addAll(parameters);
    return this;
  }

  public void addParameter(String parameter) {
    parameters.add(parameter);
  }

  public void addParameters(String... parameters) {
    this.parameters.addAll(Arrays.asList(parameters));
  }

  public void addParameters(List<String> parameters) {
    this.parameters.addAll(parameters);
  }

  public List<String> getParameters() {
    return parameters;
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    workDirectory = path == null ? null : new File(path);
    return this;
  }

  public GeneralCommandLine withWorkDirectory(File directory) {
    workDirectory = directory;
    return this;
  }

  public GeneralCommandLine withWorkingDirectory(Path directory) {
    workDirectory = directory == null ? null : directory.toFile();
    return this;
  }

  public File getWorkDirectory() {
    return workDirectory;
  }

  public GeneralCommandLine withEnvironment(Map<String, String> environment) {
    if (environment != null) this.environment.putAll(environment);
    return this;
  }

  public GeneralCommandLine withEnvironment(String key, String value) {
    environment.put(key, value);
    return this;
  }

  public Map<String, String> getEnvironment() {
    return environment;
  }

  public GeneralCommandLine withCharset(Charset charset) {
    this.charset = charset;
    return this;
  }

  public Charset getCharset() {
    return charset;
  }

  public GeneralCommandLine withRedirectErrorStream(boolean redirect) {
    redirectErrorStream = redirect;
    return this;
  }

  /** The program and its arguments. */
  public List<String> getCommandLineList() {
    List<String> command = new ArrayList<>();
    command.add(exePath);
    command.addAll(parameters);
    return command;
  }

  public String getCommandLineString() {
    StringBuilder result = new StringBuilder();
    for (String part : getCommandLineList()) {
      if (result.length() > 0) result.append(' ');
      result.append(part.isEmpty() || part.contains(" ") || part.contains("\"") ? '"' + part.replace("\"", "\\\"") + '"' : part);
    }
    return result.toString();
  }

  /** Starts the process; a program that cannot be started gives an ExecutionException. */
  public Process createProcess() throws ExecutionException {
    if (exePath == null || exePath.isEmpty()) throw new ExecutionException("Executable is not specified");
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList());
    builder.environment().putAll(environment);
    if (workDirectory != null) {
      if (!workDirectory.isDirectory()) throw new ExecutionException("Cannot start process, the working directory '" + workDirectory + "' does not exist");
      builder.directory(workDirectory);
    }
    builder.redirectErrorStream(redirectErrorStream);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
