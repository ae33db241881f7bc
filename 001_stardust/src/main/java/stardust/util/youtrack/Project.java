package stardust.util.youtrack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A tracker project as listed by the admin projects request (fields id, name and shortName).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Project {
    private String id;
    private String name;
    private String shortName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
