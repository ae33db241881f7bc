package stardust.util.youtrack;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * One custom field to set on an issue: its name, the custom field type (sent as "$type") and the value, keyed by
 * "login" for users or "name" for owned values.
 */
public class IssueFieldUpdateBean {
    private String name;
    private String type;
    private Map<String, String> value;

    public IssueFieldUpdateBean(String name, String type, Map<String, String> value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("$type")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getValue() {
        return value;
    }

    public void setValue(Map<String, String> value) {
        this.value = value;
    }
}
