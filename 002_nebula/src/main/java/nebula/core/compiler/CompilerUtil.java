/*
 * Static helpers for finding duplicate or distinct elements, inserting map entries without
 * overwriting, and loading classpath resources. The duplicate helpers filter first and then
 * compare elements by a String criterion, tracked in a HashSet that lives for one call. The
 * resource helpers look a name up relative to the reference class first and then retry from the
 * classpath root.
 */
package nebula.core.compiler;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompilerUtil {

    @NotNull
    public static <T> List<T> retrieveDupes(
            @NotNull final Collection<T> fromWhere,
            @NotNull final Function<T, Boolean> filter,
            @NotNull final Function<T, String> criteria
    ) {
        final Set<String> dupeDetector = new HashSet<>();

        // Set.add returns false for a criterion already seen, so the first element with each
        // criterion is dropped and only repeats are kept; criteria a, b, a, a give the second and
        // third a.
        return fromWhere.stream()
                .filter(filter::apply)
                .filter(entry -> !dupeDetector.add(criteria.apply(entry)))
                .collect(Collectors.toList());
    }

    @NotNull
    public static <T> List<T> distinct(
            @NotNull final Collection<T> fromWhere,
            @NotNull final Function<T, Boolean> filter,
            @NotNull final Function<T, String> criteria
    ) {
        return distinct(fromWhere.stream(), filter, criteria);
    }

    @NotNull
    public static <T> List<T> distinct(
            @NotNull final Stream<T> fromWhere,
            @NotNull final Function<T, Boolean> filter,
            @NotNull final Function<T, String> criteria
    ) {
        final Set<String> dupeDetector = new HashSet<>();

        // This is the opposite of retrieveDupes: the first element per criterion is kept, so a, b,
        // a gives the first a and b. The shared HashSet expects a sequential stream.
        return fromWhere
                .filter(filter::apply)
                .filter(entry -> dupeDetector.add(criteria.apply(entry)))
                .collect(Collectors.toList());
    }

    public static <K, V> void putUnique(
            @NotNull final Map<K, V> dest,
            @NotNull final K key,
            @NotNull final V value,
            @NotNull Consumer<V> reporter
    ){
        // The first value stays in the map; the reporter receives the rejected new value, not the
        // one already stored.
        if (dest.putIfAbsent(key, value) != null) {
            reporter.accept(value);
        }
    }



    public static <T> void processDupes(
            @NotNull final Collection<T> fromWhere,
            @NotNull final Function<T, Boolean> filter,
            @NotNull final Function<T, String> criteria,
            @NotNull final Consumer<T> processor

    ) {
        // The processor sees only the repeats, never the first element with each criterion.
        retrieveDupes(fromWhere, filter, criteria).forEach(processor);
    }


    @Nullable
    public static InputStream resourceStream(@NotNull final Class refClass, @NotNull final String name) {
        // A name without a leading slash resolves relative to the class's package, so the retry
        // with "/" looks it up from the classpath root; null if both fail.
        final InputStream resourceAsStream = refClass.getResourceAsStream(name);
        return resourceAsStream == null
                ? refClass.getResourceAsStream("/" + name)
                : resourceAsStream;
    }

    @Nullable
    public static InputStream resourceStream(@NotNull final String name) {
        // Resolves through CompilerUtil's own package and class loader.
        return resourceStream(CompilerUtil.class, name);
    }

    @Nullable
    public static URI resourceUrl(@NotNull final Class refClass, @NotNull final String name) throws URISyntaxException {
        URL result = refClass.getResource(name);
        if(result == null){
            // Same fallback as resourceStream: package-relative lookup first, then from the
            // classpath root.
            result = refClass.getResource("/" + name);
        }
        // toURI can throw URISyntaxException for a URL that is not a valid URI.
        return result == null
                ? null
                : result.toURI();
    }

    @Nullable
    public static URI resourceUrl(@NotNull final String name) throws URISyntaxException {
        return resourceUrl(CompilerUtil.class, name);
    }

}
