/*
 * Lists the social and contact link kinds a build profile can name, each pairing a lowercase key
 * with a localized label. Callers map a configured key back to an entry with findForValue, then
 * turn that entry into display text for a given product with computeLabelForProduct, which fills
 * the product name into the label.
 */
package nebula.core.config.buildprofiles

import com.intellij.BundleBase
import nebula.util.i18n.NebulaBundle
import org.jetbrains.annotations.Nls
import java.util.function.Supplier

/**
 * value is the key that findForValue matches against; label supplies the text that
 * computeLabelForProduct formats.
 */
enum class SocialType(val value: String, val label: Supplier<@Nls String>) {

    /**
     * Each entry's bundle key is social.type.<value>.label, and each passes "{0}" to
     * messagePointer so the label keeps a placeholder that computeLabelForProduct later replaces
     * with the product name.
     */
    FACEBOOK(
        "facebook", NebulaBundle.messagePointer("social.type.facebook.label", "{0}")
    ),
    TWITTER(
        "twitter", NebulaBundle.messagePointer("social.type.twitter.label", "{0}")
    ),
    LINKEDIN(
        "linkedin", NebulaBundle.messagePointer("social.type.linkedin.label", "{0}")
    ),
    SLACK(
        "slack", NebulaBundle.messagePointer("social.type.slack.label", "{0}")
    ),
    DISCORD(
        "discord", NebulaBundle.messagePointer("social.type.discord.label", "{0}")
    ),
    STACKOVERFLOW(
        "stackoverflow", NebulaBundle.messagePointer("social.type.stackoverflow.label", "{0}")
    ),
    YOUTUBE(
        "youtube", NebulaBundle.messagePointer("social.type.youtube.label", "{0}")
    ),
    INSTAGRAM(
        "instagram", NebulaBundle.messagePointer("social.type.instagram.label", "{0}")
    ),
    TELEGRAM(
        "telegram", NebulaBundle.messagePointer("social.type.telegram.label", "{0}")
    ),
    REDDIT(
        "reddit", NebulaBundle.messagePointer("social.type.reddit.label", "{0}")
    ),
    MASTODON(
        "mastodon", NebulaBundle.messagePointer("social.type.mastodon.label", "{0}")
    ),
    GITHUB(
        "github", NebulaBundle.messagePointer("social.type.github.label", "{0}")
    ),
    GITLAB(
        "gitlab", NebulaBundle.messagePointer("social.type.gitlab.label", "{0}")
    ),
    BITBUCKET(
        "bitbucket", NebulaBundle.messagePointer("social.type.bitbucket.label", "{0}")
    ),
    WEIBO(
        "weibo", NebulaBundle.messagePointer("social.type.weibo.label", "{0}")
    ),
    WECHAT(
        "wechat", NebulaBundle.messagePointer("social.type.wechat.label", "{0}")
    ),

    BLUESKY(
        "bluesky", NebulaBundle.messagePointer("social.type.bluesky.label", "{0}")
    ),
    GOOGLEAPP(
        "googleapp", NebulaBundle.messagePointer("social.type.googleapp.label", "{0}")
    ),
    APPLE(
        "apple", NebulaBundle.messagePointer("social.type.apple.label", "{0}")
    ),

    BLOG(
        "blog", NebulaBundle.messagePointer("social.type.blog.label", "{0}")
    ),
    RSS(
        "rss", NebulaBundle.messagePointer("social.type.rss.label", "{0}")
    ),
    EMAIL(
        "email", NebulaBundle.messagePointer("social.type.email.label", "{0}")
    ),
    BUGTRACKER(
        "bugtracker", NebulaBundle.messagePointer("social.type.bugtracker.label", "{0}")
    ),
    LOCATION(
        "location", NebulaBundle.messagePointer("social.type.location.label", "{0}")
    ),
    BILIBILI(
        "bilibili", NebulaBundle.messagePointer("social.type.bilibili.label", "{0}")
    );

    /**
     * Reads the label text, then BundleBase.format replaces {0} with productName: a label of "{0}
     * on GitHub" with product "Docs" gives "Docs on GitHub".
     */
    @Nls
    fun computeLabelForProduct(@Nls productName: String): String = BundleBase.format(label.get(), productName)

    companion object {
        // Linear scan of entries with exact, case-sensitive equality: "github" yields GITHUB,
        // while "GitHub" or an unknown key yields null. All keys are distinct, so at most one
        // entry matches; @JvmStatic lets Java call it directly on SocialType.
        @JvmStatic
        fun findForValue(value: String): SocialType? = entries.find { it.value == value }
    }
}
