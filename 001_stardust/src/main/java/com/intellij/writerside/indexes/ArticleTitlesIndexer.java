/*
 * Builds a file-based index that maps each topic XML or Markdown file to its titles: one per
 * product instance, plus a default. The indexer reads the file's PSI, collects titles from <title>
 * tags or from Markdown metadata, and stores them under the single key "title". The externalizer
 * writes each ArticleTitle as the default title followed by the sequence of all titles.
 * ArticleTitleInfo turns a blank or missing product into ALL when it is constructed.
 */
package com.intellij.writerside.indexes;

import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.DataInputOutputUtil;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.intellij.writerside.nebula.markdown.MetadataKt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.intellij.plugins.markdown.lang.MarkdownFileType;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Indexer that store all titles from the Writerside
 * topics and markdown articles.
 */

public class ArticleTitlesIndexer extends FileBasedIndexExtension<String, ArticleTitlesIndexer.ArticleTitle> {

  /**
   * Identifier used to query this index; map only ever stores entries under the key "title".
   */
  public static final @NonNls ID<String, ArticleTitle> NAME = ID.create("WritersideArticlesTitlesIndex");

  private static final Logger LOG = Logger.getInstance(ArticleTitlesIndexer.class);
  /**
   * Product value meaning a title applies to every instance; a title with no instance filter gets
   * this product.
   */
  public static final String ALL = "all";

  private final ArticleIndexer articleIndexer = new ArticleIndexer();
  private final static Pattern MD_INSTANCE_FILTER_PATTERN = Pattern.compile("\\{.*instance=\"((?:\\\\\"|[^\"])*)\".*}");

  @Override
  @NotNull
  public ID<String, ArticleTitle> getName() {
    return NAME;
  }

  @Override
  @NotNull
  public DataIndexer<String, ArticleTitle, FileContent> getIndexer() {
    return articleIndexer;
  }

  @Override
  @NotNull
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  @NotNull
  public DataExternalizer<ArticleTitle> getValueExternalizer() {
    // Layout per entry is the default title, then a length-prefixed sequence of all titles, each
    // written as title, product, fromAttribute. The default is also inside the sequence, so it is
    // written twice, and read must consume the fields in exactly this order.
    return new DataExternalizer<>() {
      @Override
      public void save(@NotNull DataOutput out, ArticleTitle info) throws IOException {
        writeInfo(out, info.defTitle);
        DataInputOutputUtil.writeSeq(out,
                                     info.titles,
                                     item -> writeInfo(out, item));

      }

      @Override
      public ArticleTitle read(@NotNull DataInput in) throws IOException {
        // Reads the default title first, mirroring save; the constructor applies the blank-to-ALL
        // rule again.
        var defTitle = new ArticleTitleInfo(in.readUTF(), in.readUTF(), in.readBoolean());
        var infos = DataInputOutputUtil.readSeq(in,
                                                () -> new ArticleTitleInfo(in.readUTF(),
                                                                           in.readUTF(),
                                                                           in.readBoolean()));
        return new ArticleTitle(infos, defTitle);
      }

      private void writeInfo(DataOutput out, ArticleTitleInfo info) throws IOException {
        out.writeUTF(info.title);
        out.writeUTF(info.product);
        out.writeBoolean(info.fromAttribute);
      }
    };
  }

