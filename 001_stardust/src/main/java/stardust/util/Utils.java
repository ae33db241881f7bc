/*
 * Static helpers shared across the plugin: string and file-name handling, comma-list editing, DOM
 * and PSI lookups, completion items, persisted project settings and user notifications. Helpers
 * that read PSI or DOM data do so inside read actions when one is needed. File creation runs
 * inside a write action. UI messages are posted to the event thread with invokeLater and are
 * skipped in unit-test mode. The comma-list helpers with and without feed
 * computeInstanceExcludeProduct, which edits an instance filter string. Several helpers turn null
 * input into a fallback, such as "?", an empty string, an empty list or null, instead of throwing.
 */
package stardust.util;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericAttributeValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.activation.MimetypesFileTypeMap;

import nebula.util.ReadActionsKt;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.HelpSolutionComponent;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.Build;
import stardust.project.shared.ItemCompletionInfoProvider;

/**
 * Holds no state beyond constants, the logger and the MIME map, and every member is static.
 */
public class Utils {
    public static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz";
    public static final String ENC = "UTF-8";
    /**
     * Resolved once from ENC at class load; readAsString uses StandardCharsets.UTF_8 directly
     * instead.
     */
    public static final Charset UNICODE = Charset.forName(Utils.ENC);
    public static final String COMMA = ",";

