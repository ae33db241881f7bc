/*
 * Serves the IDE's built-in web server requests for instant preview pages and for module images.
 * isAccessible claims a request when its URI parses as a preview URL or starts with an image web
 * path of some module, rewriting the token in the URI before the base class check. process then
 * either compiles HTML/JSON through the chosen solution's preview builder asynchronously, or reads
 * image bytes from disk and answers at once. Solutions are looked up in application user data on
 * every request, and unresolved images are answered with a bundled fallback picture, so a 404 is
 * sent only when no bytes at all are available.
 */
package stardust.project.compiler.preview;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.LazyInitializer;
import com.intellij.util.containers.ContainerUtil;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nebula.core.content.article.tags.ImageSource;
import nebula.core.util.PreviewUrl;
import nebula.project.webapp.DisposableValue;
import nebula.util.NebulaProgressIndicator;
import nebula.util.ReadActionsKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.builtInWebServer.BuiltInWebServerKt;
import org.jetbrains.ide.HttpRequestHandler;
import org.jetbrains.io.Responses;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.descriptor.Ihp;
import stardust.project.dom.config.descriptor.base.BaseSource;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.ui.instantPreview.OpenInBrowserAction;
import stardust.util.Utils;
import stardust.util.Writerside;

/**
 * Handle requests for moduleAssets in the preview (solution) URLs shown to the user in the IDE
 */
public class PreviewAssetsUrlHandler extends HttpRequestHandler {
  public static final String SERVER_TOKEN_NAME = "_ijt";
  public static final String SERVER_TOKEN = String.format("%s=", SERVER_TOKEN_NAME);
  /**
   * Matches "_ijt=" and everything after it up to the next double quote, so inside an HTML
   * attribute the match ends at the attribute's closing quote.
   */
  private static final Pattern IJT = Pattern.compile("_ijt=[^\"]+");
  private static final Logger LOG = Logger.getInstance(PreviewAssetsUrlHandler.class);

  /**
   * Requests that match neither kind return false without consulting the base class; for matching
   * ones a null result from the token update denies access outright. The image check computes web
   * paths for every module of every solution on each call.
   */
  @Override
  public boolean isAccessible(@NotNull HttpRequest httpRequest) {
    final boolean ourRequest = isPreviewHtmlRequest(httpRequest) || isSolutionImageRequest(httpRequest);
    if (ourRequest) {
      String uri = OpenInBrowserAction.urlWithUpdatedToken(httpRequest.uri());
      if (uri == null) return false;
      httpRequest.setUri(uri);
    }
    return ourRequest && super.isAccessible(httpRequest);
  }

