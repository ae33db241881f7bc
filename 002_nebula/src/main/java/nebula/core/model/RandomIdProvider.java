/*
 * Hands out element IDs of the form prefix_counter, tracking both parts per key. The key is the
 * container file's name or, without a file, the owner's name. provideIdFor looks up or creates the
 * key's prefix through nextUniquePrefix, then increments that key's AtomicInteger, so the third ID
 * in a file with prefix "k3x" is "k3x_3". Prefixes come from a StablePrefixComputer, and only when
 * it returns null from a retried java.util.Random draw. resetRandomly and resetWithNewSeed clear
 * all prefixes, counters and drawn numbers.
 */
package nebula.core.model;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.writerside.nebula.util.FastHashKt;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import nebula.core.content.article.Article;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * IDs must be unique within the article file, not for the whole instance.
 * Each ID consists of a per-file prefix followed by a per-file counter.
 */
public final class RandomIdProvider {
    @NonNls
    public static final String PROVIDE_ID_LOG_TEMPLATE = "{0}: provideIdFor for {1}, {2} -> {3}";
    @NonNls
    private static final Logger LOG = Logger.getInstance(RandomIdProvider.class);

    /**
     * Store random numbers that are mapped to file prefixes to avoid collisions, otherwise generated prefixes may be equal breaking the contract of unique ID within file.
     */
    private final Set<Integer> myAlreadyUsedRandoms = new TreeSet<>();

    /**
     * Used to keep idPrefix for each file.
     */
    private final Map<String, String> myFilePrefixes = new ConcurrentHashMap<>();

    /**
     * Per-file counters, so that IDs do not collide within a file.
     */
    private final Map<String, AtomicInteger> myPerFileCounters = new ConcurrentHashMap<>();

    /**
     * The UUID salt is drawn once when the class is loaded, so a key maps to the same prefix for
     * the life of the process but to a different one in another process. Integer.toString never
     * returns null, so with this computer the random branch of nextUniquePrefix is not reached.
     */
    private static final StablePrefixComputer STABLE_FOR_THIS_SESSION_RANDOM_BETWEEN_SESSIONS = new StablePrefixComputer() {
        private final String salt = UUID.randomUUID().toString();

        @Override
        public String computeFor(@NotNull String key) {
            var hash = FastHashKt.fastHash(salt + key);
            var result = Integer.toString(hash, 36);
            if (Character.isDigit(result.charAt(0))) {
                return "z" + result; // avoid prefix starting with a digit
            }
            return result;
        }
    };

    public interface StablePrefixComputer {
        @Nullable String computeFor(@NotNull String key);
    }

    private @NotNull StablePrefixComputer myStablePrefixComputer = STABLE_FOR_THIS_SESSION_RANDOM_BETWEEN_SESSIONS;

    // number of stored randoms above which a hard reset is forced
    private static final int MAX_SIZE = 400_000 * 250;

    /**
     * resetWithNewSeed replaces this with a seeded instance, which makes the random prefixes
     * reproducible.
     */
    private Random random = new Random();
    private int myTotalIds;

    public String provideIdFor(@NotNull ModelBaseElement<?> element) {
        String key = getKey(element);
        // computeIfAbsent stores the prefix once per key, so later calls for the same file reuse
        // it until a reset.
        String idPrefix = myFilePrefixes.computeIfAbsent(key, this::nextUniquePrefix);
        // Counters start at 0 and are incremented before use, so the first ID in a file ends in
        // _1.
        var counter = myPerFileCounters.computeIfAbsent(key, __ -> new AtomicInteger()).incrementAndGet();
        var result = idPrefix + "_" + counter;
        myTotalIds++;
        if (LOG.isDebugEnabled()) {
            var containerFile = element.getOwner().getContainerFile();
            @NonNls String file = containerFile == null ? "<null>" : containerFile.getName();
            LOG.debug(MessageFormat.format(PROVIDE_ID_LOG_TEMPLATE, this, file, element, result));
        }
        return result;
    }

    private static String getKey(@NotNull ModelBaseElement<?> element) {
        var vFile = element.getOwner().getContainerFile();
        if (vFile != null) {
            return vFile.getName();
        }
        return element.getOwner().getName();
    }

    @TestOnly
    public Pattern getIdPatternForArticle(@NotNull Article article) {
        ModelTagElement root = article.getRoot();
        assert root != null;
        var key = getKey(root);
        // Also uses computeIfAbsent, so calling this before any ID was provided for the article
        // registers its prefix, and the pattern still matches IDs generated later.
        var idPrefix = myFilePrefixes.computeIfAbsent(key, this::nextUniquePrefix);
        return Pattern.compile("id=\"" + Pattern.quote(idPrefix) + "_(\\d+)\"");
    }

    /**
     * synchronized guards myAlreadyUsedRandoms, a TreeSet without its own locking, and the shared
     * Random instance.
     */
    private synchronized String nextUniquePrefix(String key) {
        var stable = myStablePrefixComputer.computeFor(key);
        if (stable != null) {
            return stable;
        }
        // Attempt budget: each draw decrements it, and either an unused number or the hundredth
        // draw ends the loop; the hundredth draw accepts a possibly used number after logging an
        // error.
        var result = 100;
        while (true) {
            // make sure we do not have collisions
            int newRandomInt = random.nextInt();
            if (--result <= 0 || !myAlreadyUsedRandoms.contains(newRandomInt)) {
                if (result <= 0) {
                    LOG.error("Cannot find unused id after many attempts, size: " + myAlreadyUsedRandoms.size());
                }
                myAlreadyUsedRandoms.add(newRandomInt);
                // Above MAX_SIZE (400,000 × 250 = 100,000,000 stored numbers) the whole provider
                // is reset, which also restores the default prefix computer.
                if (myAlreadyUsedRandoms.size() > MAX_SIZE) {
                    LOG.error("Required hard reset, client has to reset me between generation sessions");
                    resetRandomly();
                }
                // Radix 36 keeps prefixes short; for example 1295 gives "zz".
                var string = Integer.toString(newRandomInt, 36);
                if (Character.isDigit(string.charAt(0))) {
                    return "i" + string; // avoid prefix starting with a digit
                }
                return string;
            }
        }
    }

    public synchronized void resetRandomly() {
        resetWithNewSeed(random.nextInt(), null);
    }

    @TestOnly
    public synchronized void resetWithNewSeed(int newSeed, @Nullable StablePrefixComputer stablePrefixComputer) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(this + ": resetWithNewSeed: " + newSeed);
        }
        // Counters restart and prefixes are recomputed after this, so IDs issued before the reset
        // can be issued again.
        random = new Random(newSeed);
        myAlreadyUsedRandoms.clear();
        myPerFileCounters.clear();
        myFilePrefixes.clear();

        myStablePrefixComputer = stablePrefixComputer != null ? stablePrefixComputer : STABLE_FOR_THIS_SESSION_RANDOM_BETWEEN_SESSIONS;
    }

    @Override
    public @NonNls String toString() {
        // The file count is the number of counters, which equals the number of keys that have
        // received at least one ID.
        return "RandomIdProvider@" + Integer.toHexString(System.identityHashCode(this))
                + ", total ids: " + myTotalIds + " for " + myPerFileCounters.size() + " files";
    }

}
