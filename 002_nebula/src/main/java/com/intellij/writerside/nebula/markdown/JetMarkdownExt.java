/*
 * Adds flexmark-java HTML renderer extensions that stamp rendered elements with attributes giving
 * each node's position in the original Markdown source. The OriginalElementPosition extension
 * keeps the renderer options it is given and registers two parts. One is an attribute provider
 * that adds offset attributes to normally rendered nodes and cleans up attribute names. The other
 * is a node renderer that takes over inline HTML, HTML blocks and inline code. Both pass the text
 * stored under ORIGINAL_CONTENT to OffsetAttributes.forNode, and inline code also turns
 * [text](url) patterns into anchors unless the following node ends with a disable-links marker.
 */
package com.intellij.writerside.nebula.markdown;

import com.intellij.writerside.nebula.markdown.positions.OffsetAttributes;
import com.vladsch.flexmark.ast.Code;
import com.vladsch.flexmark.ast.HtmlBlock;
import com.vladsch.flexmark.ast.HtmlInline;
import com.vladsch.flexmark.html.AttributeProvider;
import com.vladsch.flexmark.html.AttributeProviderFactory;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.html.HtmlWriter;
import com.vladsch.flexmark.html.IndependentAttributeProviderFactory;
import com.vladsch.flexmark.html.renderer.AttributablePart;
import com.vladsch.flexmark.html.renderer.LinkResolverContext;
import com.vladsch.flexmark.html.renderer.NodeRenderer;
import com.vladsch.flexmark.html.renderer.NodeRendererContext;
import com.vladsch.flexmark.html.renderer.NodeRendererFactory;
import com.vladsch.flexmark.html.renderer.NodeRenderingHandler;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.util.data.DataHolder;
import com.vladsch.flexmark.util.data.DataKey;
import com.vladsch.flexmark.util.data.MutableDataHolder;
import com.vladsch.flexmark.util.html.Attribute;
import com.vladsch.flexmark.util.html.MutableAttributes;
import com.vladsch.flexmark.util.misc.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JetMarkdown flexmark-java extensions
 */
public class JetMarkdownExt {
  /**
   * Options key under which the full original Markdown text is stored; it is read from the
   * renderer options for every node whose offsets are computed.
   */
  public static final DataKey<String> ORIGINAL_CONTENT = new DataKey<>("ORIGINAL_CONTENT", "");

  /**
   * Maps null to an empty string. The ampersand is replaced first so the entities made by the
   * later replacements are not escaped again, e.g. a<b becomes a&lt;b rather than a&amp;lt;b.
   */
  public static String escapeHtml(@Nullable String str) {
    return str == null ? "" : str.replace("&", "&amp;")
      .replace("<", "&lt;")
      .replace(">", "&gt;")
      .replace("\"", "&quot;");
  }

  @SuppressWarnings("unused")
  static class OriginalElementPosition implements HtmlRenderer.HtmlRendererExtension {
    /**
     * Options captured by rendererOptions; every OriginalElementPositionProvider built by this
     * extension reads ORIGINAL_CONTENT from here, so rendering relies on rendererOptions having
     * run first.
     */
    MutableDataHolder options;

    static OriginalElementPosition create() {
      return new OriginalElementPosition();
    }

    @Override
    public void rendererOptions(@NotNull MutableDataHolder options) {
      this.options = options;
    }

    @Override
    public void extend(HtmlRenderer.Builder rendererBuilder, String rendererType) {
      rendererBuilder.attributeProviderFactory(OriginalElementPositionProvider.Factory(this));
      rendererBuilder.nodeRendererFactory(InlineHtmlRender.Factory());
    }
  }

  static class InlineHtmlRender implements NodeRenderer {
    // matches the opening of a tag and captures its name
    private static final Pattern TAG_START = Pattern.compile("(<[a-z\\-]+)");
    /**
     * Format for one inserted attribute; the surrounding spaces keep it apart from the tag name
     * and from any attributes already in the tag.
     */
    private static final String ATTRIBUTE = " %s=\"%s\" ";
    /**
     * Markers which, when they end the node after a code span, turn off link conversion inside it.
     * Neither is a suffix of the other, so at most one can match.
     */
    private static final Set<String> DISABLE_LINKS = Set.of("{disable-links}", "{:disable-links}");

    static NodeRendererFactory Factory() {
      return new NodeRendererFactory() {
        @NotNull
        @Override
        public NodeRenderer apply(@NotNull DataHolder options) {
          return new InlineHtmlRender();
        }
      };
    }

