/*
 * Provides static helpers for help-topic ids, links and names. getTopicTargetsForMap strips a
 * ".topic" or ".md" suffix and passes each id form to getAuxIdVariantsForMap, which adds
 * URL-encoded and plus-for-space forms used as map keys. The getSafeBaseName overloads turn a base
 * name into a lowercase, dash-separated web name unless the module's descriptor owner disables
 * that, and the flag is read through readActionIfNeeded. Other helpers parse integers with
 * fallbacks, split comma-, semicolon- or newline-separated name lists and run work under an
 * IntelliJ read action off the dispatch thread. The only mutable shared state is the ourNextId
 * counter used by generateId.
 */
package nebula.util;

import com.intellij.notification.Notification;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.ThrowableRunnable;

import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nebula.core.project.HelpModule;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("Convert2MethodRef")
public class Utils {

	/**
	 * Collects the map key variants for the topic id, with and without its topic extension.
	 *
	 * @param topic topic from the link
	 * @return list of id variants
	 */
	public static @NotNull List<String> getTopicTargetsForMap(@NotNull final String topic) {

		// Starts with the id as given, so "intro.topic" becomes ["intro.topic", "intro"] once the
		// suffix is stripped below.
		List<String> result = new ArrayList<>(Collections.singleton(topic));

		// The else-if strips at most one suffix: "a.md.topic" yields only "a.md". Because endsWith
		// has matched, lastIndexOf finds that same trailing suffix.
		if (topic.endsWith(DEFAULT_TOPIC_DOTTED_EXTENSION)) {
			result.add(topic.substring(0, topic.lastIndexOf(DEFAULT_TOPIC_DOTTED_EXTENSION)));
		} else if (topic.endsWith(MARKDOWN_TOPIC_DOTTED_EXTENSION)) {
			result.add(topic.substring(0, topic.lastIndexOf(MARKDOWN_TOPIC_DOTTED_EXTENSION)));
		}

		// Each id form is expanded into its key variants and duplicates are dropped. The stripped
		// forms follow the full id's variants, but within one id the order comes from a HashSet
		// and is unspecified.
		return result
				.stream()
				.flatMap(s -> getAuxIdVariantsForMap(s).stream())
				.distinct()
				.collect(Collectors.toList());
	}


	/**
	 * Variants used for keys in map txt files:
	 * id
	 * urlPart = encodeURL(id)
	 * urlPart with plus instead of %20
	 * id with "+" instead of " "
	 *
	 * @param auxId id
	 * @return all variants
	 */
	public static @NotNull Set<String> getAuxIdVariantsForMap(@NotNull String auxId) {
		// The set removes duplicates, since URLEncoder leaves plain ids such as "intro" unchanged.
		Set<String> result = new HashSet<>(Arrays.asList(auxId, urlEncode(auxId)));
		if (auxId.contains(" ")) {
			result.add(TextUtils.ReplaceAll.in(urlEncode(auxId)).what("%20").with("+").perform().toString());
		}
		// && binds tighter than ||, so this reads (space and no '<') or '>' or '&'. "a b"
		// qualifies, while "a<b c" qualifies only if it also holds '>' or '&'.
		if (auxId.contains(" ") && !auxId.contains("<")
				|| auxId.contains(">")
				|| auxId.contains("&")) {

			// For "a b" this gives "a+b", the same text URLEncoder produces for a space, so the
			// set keeps a single copy.
			result.add(TextUtils.ReplaceAll.in(auxId).what(" ").with("+").perform().toString());
		}
		return result;
	}



	/**
	 * Returns false for null. Prefixes are matched case-sensitively, so "HTTP:" is not external.
	 * "//" covers protocol-relative links.
	 */
	public static boolean isExternalLink(@Nullable String link) {
		return link != null && (link.startsWith("http:")
				|| link.startsWith("https:")
				|| link.startsWith("mailto:")
				|| link.startsWith("ftp:")
				|| link.startsWith("//"));
	}

	//region ---------------------------------------------Utils------------------------------------------------

