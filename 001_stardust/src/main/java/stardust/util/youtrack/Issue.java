package stardust.util.youtrack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An issue as the tracker returns it; only the ids are read, the other fields of the reply are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Issue {
    private String id;
    private String idReadable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdReadable() {
        return idReadable;
    }

    public void setIdReadable(String idReadable) {
        this.idReadable = idReadable;
    }
}