  /**
   * The preview branch returns whatever processPreviewRequest decides; the image branch returns
   * true whether or not a module actually sent a response.
   */
  @Override
  public boolean process(@NotNull QueryStringDecoder decoder, @NotNull FullHttpRequest request, @NotNull ChannelHandlerContext context) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("process request: @" + Integer.toHexString(System.identityHashCode(request)) + ", uri: " + request.uri());
    }

    // Uses the decoded path without the query string, while isAccessible tested the full URI.
    PreviewUrl previewUrl = PreviewUrl.fromUri(decoder.path());
    if (previewUrl != null) {
      // extract the solution name from the file URL and find the corresponding solution(s)
      return processPreviewRequest(previewUrl, request, context);
    } else {
      // try each module serving images until one of them handles the request
      final List<HelpModule> helpModules = findImageServingModules(request);
      // Modules are tried in solution iteration order; a module whose send throws reports false,
      // so the next matching module gets a chance.
      for (HelpModule module : helpModules) {
        final boolean processed = tryProcessImagesRequest(decoder, request, context, module);
        if (processed) break;
      }
    }
    return true;
  }

  /**
   * The first non-blank web path that prefixes the path selects the file name, e.g. web path
   * "/img" and path "/img/a.png" give "a.png". The match has no separator check, so "/imgs/x.png"
   * also matches "/img" and yields "s/x.png".
   */
  private boolean tryProcessImagesRequest(@NotNull QueryStringDecoder decoder,
                                   @NotNull FullHttpRequest request,
                                   @NotNull ChannelHandlerContext context,
                                   @NotNull HelpModule module)
  {
    String path = decoder.path();
    // Reading the module descriptor goes through the same read-action wrapper used for image
    // lookups below.
    final List<String> allWebPaths = ReadActionsKt.nonEdtReadActionIfNeeded(
      () -> findWebPaths(module)
    );
    if (allWebPaths == null) return false;

    final String webPath = ContainerUtil.find(allWebPaths,
      wp -> !StringUtil.isEmptyOrSpaces(wp) && path.startsWith(wp));
    if (webPath == null) return false;

    final String fileName = StringUtil.trimStart(path.substring(webPath.length()), "/");
    // A missing image yields the fallback picture, so bytes are null only when that fallback
    // itself fails to load, which becomes a 404.
    final byte @Nullable [] bytes = getImageBytes(module.getSolution(), module, fileName);
    try {
      sendResponse(request, context, fileName, bytes);
    } catch (Exception e) {
      logError("processImageRequest: cannot deliver image: " + fileName + ", module: " + module, e);
      return false;
    }
    return true;
  }

  /**
   * The solution is picked by name, falling back to the first one in map iteration order when the
   * name is unknown. It returns true as soon as the future is wired; the response is sent later on
   * completion, and a failure there is only logged, with no response sent.
   */
  private boolean processPreviewRequest(@NotNull PreviewUrl previewUrl, @NotNull FullHttpRequest request,
                                        @NotNull ChannelHandlerContext context)
  {
    // extract the solution name from the file URL and find the corresponding solution(s)
    Map<String, HelpSolution> solutions = findAvailableSolutions();
    if (solutions == null || solutions.isEmpty()) return false;

    final String solutionKey = previewUrl.getSolutionName();
    // The map is known to be non-empty here, so next() cannot throw even though the default is
    // evaluated eagerly.
    final HelpSolution solution = solutions.getOrDefault(solutionKey, solutions.values().iterator().next());
    if (solution == null) return false;

    CompletableFuture<DisposableValue<byte @Nullable []>> promise = computeResponseBytes(solution, previewUrl);
    promise.thenAccept(disposableBytes -> {
      byte[] bytes = disposableBytes.getData();
      // The wrapper is disposed right after its data is taken, before sending.
      Disposer.dispose(disposableBytes);
      sendResponse(request, context, previewUrl.getFileName(), bytes);
    }).exceptionally(e -> {
      logError("processPreviewRequest: cannot deliver payload: " + previewUrl, e);
      return null;
    });
    return true;
  }

  /**
   * Null bytes give 404; otherwise a 200 HTTP/1.1 response whose content type comes from the file
   * name's extension, with the array wrapped rather than copied.
   */
  private static void sendResponse(@NotNull FullHttpRequest request, @NotNull ChannelHandlerContext context,
                                   @NotNull String fileName, byte @Nullable [] bytes) {
    if (bytes == null) {
      // no content available for the requested file
      Responses.send(HttpResponseStatus.NOT_FOUND, context.channel(), request);
    } else {
      DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(bytes));
      response.headers().set(HttpHeaderNames.CONTENT_TYPE, Utils.MIME_MAPPER.getContentType(fileName));
      Responses.send(response, context.channel(), request);
    }
  }

  /**
   * "index.html" or "data.json" go through the compiler and have their tokens refreshed; anything
   * else, e.g. "a.png", is read synchronously and wrapped in an already completed future. Compiled
   * text that is null stays null and ends as a 404.
   */
  private CompletableFuture<DisposableValue<byte @Nullable []>> computeResponseBytes(@NotNull HelpSolution solution,
                                                                                     @NotNull PreviewUrl previewUrl) {
    // compile the file in HTML/JSON case, otherwise read the image from the disk
    final String fileName = previewUrl.getFileName();
    if (fileName.endsWith(".html") || fileName.endsWith(".json")) {
      // A fresh indicator per request, named after the handler class.
      NebulaProgressIndicator indicator = new NebulaProgressIndicator(this.getClass().getSimpleName());

      return solution.getPreviewBuilder().promiseCompiledText(fileName, indicator)
        .thenApply(packet -> packet.map(t ->
          t == null ? null : replaceIJToken(t).getBytes(StandardCharsets.UTF_8)
        ));
    } else {
      return DisposableValue.promiseData(getPreviewImageBytes(solution, previewUrl));
    }
  }

  private byte @Nullable [] getPreviewImageBytes(@NotNull HelpSolution solution, @NotNull PreviewUrl imagePreviewUrl) {
    final ImageSource.ImageFromSolution imageSource = ImageSource.fromPreviewUrl(solution.getIdeaProject(), solution.getRoot(), imagePreviewUrl);
    // A preview URL that does not resolve to an image file yields the fallback picture.
    if (imageSource == null) return loadImageNotFoundFallback();
    return doGetImageBytes(imageSource.getFile());
  }

  private byte @Nullable [] getImageBytes(@NotNull HelpSolution solution, @Nullable HelpModule module, @NotNull String fileName) {
    final PsiFile image;
    // With a module the lookup is limited to that module; otherwise the whole solution is
    // searched.
    if (module != null) {
      image = ReadActionsKt.nonEdtReadActionIfNeeded(() -> module.findImage(fileName));
    } else {
      image = ReadActionsKt.nonEdtReadActionIfNeeded(() -> solution.findImage(fileName));
    }
    if (image == null) return loadImageNotFoundFallback();

    return doGetImageBytes(image.getVirtualFile());
  }

  private byte @Nullable [] doGetImageBytes(@NotNull VirtualFile imageFile) {
    try {
      // The false argument asks the platform not to cache the file content.
      return imageFile.contentsToByteArray(false);
    } catch (Exception e) {
      // Control-flow exceptions are not logged, but they still end in the fallback picture.
      if (!(e instanceof ControlFlowException)) {
        LOG.info("getImageBytes(): couldn't load bytes for " + imageFile.getName(), e);
      }
      return loadImageNotFoundFallback();
    }
  }

  private static String replaceIJToken(String text) {
    // The token is acquired lazily, only if the text contains a match, and all matches in one text
    // share it; e.g. 'src="a.png?_ijt=old"' becomes 'src="a.png?_ijt=' plus the current token and
    // the closing quote.
    LazyInitializer.LazyValue<String> token = LazyInitializer.create(() -> SERVER_TOKEN + BuiltInWebServerKt.acquireToken());
    return IJT.matcher(text).replaceAll((result) -> token.get());
  }

  private byte @Nullable [] loadImageNotFoundFallback() {
    final String RESOURCE = "not.found.preview.png";
    // Read from the classpath anew on each call, not cached.
    try (InputStream result = this.getClass().getClassLoader().getResourceAsStream(RESOURCE)) {
      assert result != null : "Not available in the resources: " + RESOURCE;
      return result.readAllBytes();
    } catch (IOException e) {
      // An I/O failure is logged as an error and leads to a null result, i.e. a 404.
      logError("loadImageNotFoundFallback fails to load fallback bytes", e);
    }
    return null;
  }

  // PROCESSING UTILITIES
  private static boolean isPreviewHtmlRequest(@NotNull HttpRequest httpRequest) {
    // Tests the full URI, query string included.
    return PreviewUrl.fromUri(httpRequest.uri()) != null;
  }

  private static boolean isSolutionImageRequest(@NotNull HttpRequest httpRequest) {
    return !findImageServingModules(httpRequest).isEmpty();
  }

  @NotNull
  private static List<HelpModule> findImageServingModules(@NotNull HttpRequest httpRequest) {
    // No registered solutions means no modules and hence no image request is recognized.
    Map<String, HelpSolution> solutions = findAvailableSolutions();
    if (solutions == null || solutions.isEmpty()) {
      return Collections.emptyList();
    }
    // Results from all solutions are concatenated in solution order.
    return ContainerUtil.flatMap(solutions.values(),
      solution -> findImageServingModules(solution, httpRequest));
  }

  private static List<HelpModule> findImageServingModules(@NotNull HelpSolution solution, @NotNull HttpRequest httpRequest) {
    final String actualUri = httpRequest.uri();
    return ContainerUtil.filter(solution.getHelpModules(),
      module -> isModuleImageRequest(module, actualUri)
    );
  }

  private static boolean isModuleImageRequest(@NotNull HelpModule module, @NotNull String requestUri) {
    final List<String> webPaths = ReadActionsKt.nonEdtReadActionIfNeeded(
      () -> findWebPaths(module)
    );
    if (webPaths == null) return false;

    // Blank web paths are skipped, since an empty prefix would match every URI.
    return ContainerUtil.exists(webPaths, wp -> !StringUtil.isEmptyOrSpaces(wp) && requestUri.startsWith(wp));
  }

  @NotNull
  private static List<String> findWebPaths(@NotNull HelpModule module) {
    final Ihp descriptor = module.getDescriptor();
    // A module without a descriptor serves no images; web paths whose value is null are dropped
    // below.
    if (descriptor == null) return Collections.emptyList();

    return descriptor.getImages().stream()
      .map(BaseSource::getWebPublicationPath)
      .map(VariableAwareAttributeValue::getStringValue)
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  @Nullable
  private static Map<String, HelpSolution> findAvailableSolutions() {
    // Null when no solution map has been stored under this key.
    return ApplicationManager.getApplication().getUserData(HelpSolution.HELP_SOLUTION_KEY);
  }

  private static void logError(@NonNls @NotNull String message, Throwable t) {
    // forward to the internal error handler, but make sure it's always an error, not just a warning
    LOG.error(message, t);
  }

  /**
   * Each constant pairs a URL path segment with a loader for bundled resource content; both
   * loaders ignore the solution argument.
   */
  public enum ResourcesDataType {
    APP("writerside-app", (solution, fileName) -> {
      // For example "main.js.map" returns null, while "main.js" is loaded from the "engine"
      // resources.
      if (fileName.endsWith("js.map")) {
        // source maps are not served
        return null;
      }
      return Writerside.INSTANCE.getResourcesFileContent(fileName, "engine");
    }),
    ONBOARDING("writerside-onboarding", (solution, filename) -> {
      return Writerside.INSTANCE.getResourcesFileContent(filename, "new-onboarding");
    });

    @NonNls
    private final String pathPrefix;
    private final BiFunction<HelpSolution, String, byte[]> dataExtractor;

    ResourcesDataType(String pathPrefix, BiFunction<HelpSolution, String, byte[]> dataExtractor) {
      this.pathPrefix = pathPrefix;
      this.dataExtractor = dataExtractor;
    }

    @NotNull
    public String getPathPrefix() {
      return pathPrefix;
    }

    @NotNull
    public String extractFilename(@NotNull QueryStringDecoder decoder) {
      // Assumes the path begins with the URL part and cuts by its length, e.g.
      // "/writerside-app/main.js/" becomes "main.js" after the trailing slash is removed.
      String name = decoder.path().substring(getUrlPart().length());
      return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    public byte @Nullable [] extractData(@NotNull HelpSolution solution,
                                         @NotNull QueryStringDecoder decoder) {
      return extractData(solution, extractFilename(decoder));
    }

    public byte @Nullable [] extractData(@NotNull HelpSolution solution, @NotNull String filename) {
      return dataExtractor.apply(solution, filename);
    }

    public boolean isRequestOfType(@NotNull HttpRequest httpRequest) {
      // The URL part may appear anywhere in the URI, query string included.
      return httpRequest.uri().contains(getUrlPart());
    }

    @NotNull
    @NonNls
    public String getUrlPart() {
      // A blank prefix gives "/", otherwise the prefix wrapped in slashes, e.g.
      // "/writerside-onboarding/".
      return StringUtil.isEmptyOrSpaces(pathPrefix) ? "/" : ("/" + pathPrefix + "/");
    }
  }
}