	@NonNls public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Default separator chosen by splitToNameStream when a list contains a comma.
	 */
	public static final char LIST_SEPARATOR_DEFAULT_CHAR = ',';
	@NonNls public static final String LIST_SEPARATOR_DEFAULT = String.valueOf(LIST_SEPARATOR_DEFAULT_CHAR);
	@NonNls public static final String LIST_SEPARATOR_SEMICOLON = ";";
	@NonNls public static final String DEFAULT_TOPIC_DOTTED_EXTENSION = ".topic";
	@NonNls public static final String MARKDOWN_TOPIC_EXTENSION = "md";
	@NonNls public static final String MARKDOWN_TOPIC_DOTTED_EXTENSION = "." + MARKDOWN_TOPIC_EXTENSION;
	@NonNls public static final String UNKNOWN = "?";
	public static final char NEGATION_CHAR = '!';
	@NonNls public static final String NEGATION = String.valueOf(NEGATION_CHAR);
	@NonNls public static final String EMPTY_STRING = "";
	@NonNls public static final String NULL_STRING = "null";
	@NonNls public static final String DEFAULT_OUTPUT_EXTENSION_DOTTED = ".html";
	@NonNls public static final String SPACE = " ";
	@NonNls public static final String THIS = "this";
	@NonNls public static final String DEFAULT_TREE_EXTENSION_DOTTED = ".tree";
	@NonNls public static final String UNDERSCORE = "_";
	@NonNls public static final String SHARP = "#";
	@NonNls public static final String QUOTE = "\"";
	@NonNls public static final String SLASH = "/";
	@NonNls public static final String BACK_SLASH = "\\";
	@NonNls public static final String XML_PATH_SEPARATOR = SLASH;
	@NonNls public static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public static final byte[] EMPTY_BYTES = {};
	@NonNls public static final String DASH = "-";
	@NonNls public static final String DOT = ".";
	@NonNls public static final String APOS = "'";
	/**
	 * Matches any run of two or more whitespace characters, including tabs and newlines.
	 */
	public static final Pattern DOUBLE_SPACE = Pattern.compile("\\s{2,}");
	/**
	 * \R matches any line break (\n, \r\n, \r and others), so a run of mixed breaks counts as one
	 * match.
	 */
	public static final Pattern LINE_BREAKS = Pattern.compile("\\R+");
	@NonNls public static final String NA = "N/A";
	@NonNls public static final String JSON_EXTENSION_DOTTED = ".json";
	@NonNls public static final String TRUE = "true";
	@NonNls public static final String FALSE = "false";
	@NonNls public static final String STARTING_PAGE_PREFIX = "starting-page-";
	public static final double LOGO_MIN_HEIGHT_TO_WIDTH_RATIO = 0.24;
	public static final double LOGO_MAX_HEIGHT_TO_WIDTH_RATIO = 1.2;



	/**
	 * Returns "<null>" for null, otherwise "@" plus the identity hash in hex. Distinct live
	 * objects can share a hash.
	 */
	public static String identityHashString(@Nullable Object o) {
		return o == null ? "<null>" : "@" + Integer.toHexString(System.identityHashCode(o));
	}

	/**
	 * Shared by all threads. It starts at 0 and generateId increments before reading, so the first
	 * suffix is 1.
	 */
	private static final AtomicLong ourNextId = new AtomicLong(0);

	/**
	 * A debug id for the given object: its identity hash plus a running number, so ids stay
	 * distinct even when identity hashes repeat.
	 */
	public static @NotNull String generateId(@Nullable Object o) {
		return identityHashString(o) + "#" + ourNextId.incrementAndGet();
	}

	/**
	 * asMatchPredicate needs the whole string to match. Only ASCII digits pass; "", "-1" and " 5"
	 * fail, and overlong digit strings pass even though they do not fit an int.
	 */
	public static final Predicate<String> IS_NUMBER_PREDICATE = Pattern.compile("^\\d+$").asMatchPredicate();

	public static final StringReader EMPTY_STRING_READER = new StringReader(EMPTY_STRING);

	@Nullable
	public static Integer intValueOf(@Nullable String st) {

		// Returns null both for null and for text Integer.valueOf rejects, such as "12a", " 5" or
		// "3000000000" (overflow). Only the rejected cases print a message.
		if (st == null) return null;

		try {
			return Integer.valueOf(st);
		} catch (Exception nfe) {
			System.out.println("Exception in Utils.intValueOf()");
		}

		return null;
	}

	public static int intValueOf(@Nullable String st, int defaultValue) {

		// Same rules as above but returns defaultValue instead of null.
		if (st == null) return defaultValue;

		try {
			return Integer.parseInt(st);
		} catch (Exception nfe) {
			System.out.println("Exception in Utils.intValueOf()");
		}

		return defaultValue;
	}

