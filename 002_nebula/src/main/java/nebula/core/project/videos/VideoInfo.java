package nebula.core.project.videos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * One entry of a module's videos.json: a video id with its title and thumbnails. Entries are
 * compared by value, so a changed entry replaces the cached one.
 */
public class VideoInfo {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("thumbnails")
    @Expose
    private Thumbnails thumbnails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Thumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoInfo that)) return false;
        return Objects.equals(id, that.id) && Objects.equals(title, that.title)
               && Objects.equals(thumbnailUrls(thumbnails), thumbnailUrls(that.thumbnails));
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, thumbnailUrls(thumbnails));
    }

    // Thumbnails has no value equality of its own, so its URLs are compared.
    private static List<String> thumbnailUrls(Thumbnails t) {
        return t == null ? null : Arrays.asList(t.getDefault(), t.getMedium(), t.getHigh(), t.getStandard(), t.getMaxres());
    }
}
