/*
 * Resolves a property tag to text taken from a property bundle, through a chain of lazily computed
 * values. The target product is found, then its propmap model, then the raw value for the bundle
 * and key. That value has a cleanup regex applied, then MessageFormat arguments, then
 * capitalization. Every lazy value is created in initializeCustomFieldsAndValidate and is
 * evaluated on first read. Each failure along the way adds a PTY problem to the element and turns
 * the value into null.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.propmaps.IPropmapModel;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.config.product.ProductProfile;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.util.CapsUtilsKt;
import nebula.util.StringUtilsKt;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Property extends ModelTagElement {
    /**
     * Splits on commas not preceded by a backslash, so "a\,b,c" becomes "a\,b" and "c".
     */
    public static final Pattern NON_ESCAPED_COMMA = Pattern.compile("(?<!\\\\),");
    /**
     * Strips one trailing "...", "." or ":". Scanning left to right, "Open file..." matches all
     * three dots at the first one and becomes "Open file", and "Name:" becomes "Name".
     */
    public static final Pattern DEFAULT_PROPERTY_CLEANUP_PATTERN = Pattern.compile("\\.\\.\\.$|\\.$|:$");
    @NonNls
    public static final String PROPERTY = "property";
    @NonNls
    public static final String BUNDLE = "bundle";
    @NonNls
    public static final String KEY = "key";
    @NonNls
    public static final String CLEANUP_MODE = "cleanup-mode";
    @NonNls
    public static final String CLEANUP_PATTERN = "cleanup-pattern";
    @NonNls
    public static final String ARGS = "args";
    @NonNls
    public static final String FROM_PRODUCT = "from-product";

    private NullableNebulaLazy<@Nullable String> propertyValue;
    private NonNullNebulaLazy<@NotNull String> capitalizedPropertyValue;
    private NullableNebulaLazy<Object @Nullable []> args;
    private NullableNebulaLazy<@Nullable Pattern> cleanupPattern;

    private NullableNebulaLazy<@Nullable ProductProfile> currentProduct;
    private NullableNebulaLazy<@Nullable ProductProfile> targetProduct;

    public Property(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent,
                    @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    public boolean isInlineElement() {
        return true;
    }

    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();

        currentProduct = new NullableNebulaLazy<>(() -> {
            if (owner.getHelpSolution().getCurrentProduct() != null) {
                return owner.getHelpSolution().getCurrentProduct();
            }
            return null;
        });

        // Without from-product this is the current product. An unknown product id records PTY004
        // and yields null, and propertyValue then returns null with no further error.
        targetProduct = new NullableNebulaLazy<>(() -> {
            final String fromProduct = getProperty(FROM_PRODUCT);
            if (fromProduct == null) {
                return currentProduct.getValue();
            } else {
                final ProductProfile product = getOwner().getHelpSolution().getProductById(fromProduct);
                if (product == null) {
                    addError(RuntimeProblem.fromTemplate(ProblemId.PropertyBundle.PTY004, this, fromProduct));
                }
                return product;
            }
        });

        propertyValue = new NullableNebulaLazy<>(() -> {
            final String bundle = getBundle();
            final String key = getKey();
            // Both bundle and key must be non-blank; otherwise the code falls through to PTY001.
            if (!StringUtil.isEmptyOrSpaces(bundle) && !StringUtil.isEmptyOrSpaces(key)) {
                final ProductProfile targetProduct = getTargetProduct();
                // A missing product or propmap model returns null without adding an error of its
                // own.
                if (targetProduct == null) {
                    return null;
                }
                final IPropmapModel instance = IPropmapModel.findPropmapModel(targetProduct);
                if (instance == null) {
                    return null;
                }

                final String result = instance.findPropertyValue(bundle, key);
                // A missing value is diagnosed in order: an unknown bundle gives PTY002, a bundle
                // not available for the target product gives PTY005, and otherwise the key is
                // missing, giving PTY003.
                if (result == null) {
                    final IPropmapModel.IPropertyBundle propertyBundle = instance.findPropertyBundle(bundle);
                    if (propertyBundle == null) {
                        addError(RuntimeProblem.fromTemplate(ProblemId.PropertyBundle.PTY002, this, bundle));
                        return null;
                    } else if (!propertyBundle.isAvailableFor(targetProduct.getId())) {
                        addError(RuntimeProblem.fromTemplate(ProblemId.PropertyBundle.PTY005, this, bundle, targetProduct.getId()));
                        return null;
                    }

                    addError(RuntimeProblem.fromTemplate(ProblemId.PropertyBundle.PTY003, this, key));

                    return null;
                }

                // Cleanup runs before the arguments, so the pattern sees the raw template with its
                // placeholders. If cleanupValue returns null (an invalid custom pattern), the
                // Optional stops and the result is null.
                return Optional.of(result)
                        .map(this::cleanupValue)
                        .map(this::applyArguments)
                        .orElse(null);
            }
            addError(RuntimeProblem.fromTemplate(ProblemId.PropertyBundle.PTY001, this));
            return null;
        });

        // Capitalizes with this element's capitalize modifier; the raw value passed in is null
        // when resolution failed.
        capitalizedPropertyValue = new NonNullNebulaLazy<>(() -> {
            String rawValue = propertyValue.getValue();

            return CapsUtilsKt.capitalize(getCapitalizeModifier(), rawValue, this);
        });

        // A blank or missing "args" attribute yields null, which leaves the value untouched by
        // MessageFormat.
        args = new NullableNebulaLazy<>(() -> {
            String argsValue = getProperty(ARGS);
            return Property.parseArgsToArray(argsValue);
        });

        // Order of precedence: cleanup-mode="default" forces the default pattern. Otherwise
        // cleanup-pattern is HTML-unescaped and compiled, and an invalid regex records PTY006 and
        // yields null. With neither, the current product's pattern is used, or the default when
        // there is no current product.
        cleanupPattern = new NullableNebulaLazy<>(() -> {
            if (useDefaultCleanup()) {
                return DEFAULT_PROPERTY_CLEANUP_PATTERN;
            }
            String property = getProperty(CLEANUP_PATTERN);
            if (property != null) {
                try {
                    String regex = StringUtilsKt.unescapeHtml(property);
                    return Pattern.compile(regex);
                } catch (PatternSyntaxException e) {
                    addError(RuntimeProblem.fromTemplate(ProblemId.PropertyBundle.PTY006, this));
                }
                return null;
            } else {
                final ProductProfile product = currentProduct.getValue();
                return product == null ? DEFAULT_PROPERTY_CLEANUP_PATTERN : product.getPropertyCleanupPattern();
            }
        });
    }

    @Nullable
    public String getBundle() {
        return getProperty(BUNDLE);
    }

    @Nullable
    public String getKey() {
        return getProperty(KEY);
    }

    public @NotNull String getValue() {
        return capitalizedPropertyValue.getValue();
    }

    /**
     * Returns the cleaned, argument-applied value before capitalization, or "" when resolution
     * failed.
     */
    public @NotNull String getOriginalValue() {
        return Optional.ofNullable(propertyValue.getValue())
                .orElse("");
    }

    public boolean useDefaultCleanup() {
        return "default".equals(getProperty(CLEANUP_MODE));
    }

    /**
     * A null pattern makes the whole value null; otherwise every match is removed.
     */
    private @Nullable String cleanupValue(@NotNull String rawValue) {
        final Pattern pattern = cleanupPattern.getValue();
        return pattern == null ? null : pattern.matcher(rawValue).replaceAll("");
    }

    /**
     * MessageFormat throws IllegalArgumentException on a malformed template such as an unbalanced
     * brace. That failure is reported as PTY007 and the cleaned text is returned unformatted.
     */
    private @NotNull String applyArguments(@NotNull String value) {
        final Object[] arguments = args.getValue();
        try {
            return doApplyArguments(value, arguments);
        } catch (IllegalArgumentException e) {
            addError(RuntimeProblem.fromTemplate(ProblemId.PropertyBundle.PTY007, this));
            return value;
        }
    }

    /**
     * A static variant for callers outside the model; a formatting failure propagates to the
     * caller instead of being recorded.
     */
    public static String applyArguments(@NotNull String rawValue, @NotNull String argsRawValue) throws IllegalArgumentException {
        Object[] args = parseArgsToArray(argsRawValue);
        return doApplyArguments(rawValue, args);
    }

    /**
     * Without arguments the text is returned as is, so braces and single quotes keep their literal
     * meaning. With arguments, "{0} of {1}" and "3, 5" produce "3 of 5".
     */
    private static String doApplyArguments(@NotNull String rawValue, Object @Nullable [] arguments) throws IllegalArgumentException {
        if (arguments == null) {
            return rawValue;
        }

        return MessageFormat.format(rawValue, arguments);
    }

    public @Nullable ProductProfile getTargetProduct() {
        return targetProduct.getValue();
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitProperty(this);
    }

    /**
     * Each comma-separated piece is stripped. A piece that parses as an int becomes an Integer,
     * and "true" or "false" in any case becomes a Boolean. Anything else stays a string with "\,"
     * replaced by Utils.LIST_SEPARATOR_DEFAULT. A number too large for an int, such as
     * "99999999999", fails parseInt and is kept as a string.
     */
    private static Object @Nullable [] parseArgsToArray(@Nullable String argsValue) {
        if (StringUtil.isEmptyOrSpaces(argsValue)) {
            return null;
        }

        Object[] args = Arrays.stream(NON_ESCAPED_COMMA.split(argsValue))
                .map(String::strip)
                .map((String s) -> {
                    //noinspection CatchMayIgnoreException
                    try {
                        return Integer.parseInt(s);
                    } catch (NumberFormatException n) {
                        if (s.equalsIgnoreCase(Boolean.TRUE.toString()) || s.equalsIgnoreCase(Boolean.FALSE.toString())) {
                            return Boolean.parseBoolean(s);
                        } else {
                            return s.replaceAll("\\\\,", Utils.LIST_SEPARATOR_DEFAULT);
                        }
                    }
                })
                .toArray();
        return args;
    }
}
