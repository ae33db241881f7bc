/*
 * Collects a summary and a description in a modal dialog and files them as a YouTrack issue. The
 * with* builder methods adjust fields before the dialog is shown. Pressing Report schedules the
 * work on a pooled thread and disposes the dialog at once. The background task creates the issue,
 * sets its assignee, type and subsystem, can upload a zip of the IDE log folder, and reports the
 * outcome as a notification that links to the issue. Cancel, the window close button and Escape
 * each just dispose the dialog.
 */
package stardust.actions.ui;

import com.intellij.ide.BrowserUtil;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;
import stardust.util.Writerside;
import stardust.util.ZipUtil;
import stardust.util.youtrack.Issue;
import stardust.util.youtrack.IssueFieldUpdateBean;
import stardust.util.youtrack.YouTrack;

public class StardustIssueReportDialog extends JDialog {
    /**
     * Supplies the project in which the success and error notifications are shown.
     */
    private final HelpSolution solution;
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JCheckBox attachProductLogFilesCheckBox;
    private JTextField summary;
    private JTextArea description;
    /**
     * Sent as the Type field value; stays "Bug" unless withIssueType replaces it.
     */
    private String issueType = "Bug";
    /**
     * Sent as the login in the Assignee field; withAssignee replaces it.
     */
    private String assignee = "jdoe";

