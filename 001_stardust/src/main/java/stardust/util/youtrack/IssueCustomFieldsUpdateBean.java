/*
 * Holds field updates that Jackson writes as a JSON object with one customFields array, the body
 * YouTrack.updateFields posts to an issue.
 */
package stardust.util.youtrack;

import java.util.List;

public class IssueCustomFieldsUpdateBean {
    private List<IssueFieldUpdateBean> customFields;

    public IssueCustomFieldsUpdateBean(List<IssueFieldUpdateBean> fieldsToUpdate) {
        customFields = fieldsToUpdate;
    }

    public List<IssueFieldUpdateBean> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<IssueFieldUpdateBean> customFields) {
        this.customFields = customFields;
    }
}
