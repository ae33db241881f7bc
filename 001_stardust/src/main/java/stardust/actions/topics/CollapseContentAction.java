package stardust.actions.topics;

import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator;

public class CollapseContentAction extends ToggleContentActionBase {
    public static final String ACTION_ID = "Writerside.Content.Collapse";

    public CollapseContentAction() {
        // Tags marked as excluded by the annotator are the ones folded; a null flag means the tag
        // was never annotated and is left alone.
        super("Collapse Excluded Content", "Collapses content that does not belong to the currently selected instance.", (xmlTag) -> {
            Boolean isExcluded = xmlTag.getUserData(ContentConditionalAnnotator.EXCLUDED_CONTENT_KEY);
            return isExcluded != null && isExcluded;
        }, false);
    }
}