    public StardustIssueReportDialog(@NotNull HelpSolution solution) {
        super();

        // setupUI must run first, because it creates every component the rest of the constructor
        // uses.
        this.setupUI();
        this.setContentPane(this.contentPane);
        this.setModal(true);
        this.getRootPane().setDefaultButton(this.buttonOK);
        this.solution = solution;
        this.buttonOK.addActionListener((e) -> {
            this.onOK();
        });
        this.buttonCancel.addActionListener((e) -> {
            this.onCancel();
        });
        // Report is enabled only while the summary has non-blank text. The check runs only on key
        // release, so text set through withSummaryText does not change the button state.
        this.summary.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                StardustIssueReportDialog.this.buttonOK.setEnabled(!StringUtil.isEmptyOrSpaces(StardustIssueReportDialog.this.summary.getText()));
            }
        });
        // The default summary names the plugin version; withSummaryText replaces it.
        this.summary.setText("Problem with Stardust " + Writerside.INSTANCE.getPluginVersion());
        // Replaces the %product% placeholder set in setupUI with the IDE's full product name.
        this.attachProductLogFilesCheckBox.setText(this.attachProductLogFilesCheckBox.getText().replace("%product%", ApplicationNamesInfo.getInstance().getFullProductName()));
        // 0 is DO_NOTHING_ON_CLOSE, so the window close button is handled only by the listener
        // below, which calls onCancel.
        this.setDefaultCloseOperation(0);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                StardustIssueReportDialog.this.onCancel();
            }
        });
        // Escape (key code 27) cancels the dialog while focus is anywhere inside the content pane.
        this.contentPane.registerKeyboardAction((e) -> {
            this.onCancel();
        }, KeyStroke.getKeyStroke(27, 0), 1);
    }

    public StardustIssueReportDialog withMandatoryLogAttach() {
        // Greys out the checkbox while it stays selected, since setupUI selects it. The logs are
        // then always attached.
        this.attachProductLogFilesCheckBox.setEnabled(false);
        return this;
    }

    public StardustIssueReportDialog withFixedSummary() {
        // Stops the user editing the summary; combine this with withSummaryText to fix its text.
        this.summary.setEnabled(false);
        return this;
    }

    public StardustIssueReportDialog withSummaryText(@NotNull String summary) {
        this.summary.setText(summary);
        return this;
    }

    public StardustIssueReportDialog withDescription(@NotNull String description) {
        this.description.setText(description);
        return this;
    }

    public StardustIssueReportDialog withAssignee(@NotNull String assignee) {
        this.assignee = assignee;
        return this;
    }

    public StardustIssueReportDialog withIssueType(@NotNull String issuetType) {
        this.issueType = issuetType;
        return this;
    }

    private void onOK() {
        // The endpoint comes from the system property named by YouTrack.URL_PROPERTY, or from a
        // built-in default if that property is unset.
        YouTrack youTrack = YouTrack.getInstance(System.getProperty(YouTrack.URL_PROPERTY, "https://youtrack.example/api/"));
        // Network work runs off the UI thread. The dialog is disposed right after scheduling, so
        // failures can only be reported through a notification.
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                String summat = this.summary.getText();
                String desc = this.description.getText();
                // Empty fields fall back to fixed text; for example, an empty description is sent
                // as "Something is wrong".
                Issue newIssue = youTrack.createIssue(StringUtil.isNotEmpty(summat) ? summat : "Problem", StringUtil.isNotEmpty(desc) ? desc : "Something is wrong");
                // Sets three custom fields in one call: Assignee by login, Type by name, and
                // Subsystem fixed to Stardust. The returned issue is the one used for the
                // notification link.
                Issue updatedIssue = youTrack.updateFields(List.of(new IssueFieldUpdateBean("Assignee", "SingleUserIssueCustomField", Map.of("login", StardustIssueReportDialog.this.assignee)), new IssueFieldUpdateBean("Type", "SingleOwnedIssueCustomField", Map.of("name", StardustIssueReportDialog.this.issueType)), new IssueFieldUpdateBean("Subsystem", "SingleOwnedIssueCustomField", Map.of("name", "Stardust"))), newIssue);
                if (StardustIssueReportDialog.this.attachProductLogFilesCheckBox.isSelected()) {
                    // The archive goes to a temp file that is deleted after upload, also when the
                    // upload throws.
                    File logArchive = File.createTempFile("stardust.logs", ".zip");
                    try {
                        // Zips the whole IDE log directory into the temp file and then uploads
                        // that file to the newly created issue.
                        ZipUtil.zipFolder(PathManager.getLogPath(), logArchive);
                        youTrack.attachToIssue(newIssue, logArchive);
                    } finally {
                        logArchive.delete();
                    }
                }

                // The link text is the readable issue ID; clicking it opens the issue page in the
                // browser.
                Writerside.INSTANCE.logAndShowNotification("Writerside issue reported", "<a href=\"#\">" + updatedIssue.getIdReadable() + "</a>", NotificationType.INFORMATION, (notification, hyperlinkEvent) -> {
                    BrowserUtil.browse(youTrack.getIssueUrl(updatedIssue));
                }, StardustIssueReportDialog.this.solution.getIdeaProject(), Writerside.ShowPopupTooltip.ALWAYS);
            } catch (Exception e) {
                // Any failure during creation, field update or upload lands here and is shown as
                // an error notification with the exception message. An issue that was already
                // created is left in place.
                Writerside.INSTANCE.logAndShowNotification("Cannot report Writerside issue", e.getMessage(), NotificationType.ERROR, StardustIssueReportDialog.this.solution.getIdeaProject(), Writerside.ShowPopupTooltip.ALWAYS);
                e.printStackTrace();
            }

        });
        // Disposal does not wait for the pooled task to finish.
        this.dispose();
    }

    private void onCancel() {
        this.dispose();
    }

    /**
     * Builds the layout by hand. A two-row root holds the form on top and the buttons below, and a
     * spacer in the bottom row pushes the buttons to the right.
     */
    private void setupUI() {
        JPanel rootPanel = new JPanel();
        this.contentPane = rootPanel;
        rootPanel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        rootPanel.setMaximumSize(new Dimension(837, 837));
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(bottomPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 1, null, null, null));
        Spacer spacer = new Spacer();
        bottomPanel.add(spacer, new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));
        JPanel buttonPanel = new JPanel();
        // Same-size columns give the Report and Cancel buttons equal widths.
        buttonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        bottomPanel.add(buttonPanel, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        JButton reportButton = new JButton();
        this.buttonOK = reportButton;
        reportButton.setText("Report");
        reportButton.setMnemonic('R');
        reportButton.setDisplayedMnemonicIndex(0);
        buttonPanel.add(reportButton, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null));
        JButton cancelButton = new JButton();
        this.buttonCancel = cancelButton;
        cancelButton.setText("Cancel");
        buttonPanel.add(cancelButton, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
        JPanel formPanel = new JPanel();
        // A four-row, two-column grid holds the labels in column 0 and the inputs in column 1. The
        // description label spans rows 1 to 3, the text area sits in row 1 and the checkbox in row
        // 3.
        formPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(formPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel summaryLabel = new JLabel();
        summaryLabel.setText("Summary:");
        formPanel.add(summaryLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel descriptionLabel = new JLabel();
        descriptionLabel.setText("Description:");
        descriptionLabel.setVerticalAlignment(1);
        formPanel.add(descriptionLabel, new GridConstraints(1, 0, 3, 1, 9, 0, 0, 0, null, null, null));
        JCheckBox attachLogsCheckBox = new JCheckBox();
        this.attachProductLogFilesCheckBox = attachLogsCheckBox;
        // Selected by default, so logs are attached unless the user clears the box.
        attachLogsCheckBox.setSelected(true);
        // The constructor replaces the %product% placeholder with the IDE name.
        attachLogsCheckBox.setText("Attach %product% log files");
        formPanel.add(attachLogsCheckBox, new GridConstraints(3, 1, 1, 1, 8, 0, 3, 0, null, null, null));
        JTextField summaryField = new JTextField();
        this.summary = summaryField;
        formPanel.add(summaryField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JTextArea descriptionArea = new JTextArea();
        this.description = descriptionArea;
        descriptionArea.setLineWrap(true);
        descriptionArea.setMargin(new Insets(5, 5, 5, 5));
        descriptionArea.setWrapStyleWord(true);
        // Stops Swing from rendering the description text as HTML.
        descriptionArea.putClientProperty("html.disable", Boolean.TRUE);
        formPanel.add(descriptionArea, new GridConstraints(1, 1, 1, 1, 0, 3, 6, 6, null, new Dimension(150, 50), null));
    }

    /**
     * Returns the root panel built by setupUI.
     */
    public JComponent $$$getRootComponent$$$() {
        return this.contentPane;
    }

}
