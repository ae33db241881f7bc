package stardust.actions.topics;

import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator;

public class ExpandContentAction extends ToggleContentActionBase {
    public static final String ACTION_ID = "Writerside.Content.Expand";

    public ExpandContentAction() {
        // Selects included tags and any tag the annotator never flagged, so unannotated content is
        // expanded rather than left folded.
        super("Expand Included Content", "Expands content that belongs to the currently selected instance.", (xmlTag) -> {
            Boolean isExcluded = xmlTag.getUserData(ContentConditionalAnnotator.EXCLUDED_CONTENT_KEY);
            return isExcluded == null || !isExcluded;
        }, true);
    }
}