    @Override
    public Set<NodeRenderingHandler<?>> getNodeRenderingHandlers() {
      var result = new HashSet<NodeRenderingHandler<?>>();
      result.add(
        new NodeRenderingHandler<>(HtmlInline.class, new NodeRenderingHandler.CustomNodeRenderer<>() {
          @Override
          public void render(HtmlInline node, NodeRendererContext context, HtmlWriter html) {
            // Raw HTML is written back unchanged except for the offset attributes inserted into
            // each opening tag.
            addOffsetAttributes(context, String.valueOf(node.getChars()), node);
          }
        })
      );
      result.add(
        new NodeRenderingHandler<>(HtmlBlock.class, new NodeRenderingHandler.CustomNodeRenderer<>() {
          @Override
          public void render(HtmlBlock node, NodeRendererContext context, HtmlWriter html) {
            addOffsetAttributes(context, String.valueOf(node.getChars()), node);
          }
        })
      );
      result.add(
        new NodeRenderingHandler<>(Code.class, new NodeRenderingHandler.CustomNodeRenderer<>() {
          @Override
          public void render(Code node, NodeRendererContext context, HtmlWriter html) {
            var result = new StringBuilder();
            result.append("<code>");
            var next = node.getNext();
            // A marker on the following sibling, e.g. a code span followed by {:disable-links},
            // switches to plain escaped text with no link conversion.
            if (next != null
                && DISABLE_LINKS.stream().anyMatch(d -> next.getChars().endsWith(d))) {
              var nextText = String.valueOf(next.getChars());
              var codeContent = node.getChars();
              // Each pass starts again from the node's own text, so only the matching marker is
              // removed; backticks are stripped afterwards.
              for (String d : DISABLE_LINKS) {
                if (nextText.endsWith(d)) {
                  codeContent = node.getChars().replace(d, "");
                }
              }
              result.append(escapeHtml(String.valueOf(codeContent.replace("`", ""))));
            } else {
              // Escaping happens before matching. Brackets and parentheses survive it, so
              // [text](url) patterns are still found, but quotes in the URL are already
              // entity-encoded when placed in href.
              var matcher = LINK.matcher(escapeHtml(String.valueOf(node.getChars().replace("`", ""))));
              while (matcher.find()) {
                // LINK has three groups, and group 3 is set only when {nullable} follows the link,
                // e.g. [Foo](foo.md){nullable} yields an anchor with nullable="true".
                String nullable = matcher.groupCount() > 2 && "{nullable}".equals(matcher.group(3)) ? " nullable=\"true\"" : "";
                // quoteReplacement keeps any $ or \ in the link text or URL literal, so they are
                // not read as group references.
                matcher.appendReplacement(result, Matcher.quoteReplacement(
                  "<a href=\"" + matcher.group(2) + "\"" + nullable + ">" + matcher.group(1) + "</a>"));
              }
              matcher.appendTail(result);
            }
            result.append("</code>");
            // The finished string goes through the same offset insertion, so the code element and
            // any generated anchor tags all receive the offset attributes.
            addOffsetAttributes(context, result.toString(), node);
          }
        })
      );
      return result;
    }

    /**
     * Computes the node's offset attributes against the stored source, joins them into one string
     * and inserts it after every opening tag in chars, then writes the result straight to the
     * writer. TAG_START needs a lowercase letter or hyphen after <, so closing tags such as
     * </code> are left alone; e.g. <b>x</b> becomes <b k="v" >x</b>.
     */
    private void addOffsetAttributes(NodeRendererContext context, String chars, Node node) {
      String originalContent = ORIGINAL_CONTENT.get(context.getOptions());
      var offsetAttributes = OffsetAttributes.forNode(originalContent, node);
      var replacement = offsetAttributes.toAttributesList().stream()
        .map(it -> String.format(ATTRIBUTE, it.getFirst(), it.getSecond()))
        .collect(Collectors.joining());
      context.getHtmlWriter().append(TAG_START.matcher(chars).replaceAll("$1" + replacement));
    }
  }

  static class OriginalElementPositionProvider implements AttributeProvider {
    /**
     * Matches any character not allowed in an attribute name by the cleanup in setAttributes.
     */
    private static final Pattern NAME_CLEANER = Pattern.compile("[^a-zA-Z0-9\\-_]");
    private final JetMarkdownExt.OriginalElementPosition pos;

    OriginalElementPositionProvider(OriginalElementPosition pos) {

      this.pos = pos;
    }

    static AttributeProviderFactory Factory(OriginalElementPosition originalElementPosition) {
      return new IndependentAttributeProviderFactory() {
        @NotNull
        @Override
        public AttributeProvider apply(@NotNull LinkResolverContext context) {
          // A new provider is created for each link resolver context, but all of them share the
          // one extension instance and its options.
          return new OriginalElementPositionProvider(originalElementPosition);
        }
      };
    }

    @Override
    public void setAttributes(@NotNull final Node node, @NotNull final AttributablePart part, @NotNull final MutableAttributes attributes) {
      // Offset attributes are added first, so they also pass through the name cleanup below.
      OffsetAttributes offsetAttributes = OffsetAttributes.forNode(ORIGINAL_CONTENT.get(pos.options), node);

      offsetAttributes.toAttributesList()
        .forEach(offset -> attributes.addValue(offset.getFirst(), offset.getSecond()));

      // resolve attribute list
      List<Attribute> toRemove = new ArrayList<>();
      List<Pair<String, String>> toAdd = new ArrayList<>();
      // Changes are collected here and applied after the loop, rather than editing the attributes
      // while iterating over them.
      attributes.forEach((s, a) -> {
        var matcher = NAME_CLEANER.matcher(a.getName());
        if (matcher.find()) {
          String value;
          String newName;
          // A name starting with # becomes an id whose value is that name without disallowed
          // characters, e.g. #intro becomes id="intro". Other names just lose those characters and
          // keep their value, e.g. data:x becomes datax.
          if (a.getName().startsWith("#")) {
            value = matcher.replaceAll("");
            newName = "id";
          } else {
            newName = matcher.replaceAll("");
            value = a.getValue();
          }

          toAdd.add(new Pair<>(newName, value));
          toRemove.add(a);
        }
      });

      // Each added name lacks the disallowed character that the removed name contained, so the two
      // never coincide and removing the originals leaves the added attributes in place.
      toAdd.forEach(p -> attributes.addValue(p.getFirst(), p.getSecond()));
      toRemove.forEach(a -> attributes.remove(a.getName()));
    }
  }

  /**
   * Group 1 is the link text, which is greedy and so runs to the last ]( in the string; group 2 is
   * the URL up to the first closing parenthesis after that; group 3 is an optional trailing
   * {nullable}.
   */
  private static final Pattern LINK = Pattern.compile("\\[(.+)?]\\((.+?)\\)(\\{nullable})*");
}