  @Override
  @NotNull
  public FileBasedIndex.InputFilter getInputFilter() {
    // Only files with the .topic or Markdown default extension are indexed; other files never
    // reach map.
    return file -> "topic".equals(file.getExtension())
                   || MarkdownFileType.INSTANCE.getDefaultExtension().equals(file.getExtension());
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  public int getVersion() {
    // The platform rebuilds stored data when this number changes, so bump it whenever the
    // serialized layout or the map output changes.
    return 44;
  }

  public static class ArticleTitle {

    /**
     * Holds every title of the file, including the default one.
     */
    public List<ArticleTitleInfo> titles = new ArrayList<>();

    /**
     * Title used when no instance-specific title applies; map assigns it for every file it
     * indexes.
     */
    public ArticleTitleInfo defTitle;

    public ArticleTitle(List<ArticleTitleInfo> titles, ArticleTitleInfo defTitle) {
      this.titles.addAll(titles);
      this.defTitle = defTitle;
    }

    public ArticleTitle() {
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ArticleTitle that = (ArticleTitle)o;
      return titles.equals(that.titles) && defTitle.equals(that.defTitle);
    }

    @Override
    public int hashCode() {
      return Objects.hash(titles, defTitle);
    }

    @Override
    public String toString() {
      return "ArticleTitle{" +
             "titles=" + titles +
             ", defTitle=" + defTitle +
             '}';
    }
  }

  public static class ArticleTitleInfo {
    public String title;
    public String product;

    /**
     * In the XML branch this is true only for the root-attribute or file-name fallback. In the
     * Markdown branch it is true for metadata titles and false for the file-name fallback.
     */
    public boolean fromAttribute;

    ArticleTitleInfo(String title, String product, boolean fromAttribute) {
      this.title = title;
      // A null, empty or whitespace-only product becomes ALL; for example, instance=" " yields
      // product "all".
      this.product = !StringUtil.isEmptyOrSpaces(product) ? product : ALL;
      this.fromAttribute = fromAttribute;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ArticleTitleInfo info = (ArticleTitleInfo)o;
      return fromAttribute == info.fromAttribute && title.equals(info.title) && product.equals(info.product);
    }

    @Override
    public int hashCode() {
      return Objects.hash(title, product, fromAttribute);
    }

    @Override
    public String toString() {
      return "ArticleTitleInfo{" +
             "title='" + title + '\'' +
             ", product='" + product + '\'' +
             ", fromAttribute=" + fromAttribute +
             '}';
    }
  }


  public static class ArticleIndexer implements DataIndexer<String, ArticleTitle, FileContent> {

    static private String cleanQuotes(String in) {
      int start = in.startsWith("\"") ? 1 : 0;
      int end = in.endsWith("\"") ? in.length() - 1 : in.length();
      return in.substring(start, end);
    }


    @Override
    @NotNull
    public Map<String, ArticleTitle> map(@NotNull FileContent inputData) {
      Map<String, ArticleTitle> result = new HashMap<>();
      try {
        final PsiFile psiFile = inputData.getPsiFile();

        if (psiFile instanceof XmlFile) {
          final XmlTag rootTag = ((XmlFile)psiFile).getRootTag();
          // XML files whose root tag is not "topic" index to nothing.
          if (rootTag == null || !rootTag.getName().equals("topic")) return Collections.emptyMap();

          var titles = new ArrayList<ArticleTitleInfo>();
          var arTitle = new ArticleTitle();
          // Each <title> child yields one entry whose product is its instance attribute. A title
          // without one becomes the default, and if several lack it the last one wins. Example:
          // <title instance="a">A</title><title>B</title> gives titles [A/a, B/all] and default B.
          Arrays.stream(rootTag.findSubTags("title")).forEach(t -> {
            var title = new ArticleTitleInfo(t.getValue().getTrimmedText(), t.getAttributeValue("instance"), false);
            if (title.product.equals(ALL)) arTitle.defTitle = title;
            titles.add(title);
          });
          // With no instance-free title, it falls back to the root's title attribute, then to the
          // file name. The fallback is appended as an ALL entry with fromAttribute true.
          if (arTitle.defTitle == null) {
            var attTitle = rootTag.getAttributeValue("title");
            if (StringUtil.isEmptyOrSpaces(attTitle)) {
              attTitle = ((XmlFile)psiFile).getName();
            }
            ArticleTitleInfo defTitle = new ArticleTitleInfo(attTitle, ALL, true);
            titles.add(defTitle);
            arTitle.defTitle = defTitle;
          }
          arTitle.titles = titles;
          result.put("title", arTitle);
        }
        else if (psiFile instanceof MarkdownFile) {
          // Decodes the content with the file's own charset before metadata parsing.
          String fileContents = inputData.getContentAsText().toString();
          var metadata = MetadataKt.computeMarkdownMetadata(fileContents);

          final boolean FROM_ATTRIBUTE = true;

          var titles = new ArrayList<ArticleTitleInfo>();
          ArticleTitleInfo defaultTitle = null;

          // Every "title" property becomes an entry. Only a null instance filter marks the
          // default, so a blank filter stores product ALL without becoming the default. Among
          // unfiltered titles, the last one wins.
          for (var next : metadata.getProperties()) {
            if ("title".equals(next.getName())) {
              String filter = next.getFilterForInstance();
              var nextInfo = new ArticleTitleInfo(next.getValue(), filter, FROM_ATTRIBUTE);
              titles.add(nextInfo);
              if (filter == null) defaultTitle = nextInfo;
            }
          }
          // Without an unfiltered title, the file name becomes the default and is flagged as not
          // coming from an attribute.
          if (defaultTitle == null) {
            defaultTitle = new ArticleTitleInfo(psiFile.getName(), ALL, !FROM_ATTRIBUTE);
            titles.add(defaultTitle);
          }
          if (!titles.isEmpty()) {
            result.put("title", new ArticleTitle(titles, defaultTitle));
          }
        }
      }
      catch (ProcessCanceledException e) {
        throw e;
      }
      catch (Throwable e) {
        // Failures are caught so indexing of other files continues. ControlFlowException is not
        // logged while others are reported, and the file then maps to whatever result already
        // held, which is empty unless the put had run.
        if (!(e instanceof ControlFlowException)) {
          LOG.error("Exception in ArticlePropertiesIndexer.ArticleIndexer.map()", e);
        }
      }

      // An empty result is returned as the shared immutable empty map rather than the HashMap.
      return result.isEmpty() ? Collections.emptyMap() : result;
    }
  }
}
