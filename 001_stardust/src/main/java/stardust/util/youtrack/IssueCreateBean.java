/*
 * Holds the three values through plain getters and setters with no checks, so any field never set
 * stays null.
 */
package stardust.util.youtrack;

/**
 * Body of the request that creates an issue: its summary, description and project.
 */
public class IssueCreateBean {
    private String summary;
    private String description;
    /**
     * The project is given as a reference bean carrying only the project's id, not as a full
     * project record.
     */
    private ProjectReferenceBean project;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ProjectReferenceBean getProject() {
        return project;
    }

    public void setProject(ProjectReferenceBean project) {
        this.project = project;
    }
}