	public static int intValueOf(@Nullable String st, int defaultValue, boolean silent) {

		// A null string returns defaultValue without printing. silent only suppresses the message
		// for unparsable text.
		if (st == null) return defaultValue;

		try {
			return Integer.parseInt(st);
		} catch (Exception nfe) {
			if (!silent) System.out.println("Exception in Utils.intValueOf()");
		}

		return defaultValue;
	}


	@NotNull
	public static String urlDecode(@NotNull String s) {
		// Turns "+" back into a space, so it reverses urlEncode. Malformed escapes such as "%zz"
		// raise IllegalArgumentException.
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	@NotNull
	public static String urlEncode(@NotNull String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	@NotNull
	public static String unknownIfNull(@Nullable String s) {
		return unknownIfNull(s, String::toString);
	}

	@NotNull
	public static <T> String unknownIfNull(@Nullable T o, @NotNull Function<T, String> getter) {

		// Returns "?" both for a null object and for a getter that returns null.
		if (o == null) return UNKNOWN;

		String result = getter.fun(o);

		return result == null ? UNKNOWN : result;
	}

	@Nullable
	public static String rejoinExcluding(@Nullable String origString, @NotNull Predicate<String> criterion, @NotNull String separator) {

		if (origString == null) {
			return null;
		}

		// split reads separator as a regular expression, but joining inserts it literally, so the
		// two agree only when it has no regex metacharacters. split also drops trailing empty
		// pieces.
		return Arrays.stream(origString.split(separator))
				.filter(criterion)
				.collect(Collectors.joining(separator));
	}

	@Nullable
	public static String rejoinExcludingEmpty(@Nullable String origString) {
		// Example: "/a//b/" splits to ["", "a", "", "b"], the empty pieces are filtered out, and
		// the result is "a/b".
		return rejoinExcluding(origString, s -> !StringUtil.isEmptyOrSpaces(s), SLASH);
	}

	public static void log(
			@NotNull Notification notification,
			@Nullable Project project,
			boolean allowPopup,
			boolean additionallyAlertNoTextNotification) {
		System.out.println(notification.getContent());
	}

	//region ------------------------------------------Multithreading helpers------------------------------------------


	@Nullable
	public static <T> T readActionIfNeeded(@NotNull Computable<T> maybeNeededToRunInReadAction) {

		Application application = ApplicationManager.getApplication();
		// On the dispatch thread the computation runs directly. Other threads wrap it in
		// runReadAction, which waits while a write action runs.
		return application.isDispatchThread() ? maybeNeededToRunInReadAction.compute() : application.runReadAction(maybeNeededToRunInReadAction);
	}

	public static void readActionIfNeeded(@NotNull Runnable maybeNeededToRunInReadAction) {
		Application application = ApplicationManager.getApplication();
		if (application.isDispatchThread()) {
			maybeNeededToRunInReadAction.run();
		} else {
			application.runReadAction(maybeNeededToRunInReadAction);
		}
	}

	@Nullable
	public static <T> T throwingReadActionIfNeeded(@NotNull final ThrowableComputable<T, Throwable> maybeNeededToRunInReadAction) throws Throwable {

		Application application = ApplicationManager.getApplication();
		return application.isDispatchThread() ? maybeNeededToRunInReadAction.compute() : application.runReadAction(maybeNeededToRunInReadAction);
	}

	public static void throwingReadActionIfNeeded(@NotNull final ThrowableRunnable<Throwable> maybeNeededToRunInReadAction) throws Throwable {

		final Application application = ApplicationManager.getApplication();
		if (application.isDispatchThread()) {
			maybeNeededToRunInReadAction.run();
		} else {
			// The cast selects the throwing runReadAction overload, and the runnable is adapted to
			// a computation returning null so its checked Throwable propagates.
			application.runReadAction((ThrowableComputable<Object, Throwable>)
					() -> {
						maybeNeededToRunInReadAction.run();
						return null;
					});
		}
	}

	//endregion


	//region ------------------------------------------Conversion helpers------------------------------------------

	@NotNull
	public static Set<String> splitToNameSet(@Nullable String string, @Nullable String separator) {
		return splitToNameStream(string, separator).collect(Collectors.toCollection(HashSet::new));
	}

	@NotNull public static Stream<String> splitToNameStream(@Nullable String string, @Nullable String useSeparator) {

		if (string == null) return Stream.empty();

		String separator;

		// With no separator given, a comma wins over a semicolon when both appear. With neither,
		// the empty separator leaves only newlines as split points.
		if (useSeparator == null) {
			if (string.contains(LIST_SEPARATOR_DEFAULT)) {
				separator = LIST_SEPARATOR_DEFAULT;
			} else if (string.contains(LIST_SEPARATOR_SEMICOLON)) {
				separator = LIST_SEPARATOR_SEMICOLON;
			} else {
				separator = EMPTY_STRING;
			}
		} else {
			separator = useSeparator;
		}

		// The separator sits inside a character class, so each of its characters splits on its own
		// ("ab" splits on 'a' or 'b'). Example: "a, b;c" with the comma chosen gives "a" and "b;c"
		// after strip.
		Pattern p = Pattern.compile("[" + separator + "\\n]");

		return Arrays.stream(p.split(string))
				.map(String::strip)
				.filter(s -> !StringUtil.isEmptyOrSpaces(s));
	}
	//endregion

	@NotNull
	public static String getSafeBaseName(
			@NotNull String originalBaseName,
			@NotNull Locale locale,
			@Nullable HelpModule moduleContext) {

		return getSafeBaseName(originalBaseName, locale, isDisablePreprocessing(moduleContext));
	}

	public static boolean isDisablePreprocessing(@Nullable HelpModule moduleContext) {
		// False for a null module. Boolean.TRUE.equals also treats a null result from
		// readActionIfNeeded as false.
		return moduleContext != null &&
				Boolean.TRUE.equals(readActionIfNeeded(() -> moduleContext.getDescriptorOwner().isWebNamePreprocessingDisabled()));
	}

	public static String getSafeBaseName(
			@NotNull String originalBaseName,
			@NotNull Locale locale,
			boolean disablePreprocessing) {

		if (disablePreprocessing) {
			return originalBaseName;
		}

		// Lowercases using the given locale, so Turkish turns "I" into a dotless i. Then every
		// character that is not a letter, mark, digit, '%' or '-' becomes '-'. Example: "My Topic
		// (v2)!" becomes "my-topic--v2--", then "my-topic-v2-", then "my-topic-v2".
		return TextUtils.ReplaceAll.in(originalBaseName.toLowerCase(locale))
				.what("[^\\p{L}\\p{M}\\p{N}%\\-]").with("-").perform()
				.what("-{2,}").with("-").perform() //avoid double dash
				.what("-+$").with(EMPTY_STRING).perform() //no dash at the end
				.what("^-+").with(EMPTY_STRING).perform()
				.toString();
	}

	@NonNls private static final String JUMP_REDIR_PREFIX = "jump-redirect-to-";

	public static String getFilenameForJumpRedirect(
			@NotNull String inProduct,
			@NotNull String auxId,
			@NotNull Locale locale) {

		// null cannot match the boolean overload, so this calls the HelpModule one and always
		// preprocesses. Example: "ide" and "Run App" give "jump-redirect-to-ide-run-app.html".
		return getSafeBaseName(JUMP_REDIR_PREFIX + inProduct + "-" + auxId, locale, null) + DEFAULT_OUTPUT_EXTENSION_DOTTED;
	}

	//endregion

	//region ------------------------------------------Text processing helpers------------------------------------------

	public static String getAngled(@NotNull String s)  {
		return "<" + s + ">";
	}

	@NotNull
	public static String jsonIdFromTopicId(@NotNull String topicId) {
		// getBaseName drops directories and the last extension: "docs/Intro.topic" gives
		// "starting-page-intro.json".
		String topicIdBaseName = FilenameUtils.getBaseName(topicId).toLowerCase(Locale.ROOT);
		return STARTING_PAGE_PREFIX + topicIdBaseName + JSON_EXTENSION_DOTTED;
	}


	/**
	 * Matches only named entities such as "&amp;". Numeric ones such as "&#38;" are not matched.
	 */
	@NonNls public static final Pattern HTML_ENTITY_PATTERN = Pattern.compile("&[a-zA-Z]+?;");
	@NonNls public static final String SYNTHETIC_FILE_PREFIX = "wrs.com.synthetic.";

	@Contract("null -> true")
	public static boolean isExternalSource(String src) {
		// Unlike isExternalLink, null counts as external here, and "mailto:" and "ftp:" do not.
		return src == null
				|| src.startsWith("http://")
				|| src.startsWith("https://")
				|| src.startsWith("//");
	}

}
