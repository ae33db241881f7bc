package stardust.util.youtrack;

/**
 * Points a new issue at its project by the project's id.
 */
public class ProjectReferenceBean {
    private String id;

    public ProjectReferenceBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
