/*
 * Models a filter over named tokens: a set of token names plus a negation flag, where a negated
 * filter lets through everything except its tokens. Specifications are parsed by
 * TokenFilterParser, names with the group prefix are expanded through an alias context, and
 * canonical text is rebuilt from the parsed set and kept so instances can be re-parsed. The
 * special tokens "all" and "empty" stand for the whole domain and the empty case, and a negated
 * "all" matches nothing. Beyond parsing, the class answers overlap queries and builds unions,
 * intersections, inversions and the part of one filter lying outside another, mostly as new
 * instances parsed from formatted text.
 */
package nebula.util;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TokenFilter {
	@NonNls
	public static final String INSTANCE_GROUP_PREFIX = "@";

	public static final TokenFilter PRIMARY_PLATFORM_FILTER = new TokenFilter("primary", null);

	@NonNls
	public static final String ALL_TOKEN = "all";

	/**
	 * Shared instances; the methods below return copy() of them rather than the shared objects.
	 */
	public static final TokenFilter ALL_FILTER = new TokenFilter(ALL_TOKEN, null);
	/**
	 * Parsed as the negation of ALL_TOKEN, which is the form isNothing checks for.
	 */
	public static final TokenFilter NONE_FILTER = new TokenFilter(Utils.NEGATION + ALL_TOKEN, null);

	@NonNls
	public static final String EMPTY_TOKEN = "empty";

	public static final TokenFilter EMPTY_FILTER = new TokenFilter(EMPTY_TOKEN, null);

	public static final Comparator<String> SORTING_COMPARATOR = String.CASE_INSENSITIVE_ORDER;

	@NonNls
	private static final Logger LOG = Logger.getInstance(TokenFilter.class);

	/**
	 * True when the parsed specification was negated, so the filter lets through everything except
	 * its tokens.
	 */
	private final boolean exclusive;

	/**
	 * Parsed names with aliases already expanded; nonEmptyTokens is the same set minus EMPTY_TOKEN
	 * and is filled only for non-blank specifications, so for blank input it stays empty.
	 */
	private final Set<String> tokens = new HashSet<>();
	private final Set<String> nonEmptyTokens = new HashSet<>();

	/**
	 * Canonical text rebuilt from tokens and exclusive; copy and inverted re-parse it with no
	 * alias context, since aliases were expanded at construction.
	 */
	private final String original;


	/**
	 * Output order follows the set's iteration order; toStringSorted gives a stable form.
	 */
	public static String formatTokenSet(@NotNull Set<String> tokens, boolean negated) {
		String negation = negated ? Utils.NEGATION : "";

		String content = isSingleEmptyToken(tokens) ? EMPTY_TOKEN : String.join(Utils.LIST_SEPARATOR_DEFAULT, tokens);

		return negation + content;
	}

	private static boolean isSingleEmptyToken(@NotNull Set<String> tokens) {
		return tokens.contains(EMPTY_TOKEN) && tokens.size() == 1;
	}

	private TokenFilter(@Nullable String src, @Nullable TokenFilterAliasContext context) {

		// Blank input means every token, not negated.
		if (StringUtil.isEmptyOrSpaces(src)) {
			tokens.add(ALL_TOKEN);
			exclusive = false;
		} else {
			TokenFilterParser.ParseResult res = TokenFilterParser.parse(src);
			exclusive = res.isNegated();

			Set<String> foundTokens = res.getTokenNames();
			// Prefixed names are collected without the prefix and replaced by their expansion, so
			// "@g,x" adds x plus whatever the context maps g to; without a context they stay as
			// literal tokens.
			if (context != null) {
				final Set<String> aliases = new HashSet<>();

				for (String t : foundTokens) {
					if (t.startsWith(INSTANCE_GROUP_PREFIX)) {
						aliases.add(t.substring(INSTANCE_GROUP_PREFIX.length()));
					} else {
						tokens.add(t);
					}
				}

				if (!aliases.isEmpty()) {
					tokens.addAll(context.expandAliases(aliases));
				}
			} else {
				tokens.addAll(foundTokens);
			}
			tokens.forEach(s -> {
				if (!EMPTY_TOKEN.equals(s)) {
					nonEmptyTokens.add(s);
				}
			});
		}

		original = formatTokenSet(tokens, exclusive);
	}

	/**
	 * Returns defaultFilter itself, not a copy, when what is null or its specification is blank.
	 */
	public static @NotNull <T> TokenFilter from(@Nullable T what, @NotNull TokenFilter defaultFilter, @NotNull Function<T, String> toSpecification, @Nullable TokenFilterAliasContext aliasContext) {
		if (what == null) {
			return defaultFilter;
		}

		String specification = toSpecification.fun(what);
		if (StringUtil.isEmptyOrSpaces(specification)) {
			return defaultFilter;
		}

		return new TokenFilter(specification, aliasContext);
	}

	public static @NotNull <T> TokenFilter from(@Nullable T what, @NotNull TokenFilter defaultFilter, @Nullable TokenFilterAliasContext aliasContext) {
		return from(what, defaultFilter, Object::toString, aliasContext);
	}


	public static @NotNull <T> TokenFilter from(@Nullable T what, @Nullable TokenFilterAliasContext aliasContext) {
		// A fresh copy of ALL_FILTER serves as default so the shared instance is never handed out
		// here.
		return from(what, ALL_FILTER.copy(), Object::toString, aliasContext);
	}


	private static boolean isWiderThan(@NotNull Set<String> set, @NotNull Set<String> other) {
		Set<String> testSet = new HashSet<>(set);
		testSet.removeAll(other);

		// wider if set has elements outside of other
		return !testSet.isEmpty();
	}


	public int size() {
		return tokens.size();
	}


	/**
	 * Tells whether some value passes both filters through an ordered chain of special cases, each
	 * later test assuming the earlier ones failed. A null argument stands for the empty case.
	 */
	public boolean intersects(@Nullable TokenFilter filter) {
		if (isNothing()) {
			return false;
		}

		if (filter == null) {
			return includesEmpty();
		}

		// Checked before the all case, since a "nothing" argument also counts as all.
		if (filter.isNothing()) {
			return false;
		}

		if (isAll() || filter.isAll()) {
			return true;
		}

		if (isEmpty()) {
			return filter.isEmpty() || filter.includesEmpty();
		}

		if (filter.isEmpty()) {
			return includesEmpty();
		}

		// Each negated filter rejects only the tokens it names, so something passes both.
		if (isExclusive() && filter.isExclusive()) {
			return true;
		}

		// Holds true when the two token sets share a name.
		boolean disjoint = !Collections.disjoint(tokens, filter.tokens);

		if (!isExclusive() && !filter.isExclusive()) {
			return disjoint;
		}

		// Mixed negation from here; equal named sets mean one filter takes exactly what the other
		// rejects.
		if (nonEmptyTokens.equals(filter.nonEmptyTokens)) {
			return false;
		}

		ImmutableSet<String> common = Sets.intersection(nonEmptyTokens, filter.nonEmptyTokens).immutableCopy();

		// Example: this negated a against a,b gives true through b, while this a against negated
		// a,b gives false.
		if (common.equals(nonEmptyTokens)) {
			return isExclusive();
		}

		if (common.equals(filter.nonEmptyTokens)) {
			return filter.isExclusive();
		}

		return true;
	}


	@Override
	public String toString() {
		return formatTokenSet(tokens, exclusive);
	}


	public boolean isEmpty() {
		return isSingleEmptyToken(tokens);
	}


	public boolean isAll() {
		// An empty token set also counts as all.
		return tokens.contains(ALL_TOKEN) || tokens.isEmpty();
	}


	public boolean isNothing() {
		return isAll() && exclusive;
	}


	/**
	 * Thus negated a includes the empty case while plain a does not.
	 */
	public boolean includesEmpty() {
		return tokens.contains(EMPTY_TOKEN) || isExclusive() && !tokens.contains(EMPTY_TOKEN);
	}


	public boolean isExclusive() {
		return exclusive;
	}


	private boolean nonMatchingNegation(@NotNull TokenFilter filter) {
		return Boolean.compare(filter.exclusive, exclusive) != 0;
	}


	@NotNull
	public String toStringSorted() {
		// Sorted case-insensitively, so equal filters print the same regardless of set order.
		String pre = tokens.stream().sorted(SORTING_COMPARATOR).collect(Collectors.joining(Utils.LIST_SEPARATOR_DEFAULT));

		return isExclusive() ? Utils.NEGATION + pre : pre;
	}


	@NotNull
	public String toStringNeutral() {
		// Token list without the negation prefix, in set order.
		return String.join(Utils.LIST_SEPARATOR_DEFAULT, tokens);
	}


	/**
	 * Flips the negation as inverted does, then replaces the token set with the tokens of all that
	 * this filter does not name, keeping the flipped flag. Example: this a with all a,b,c yields a
	 * negated filter over b and c.
	 */
	@NotNull
	public TokenFilter invertedPreserving(@NotNull TokenFilter all) {
		if (isAll()) {
			return NONE_FILTER.copy();
		}

		if (isNothing()) {
			return ALL_FILTER.copy();
		}

		TokenFilter newFilter;
		if (!isExclusive()) {
			newFilter = new TokenFilter(Utils.NEGATION + original, null);
		} else {
			// without negation
			newFilter = new TokenFilter(original.substring(1), null);
		}

		// Snapshot of this filter's tokens, tested against each token of all.
		Set<String> tok = new HashSet<>(tokens);
		newFilter.tokens.clear();
		all.tokens.forEach(s -> {
			if (!tok.contains(s)) {
				newFilter.tokens.add(s);
			}
		});


		// Re-parsing the edited set rebuilds nonEmptyTokens and original, which the in-place edit
		// left stale; an empty negated result is returned as NONE_FILTER.
		return newFilter.isNothing() ? NONE_FILTER.copy() : new TokenFilter(formatTokenSet(newFilter.tokens, newFilter.exclusive), null);
	}


	/**
	 * Toggles negation by re-parsing original with or without its leading negation prefix; the
	 * token set stays the same.
	 */
	@NotNull
	public TokenFilter inverted() {
		if (isAll()) {
			return NONE_FILTER.copy();
		}

		if (isNothing()) {
			return ALL_FILTER.copy();
		}

		TokenFilter newFilter;
		if (!isExclusive()) {
			newFilter = new TokenFilter(Utils.NEGATION + original, null);
		} else {
			// without negation
			newFilter = new TokenFilter(original.substring(1), null);
		}

		return newFilter;
	}


	private boolean matchingNegation(@NotNull TokenFilter filter) {
		return !nonMatchingNegation(filter);
	}


	public @NotNull Set<@NotNull TokenFilter> split() {
		// One filter per token, each keeping this filter's negation: negated a,b yields negated a
		// and negated b.
		return tokens.stream().map(s -> new TokenFilter(isExclusive() ? Utils.NEGATION + s : s, null)).collect(Collectors.toSet());
	}


	/**
	 * Starts from a copy and changes it only when both filters share negation: plain filters get
	 * the union, re-parsed so nonEmptyTokens follows; negated ones drop the other's tokens only
	 * when intersects reports no overlap. Mixed negation returns the copy unchanged.
	 */
	@NotNull
	public TokenFilter extend(@NotNull TokenFilter filter) {
		TokenFilter result = new TokenFilter(original, null);

		if (matchingNegation(filter)) {
			if (!isExclusive()) {
				result.tokens.addAll(filter.tokens);
				result = new TokenFilter(formatTokenSet(result.tokens, false), null);
			} else {
				if (!intersects(filter)) {
					result.tokens.removeAll(filter.tokens);
				}
			}
		}

		return result;
	}


	/**
	 * Re-parses the canonical text, so the copy owns separate token sets.
	 */
	public final @NotNull TokenFilter copy() {
		return new TokenFilter(original, null);
	}


	/**
	 * Builds the union, checking special cases first; where sets overlap in complex ways it
	 * applies De Morgan: invert both, intersect, invert back.
	 */
	public @NotNull TokenFilter extendWith(@NotNull TokenFilter filter){
		if (equals(filter)) {
			return copy();
		}

		if (isEmpty() && filter.isEmpty()) {
			return copy();
		}

		if (isNothing()) {
			return filter.copy();
		}

		if (filter.isNothing()) {
			// The swapped call reaches the isNothing branch and returns a copy of this.
			return filter.extendWith(this);
		}

		if (isAll() || filter.isAll()) {
			return ALL_FILTER.copy();
		}


		if (matchingNegation(filter) && !isExclusive()) {
			Set<String> extended = new HashSet<>(tokens);
			extended.addAll(filter.tokens);
			return new TokenFilter(StringUtil.join(extended, Utils.LIST_SEPARATOR_DEFAULT), null);
		}

		if (matchingNegation(filter) && isExclusive()) {
			// Example: negated a with negated b; no token is rejected by both, so all passes.
			if (Collections.disjoint(tokens, filter.tokens)) {
				return ALL_FILTER.copy();
			}

			return inverted().intersectWith(filter.inverted()).inverted();
		}

		// Mixed negation from here; the same tokens on both sides, as a with negated a, cover
		// everything.
		if (tokens.equals(filter.tokens)) {
			return ALL_FILTER.copy();
		}

		// Disjoint mixed sets: the negated side already takes the plain side's tokens, so a with
		// negated b gives negated b.
		if (Collections.disjoint(tokens, filter.tokens)) {
			if (isExclusive()) {
				return copy();
			}
			return filter.copy();
		}

		ImmutableSet<String> common = Sets.intersection(tokens, filter.tokens).immutableCopy();

		// Example: negated a with a,b; the plain side covers the one token the negated side
		// rejects.
		if (common.equals(tokens) && isExclusive()) {
			return ALL_FILTER.copy();
		}

		if (common.equals(filter.tokens) && filter.isExclusive()) {
			return ALL_FILTER.copy();
		}

		return inverted().intersectWith(filter.inverted()).inverted();
	}


	/**
	 * Returns NONE_FILTER when intersects finds no overlap, otherwise builds the common part by
	 * negation case.
	 */
	public @NotNull TokenFilter intersectWith(@NotNull TokenFilter filter) {
		if (!intersects(filter)) {
			return NONE_FILTER.copy();
		}

		if (equals(filter)) {
			return copy();
		}

		if (isAll()) {
			return filter.copy();
		}

		if (filter.isAll()) {
			// The swapped call returns through the isAll branch as a copy of this.
			return filter.intersectWith(this);
		}

		// Both negated: reject the union, so negated a with negated b gives negated a,b.
		if (matchingNegation(filter) && filter.isExclusive()) {
			final Set<String> common = new HashSet<>(tokens);
			common.addAll(filter.tokens);

			return new TokenFilter(formatTokenSet(common, true), null);
		}

		if (matchingNegation(filter) && !isExclusive()) {
			// Both plain: keep the tokens named by both.
			return new TokenFilter(tokens.stream().filter(filter.tokens::contains).collect(Collectors.joining(Utils.LIST_SEPARATOR_DEFAULT)), null);
		}

		if (!isExclusive()) {
			// This plain, the other negated: keep tokens the other does not reject, so a,b with
			// negated a gives b.
			return new TokenFilter(tokens.stream().filter(s -> !filter.tokens.contains(s)).collect(Collectors.joining(Utils.LIST_SEPARATOR_DEFAULT)), null);
		}

		if (!filter.isExclusive()) {
			return filter.intersectWith(this);
		}

		return NONE_FILTER.copy();
	}


	/**
	 * Returns what test lets through beyond this filter, or null when this covers all of test,
	 * choosing the case from set relations and the two negation flags.
	 */
	public @Nullable TokenFilter getExceedingArea(@NotNull TokenFilter test){
		if (isNothing()) {
			return test.copy();
		}

		if (isAll() || test.isNothing() || equals(test)) {
			return null;
		}

		if (test.isAll()) {
			// reversed
			return inverted();
		}

		if (tokens.equals(test.tokens) && nonMatchingNegation(test)) {
			return test.copy();
		}

		// Disjoint examples: negated a against negated b exceeds by a; a against b by b; negated a
		// covers b; a against negated b exceeds by negated a,b.
		if (Collections.disjoint(tokens, test.tokens)) {
			if (matchingNegation(test)) {
				if (isExclusive()) {
					return inverted();
				}
				return test.copy();
			}

			if (isExclusive()) {
				return null;
			}

			final Set<String> common = new HashSet<>(tokens);
			common.addAll(test.tokens);

			return new TokenFilter(formatTokenSet(common, true), null);
		}

		// non disjoint
		ImmutableSet<String> common = Sets.intersection(tokens, test.tokens).immutableCopy();

		// Examples: a against a,b gives b; negated a against negated a,b gives null; a against
		// negated a,b gives the whole test; negated a against a,b gives a.
		if (common.equals(tokens)) {
			// A covers A&B
			if (matchingNegation(test)) {
				if (isExclusive()) {
					return null;
				}
				return new TokenFilter(test.tokens.stream().filter(s -> !tokens.contains(s)).collect(Collectors.joining(Utils.LIST_SEPARATOR_DEFAULT)), null);
			}

			if (test.isExclusive()) {
				return new TokenFilter(test.original, null);
			}
			return inverted();
		}

		// Examples: negated a,b against negated a gives b; a,b against a gives null; negated a,b
		// against a gives a; a,b against negated a gives negated a,b.
		if (common.equals(test.tokens)) {
			// B covers A&B
			if (matchingNegation(test)) {
				if (isExclusive()) {
					return new TokenFilter(tokens.stream().filter(s -> !test.tokens.contains(s)).collect(Collectors.joining(Utils.LIST_SEPARATOR_DEFAULT)), null);
				}
				return null;
			}

			if (isExclusive()) {
				return test.copy();
			}

			return inverted();
		}

		// partial overlap: some common elements, neither set covers the other
		if (matchingNegation(test)) {
			// Examples: negated a,b against negated b,c gives a; a,b against b,c gives c.
			if (isExclusive()) {
				return new TokenFilter(tokens.stream().filter(s -> !test.tokens.contains(s)).collect(Collectors.joining(Utils.LIST_SEPARATOR_DEFAULT)), null);
			}
			return new TokenFilter(test.tokens.stream().filter(s -> !tokens.contains(s)).collect(Collectors.joining(Utils.LIST_SEPARATOR_DEFAULT)), null);
		}

		// Example: negated a,b against b,c exceeds by the shared b.
		if (isExclusive()) {
			return new TokenFilter(formatTokenSet(common, false), null);
		}

		// Example: a,b against negated b,c exceeds by everything outside both sets.
		final Set<String> all = new HashSet<>(tokens);
		all.addAll(test.tokens);

		return new TokenFilter(formatTokenSet(all, true), null);
	}


	/**
	 * Compares negation and both token sets; original takes no part, matching hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TokenFilter that = (TokenFilter) o;
		return exclusive == that.exclusive &&
				tokens.equals(that.tokens) &&
				nonEmptyTokens.equals(that.nonEmptyTokens);
	}


	@Override
	public int hashCode() {
		return Objects.hash(exclusive, tokens, nonEmptyTokens);
	}
}