    /**
     * Default separator for the comma lists edited by with and without.
     */
    public static final String LIST_SEPARATOR_DEFAULT = COMMA;
    public static final String COLON = ":";
    public static final String SEMICOLON = ";";
    public static final String LIST_SEPARATOR_SEMICOLON = SEMICOLON;
    public static final String PIPE = "|";
    public static final String USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)";

    public static final String MARKDOWN_TOPIC_DOTTED_EXTENSION = ".md";
    public static final String MARKDOWN_TOPIC_EXTENSION = "md";
    public static final String IMAGES_PATH = "images";
    public static final String TOPICS_PATH = "topics";
    public static final String UNKNOWN = "?";
    public static final String NEGATION = "!";
    public static final String EMPTY_STRING = "";
    public static final String DEFAULT_OUTPUT_EXTENSION_DOTTED = ".html";
    public static final String SPACE = " ";
    public static final String THIS = "this";
    public static final String DEFAULT_TREE_EXTENSION_DOTTED = ".tree";
    public static final String DEFAULT_TREE_EXTENSION = "tree";
    public static final String HELP_VERSION_MARKER = "current.help.version";
    public static final String PLATFORMS = "platforms.xml";
    public static final String UNDERSCORE = "_";
    public static final String BUILDPROFILES = "buildprofiles.xml";
    public static final String SHARP = "#";
    public static final String WIDTH = "width";

    public static final String QUOTE = "\"";

    public static final String MAILTO = "mailto:";

    public static final String LOCALHOST = "localhost";

    public static final Pattern MAIL_REGEX = Pattern.compile("[a-zA-Z0-9._%+\\-]+@[a-zA-Z0-9.\\-]+\\.[a-zA-Z]{2,}");

    public static final String SLASH = "/";
    public static final String ROUND_BRACKET_LEFT = "(";
    public static final String ROUND_BRACKET_RIGHT = ")";
    public static final String SQUARE_BRACKET_LEFT = "[";
    public static final String SQUARE_BRACKET_RIGHT = "]";
    public static final String CURLY_BRACKET_LEFT = "{";
    public static final String CURLY_BRACKET_RIGHT = "}";
    public static final String ANGLE_BRACKET_LEFT = "<";
    public static final String ANGLE_BRACKET_RIGHT = ">";

    public static final String BACK_SLASH = "\\";

    public static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final String[] EMPTY_STRING_ARRAY = ArrayUtil.EMPTY_STRING_ARRAY;
    public static final String CRLF = "\r\n";
    /**
     * Holds a backslash followed by n, which is two characters and not a line break; CRLF is the
     * real break.
     */
    public static final String NEWLINE = "\\n";

    public static final String BUILD_SCRIPT = "build-script.xml";

    public static final String DASH = "-";

    /**
     * Anchored: a hash and exactly six hex digits, so "#1A2b3C" matches and "#fff" does not; group
     * 1 holds the digits.
     */
    public static final Pattern COLOR_RX = Pattern.compile("^#([A-Fa-f0-9]{6})$");
    /**
     * Each match is a single character: any Unicode separator, which includes the no-break space,
     * or a carriage return, line feed or tab.
     */
    public static final Pattern WHITESPACE_RX = Pattern.compile("\\p{Z}|[\\r\\n\\t]");

    public static final String APOS = "'";
    static final StringReader EMPTY_STRING_READER = new StringReader("");

    @Nullable
    public static <T> T computeAndNullIfFails(ThrowableComputable<T, Throwable> computable) {
        try {
            return computable.compute();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @NotNull
    public static StringReader readAsString(byte @NotNull [] data) {
        // Decodes as UTF-8 whatever the platform charset is, wrapping a fresh String on each call.
        return new StringReader(new String(data, StandardCharsets.UTF_8));
    }

    @Nullable
    public static VirtualFile createFileIfNotExists(String name, VirtualFile folder, Object owner) {
        return ApplicationManager.getApplication().runWriteAction((Computable<VirtualFile>) () -> {
            VirtualFile file = null;
            try {
                file = folder.findChild(name);
                if (file != null) {
                    // an existing file is truncated
                    file.setBinaryContent(EMPTY_BYTES);
                } else
                    file = folder.createChildData(owner, name);
            } catch (IOException e) {
                // A failure in the lookup, the truncation or the creation is logged at info level
                // and becomes a null result.
                LOG.info("Exception in Utils.createFileIfNotExists(): cannot create file" + name, e);
                return null;
            }
            return file;
        });
    }

    private static final Logger LOG = Logger.getInstance(Utils.class);

    @Nullable
    public static <T extends com.intellij.util.xml.DomElement> T getDomFile(@Nullable String targetFile, Class<T> tClass, @NotNull HelpSolutionComponent component) {
        // Resolves the name through the component with a null second argument, then delegates to
        // the PsiFile overload, so a name that does not resolve gives null.
        return getDomFile(component.findPsiFile(targetFile, null), tClass);
    }

    @Nullable
    public static <T extends com.intellij.util.xml.DomElement> T getDomFile(@Nullable PsiFile targetFile, Class<T> tClass) {
        try {
            // A null or invalid file returns null early, without entering a read action.
            return targetFile == null || !targetFile.isValid() ?
                    null :
                    ReadActionsKt.readActionIfNeeded(() -> {
                                // The file is fetched again through a smart pointer and cast to
                                // XmlFile; a non-XML file makes the cast throw, and the catch
                                // below turns that into null.
                                DomFileElement<T> fileElement = DomManager.getDomManager(targetFile.getProject()).getFileElement((XmlFile) SmartPointerManager.getInstance(targetFile.getProject()).createSmartPsiElementPointer(targetFile).getElement(), tClass);
                                if (fileElement == null) return null;
                                if (!fileElement.isValid()) return null;
                                T rootElement = fileElement.getRootElement();
                                // The root is returned only when the DOM file element and the root
                                // both report valid.
                                return rootElement == null || !rootElement.isValid() ? null : rootElement;
                            }
                    );
        } catch (Exception e) {
            // Control-flow exceptions are swallowed without logging; every caught exception ends
            // in the null below.
            if (!(e instanceof ControlFlowException))
                LOG.info("Exception in Utils.tryGetFileElement()", e);
        }
        return null;
    }


    @Nullable
    public static <T extends stardust.project.dom.config.items.base.DomItem> T itemOrNull(@Nullable stardust.project.dom.config.containers.base.DomItemContainer<T> container, @NotNull com.intellij.util.Function<stardust.project.dom.config.containers.base.DomItemContainer<T>, T> action) {
        // action runs only on a non-null container; a null container gives null.
        return
                container == null ? null : action.fun(container);
    }

    @NotNull
    public static <T extends stardust.project.dom.config.items.base.DomItem> List<T> domListOrEmpty(@Nullable stardust.project.dom.config.containers.base.DomItemContainer<T> container, @NotNull com.intellij.util.Function<stardust.project.dom.config.containers.base.DomItemContainer, List<T>> action) {
        // A null container gives an immutable empty list, while the list from action is returned
        // as it is.
        return
                container == null ? Collections.emptyList() : action.fun(container);
    }

    private static void showMessageInPoint(@NotNull String message, MessageType type, Project project, Notification listener) {
        final Application application = ApplicationManager.getApplication();
        // Nothing is shown in unit-test mode.
        if (application.isUnitTestMode()) {
            return;
        }
        // Posted with invokeLater, so callers may be on any thread.
        application.invokeLater(() -> {
            // Shows the text as a balloon in the main tool window through the shared INSTANCE,
            // passing the notification along with it.
            Writerside.INSTANCE.showBaloonInMainToolWindow(project, message, type, listener);
        });
    }

    public static void showError(String message, Project project, Notification listener) {
        showMessageInPoint(message, MessageType.ERROR, project, listener);
    }

    public static void showInfo(String message, Project project, Notification listener) {
        showMessageInPoint(message, MessageType.INFO, project, listener);
    }

    @NotNull
    public static LookupElement createItemLookupElement(@NotNull VirtualFile item) {
        // The lookup string is the bare file name without its path.
        return LookupElementBuilder.create(item.getName());
    }

    @NotNull
    public static LookupElement createItemLookupElement(@NotNull ItemCompletionInfoProvider item) {
        // The variant serves both as the lookup string and as the inserted text; the tip is shown
        // as grayed type text.
        return LookupElementBuilder.create(item.getCompletionVariantToInsert())
                .withIcon(item.getCompletionIcon()).withTypeText(item.getCompletionTipToDisplay(), true)
                .withInsertHandler(createItemInsertionHandler(item));
    }

    @NotNull
    public static InsertHandler<LookupElement> createItemInsertionHandler
            (@NotNull final ItemCompletionInfoProvider provider) {
        return (context, item) -> {
            final String elementId = provider.getCompletionVariantToInsert();
            // Overwrites a span starting at the start offset and as long as the variant: start 10
            // with variant "intro" replaces offsets 10 to 15. A null variant gives a zero-length
            // span.
            context.getDocument().replaceString(context.getStartOffset(), context.getStartOffset() + (provider.getCompletionVariantToInsert() != null ? provider.getCompletionVariantToInsert().length() : 0), elementId);
        };
    }

    @Contract(value = "null -> false", pure = true)
    public static boolean isExternalLink(@Nullable String href) {
        return href != null && (href.contains("://") || href.startsWith("//"));
    }

    @Contract(value = "null -> false", pure = true)
    public static boolean isMailtoLink(@Nullable String href) {
        return href != null && href.startsWith(Utils.MAILTO);
    }

    /**
     * A null source yields defValue.
     */
    @Nullable
    public static <T, S> T retrieve(@Nullable S fromWhat, @NotNull T defValue, @NotNull com.intellij.util.Function<S, T> processor) {
        // A null result from processor is returned as it is, so the method is nullable despite the
        // non-null default.
        return
                fromWhat == null ? defValue : processor.fun(fromWhat);
    }

    @Nullable
    public static Integer intValueOf(@Nullable String st) {
        // Null input maps to 0, but text that does not parse maps to null; " 12" and "abc" both
        // give null because Integer.valueOf does not trim.
        if (st == null) return 0;
        try {
            return Integer.valueOf(st);
        } catch (Exception nfe) {
            LOG.info("Exception in Utils.intValueOf()", nfe);
        }
        return null;
    }

    @NotNull
    public static String getStoredValue(@NotNull Project project, @NotNull String key, @NotNull String defaultValue) {
        DebugLogUtil.debug("Utils.getStoredValue(): getting value of " + key);
        // Reads the project-level store, so each project keeps its own values; defaultValue comes
        // back when the key is unset.
        return PropertiesComponent.getInstance(project).getValue(key, defaultValue);
    }

    public static void setStoredValue(@NotNull Project project, @NotNull String key, @Nullable String value) {
        DebugLogUtil.debug("Utils.getStoredValue(): updating value of " + key);
        // Writes to the same project-level store; the third argument is the default value the
        // store compares against.
        PropertiesComponent.getInstance(project).setValue(key, value, "");
    }


    public static void positionCursor(Project project, PsiFile file, PsiElement target) {
        TextRange range = target.getTextRange();
        // The start offset of the target plus one is handed to the descriptor, whose
        // three-argument constructor reads it as an offset into the file.
        int lineNum = range.getStartOffset() + 1;
        OpenFileDescriptor ofd = new OpenFileDescriptor(project, file.getVirtualFile(), lineNum);
        // true asks the editor to take focus once it is opened.
        FileEditorManager.getInstance(project).openTextEditor(ofd, true);
    }

    @NotNull
    public static String unknownIfNull(@Nullable String value) {
        // String::toString returns the string itself, so only null becomes "?".
        return unknownIfNull(value, String::toString);
    }

    @NotNull
    public static <T> String unknownIfNull(@Nullable T src, @NotNull com.intellij.util.Function<T, String> extractor) {
        // Both a null source and a null extractor result give "?", for example an object whose
        // extracted name is null.
        return src == null ? UNKNOWN : Objects.requireNonNullElse(extractor.fun(src), UNKNOWN);
    }

    @NotNull
    public static <T> String join(@Nullable Collection<T> src, @NotNull com.intellij.util.Function<T, String> extractor) {
        return join(src, extractor, ",");
    }

    @NotNull
    public static <T> String join(@Nullable Collection<T> src, @NotNull com.intellij.util.Function<T, String> extractor, @NotNull String separator) {
        // Null or empty input gives ""; otherwise each element is mapped in iteration order, so
        // [1, 2] with String::valueOf gives "1,2".
        return src == null || src.isEmpty() ? "" : src.stream().map(extractor::fun).collect(Collectors.joining(separator));
    }

    @NotNull
    public static List<String> splitToList(@Nullable String s, @NotNull String delimiter) {
        // delimiter is a regular expression, so "|" must be escaped, and split drops trailing
        // empty pieces: "a,b,," with "," gives [a, b]. The list is mutable, except for the empty
        // list returned for null.
        return s == null ? Collections.emptyList() : new ArrayList<>(Arrays.asList(s.split(delimiter)));
    }

    // parses "key1:value1,key2:value2" into a map
    public static final Function<String, Map<String, String>> SPLIT_PARAMS =
            s -> Arrays.stream(s.split(",")).collect(Collectors.toMap(pair -> pair.split(":")[0], pair -> pair.split(":")[1]));

    /**
     * Shows a balloon first, depending on showPopupTooltip and whether the Notifications tool
     * window is visible, then registers the notification with notify. Nothing happens in unit-test
     * mode or without a project.
     */
    public static void log(@NotNull final Notification notification, @Nullable final Project project, final Writerside.ShowPopupTooltip showPopupTooltip) {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
            return;
        }
        if (project == null) return;
        ApplicationManager.getApplication().invokeLater(() -> {
            final ToolWindow notificationsToolWindow = ToolWindowManagerEx.getInstanceEx(project).getToolWindow("Notifications");
            // Without a Notifications tool window no balloon is shown, but notify below still
            // runs.
            if (notificationsToolWindow != null) {
                if (showPopupTooltip.equals(Writerside.ShowPopupTooltip.ALWAYS) ||
                        (showPopupTooltip.equals(Writerside.ShowPopupTooltip.WHEN_NOTIFICATION_TOOL_WINDOW_IS_HIDDEN) && !notificationsToolWindow.isVisible())) {
                    // Only INFORMATION uses the info style; every other type gets the error style.
                    if (notification.getType().equals(NotificationType.INFORMATION)) {
                        showInfo(notification.getContent(), project, notification);
                    } else {
                        showError(notification.getContent(), project, notification);
                    }
                }
            }
            notification.notify(project);
        });
    }


    @NotNull
    public static String getExtension(@NotNull String fileName) {
        int index = fileName.lastIndexOf(".");
        // Returns the text after the last dot: "a.tar.gz" gives "gz" and "README" gives "".
        return index < 0 ? EMPTY_STRING : fileName.substring(index + 1);
    }

    @NotNull
    public static String getFileName(@NotNull String filePath) {
        // Splits on the platform separator, so where that separator is a backslash, a path written
        // with forward slashes comes back whole.
        return filePath.contains(File.separator) ? filePath.substring(filePath.lastIndexOf(File.separator) + 1) : filePath;
    }

    @NotNull
    public static String getBaseFileName(@NotNull String filePath) {
        final String fileName = getFileName(filePath);
        // Drops only the last extension: "docs/b.c.md" gives "b.c" where the separator is "/".
        return
                fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
    }

    @NotNull
    public static String trimTreeExtension(@NotNull String fileName) {
        // Only a "tree" extension is stripped, and FilenameUtils.getBaseName also drops any
        // directory part, so "x/help.tree" gives "help" while "help.md" comes back unchanged.
        return getExtension(fileName).equals(DEFAULT_TREE_EXTENSION) ? FilenameUtils.getBaseName(fileName) : fileName;
    }

    public static String capitalizeFirst(@Nullable String name) {
        // Null gives "?", "" stays "" and "abc" gives "Abc"; the rest of the string is not
        // changed.
        return unknownIfNull(name, s ->
                s.isEmpty() ? "" : s.substring(0, 1).toUpperCase() + s.substring(1)
        );
    }

    @Nullable
    public static HelpModule currentModule(@NotNull Project project) {
        final HelpSolution solution = HelpSolution.getInstance(project);
        final ProductProfile currentProduct = solution.getCurrentProduct();
        // Prefers the module of the current product. With no current product it falls back to the
        // first help module, or to null when there is none.
        return currentProduct == null ? (solution.getHelpModules().isEmpty() ? null : solution.getHelpModules().get(0)) : currentProduct.getContainingModule();
    }

    public static boolean defaultFalse(GenericAttributeValue<Boolean> ofWhat) {
        // An unset value comes back as null, which counts as false; the read happens under a read
        // action when one is needed.
        final Boolean value = ReadActionsKt.fastReadActionIfNeeded(ofWhat::getValue);
        return value != null && value;
    }

    public static boolean defaultFalse(@NotNull Computable<GenericAttributeValue<Boolean>> ofWhat) {
        // The attribute itself is also obtained inside the read action, not only its value.
        final Boolean value = ReadActionsKt.fastReadActionIfNeeded(() -> ofWhat.compute().getValue());
        return value != null && value;
    }

    @NotNull
    public static String setXmlAttributeValue(@NotNull String xmlContent, @NotNull String attributeName, @NotNull String newValue) {
        // attributeName goes into the regex unescaped, and only the first match is replaced: width
        // = "10" with newValue 20 becomes width="20". The quoted value must hold at least one
        // character, and quoteReplacement keeps $ and backslashes in newValue literal.
        return Pattern.compile(MessageFormat.format("{0}\\s*?=\\s*?\".+?\"", attributeName)).matcher(xmlContent).replaceFirst
                (Matcher.quoteReplacement(MessageFormat.format(attributeName + "=\"{0}\"", newValue)));
    }

    @NotNull
    public static TextRange rangeOfInStr(@NotNull String where, @NotNull String what) {
        // The start is one past the first index of what, so "abc" and "b" give 2 to 3; with no
        // match indexOf returns -1, so the range starts at 0.
        int startOffset = where.indexOf(what) + 1;
        return new TextRange(startOffset, startOffset + what.length());
    }

    @NotNull
    public static String formatFileName(@Nullable Build script, @NotNull String name) {
        // A null script, or any family other than "idea", leaves name unchanged.
        boolean ideaFamily = script != null && "idea".equals(ReadActionsKt.fastReadActionIfNeeded(() -> script.getFamily().getStringValue()));
        // Non-alphanumerics, dots included, become dashes, runs of dashes collapse and dashes at
        // either end are removed: "My File (v2).md" gives "my-file-v2-md".
        return ideaFamily ? name.replaceAll("[^a-zA-Z0-9]", "-").replaceAll("-{2,}", "-").replaceAll("-+$", "").replaceAll("^-+", "").toLowerCase(Locale.ROOT) : name;
    }


    /**
     * Filled once by the static block below.
     */
    public static final MimetypesFileTypeMap MIME_MAPPER;

    // MIME types are read from the bundled META-INF/mime.types resource
    static {
        MIME_MAPPER = new MimetypesFileTypeMap();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(Utils.class.getClassLoader()
                        .getResourceAsStream("META-INF/mime.types"))
        )) {
            // Each line of the resource is added as one mime.types entry; on an IOException the
            // mapper keeps the entries it had already taken in.
            reader.lines().forEach(MIME_MAPPER::addMimeTypes);
        } catch (IOException e) {
            LOG.info("Exception in Utils.static: cannot load MIME types list", e);
        }
    }


    public static final String REDIR_RULES = "redirection-rules.xml";
    public static final String GLOSSARY = "glossary.xml";
    public static final String DOT = ".";
    public static final String UP_LEVEL = "../";
    public static final String STYLE_CHECKS = "stylechecks.xml";
    public static final String COMPLETION_DICTIONARY = "completion-dictionary.xml";
    public static final String BUILD_GROUPS_XML = "build-groups.xml";

    @NotNull
    public static <T> String firstFragment(@NotNull List<T> src, @NotNull Function<T, String> extractor) {
        // Every element is mapped before the first is used, so extractor runs on the whole list.
        // The first text is trimmed, and "..." marks further elements: [" a ", "b"] gives "a...".
        List<String> text = ContainerUtil.map(src, next -> extractor.apply(next));
        return text.isEmpty() ? "" : StringUtil.trim(text.get(0)) + (text.size() > 1 ? "..." : "");
    }

    @NotNull
    public static <T> String firstFragment(T @NotNull [] src, @NotNull Function<T, String> extractor) {
        // Arrays.asList gives a fixed-size list view over the array, without copying it.
        return
                firstFragment(Arrays.asList(src), extractor);
    }

    @NotNull
    public static String without(@NotNull String s, @NotNull String what) {
        return without(s, what, LIST_SEPARATOR_DEFAULT);
    }

    @NotNull
    public static String without(@NotNull String s, @NotNull String what, @NotNull String separator) {
        // split reads separator as a regular expression, but join inserts it literally. remove
        // drops only the first equal item, so "a,b,a" without "a" gives "b,a", and a missing item
        // leaves the text as it was.
        List<String> items = new ArrayList<>(Arrays.asList(s.split(separator)));
        items.remove(what);
        return String.join(separator, items);
    }

    @NotNull
    public static String with(@Nullable String s, @NotNull String what) {
        // A null s gives what alone. An item already present returns s unchanged; otherwise what
        // is appended, so "a,b" with "c" gives "a,b,c".
        if (s == null) return what;
        final String[] items = s.split(LIST_SEPARATOR_DEFAULT);
        if (ContainerUtil.exists(items, what::equals)) return s;

        return Stream.concat(Stream.of(items), Stream.of(what)).collect(Collectors.joining(","));

    }

    @NotNull
    public static String firstFragment(@NotNull String s) {
        return
                firstFragment(s.split("\\s"), Objects::toString);
    }

    @NotNull
    public static <T extends PsiElement> T copyOf(@NotNull T src) {
        // Unchecked cast, which relies on copy returning an element of the same class as src.
        return
                (T) src.copy();
    }

    @NotNull
    public static Path uniquePathWithPostfix(@NotNull Path sourcePath, @NotNull String postfix) {
        Path parentPath = sourcePath.getParent();
        String oldName = sourcePath.getFileName().toString();
        String filename = filenameWithPostfix(oldName, postfix);
        while (Files.exists(parentPath.resolve(filename))) {
            // The timestamp goes down to milliseconds and is taken afresh on each retry, so each
            // attempt uses a new name.
            String datePostfix = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss-SSS").format(LocalDateTime.now());
            filename = filenameWithPostfix(oldName, postfix + "-" + datePostfix);
        }

        return
                parentPath.resolve(filename);
    }

    @NotNull
    private static String filenameWithPostfix(@NotNull String filename, @NotNull String postfix) {
        // Puts a dash and the postfix between the base name and the extension; getBaseName also
        // drops any directory part.
        return
                FilenameUtils.getBaseName(filename) +
                        "-" +

                        postfix +
                        "." +
                        FilenameUtils.getExtension(filename);
    }

    @NotNull
    public static String computeInstanceExcludeProduct(String currentInstance, String productId) {
        // A null or blank instance becomes the exclusion "!" followed by productId, for example
        // "!p".
        if (currentInstance == null || currentInstance.isBlank()) return NEGATION + productId;
        // A list starting with "!" is an exclusion list, so the product is added: "!a" and "b"
        // give "!a,b". Otherwise the product is removed from the inclusion list: "a,b" and "b"
        // give "a".
        if (currentInstance.startsWith(NEGATION)) {
            return with(currentInstance, productId);
        } else {
            return without(currentInstance, productId);
        }
    }

}
