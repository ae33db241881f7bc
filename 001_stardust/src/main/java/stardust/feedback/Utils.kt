/*
 * Shared notification group ID for survey invitations and thank-you notifications.
 */
package stardust.feedback

internal const val FEEDBACK_NOTIFICATION_GROUP_ID: String = "Feedback In IDE"
