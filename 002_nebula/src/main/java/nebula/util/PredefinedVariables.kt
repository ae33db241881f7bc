/*
 * Names the built-in variables, and collects all seven in one set so callers can check whether a
 * name is predefined.
 */
package nebula.util

object PredefinedVariables {

    const val VAR_INSTANCE_ID = "currentId"
    const val VAR_INSTANCE_NAME = "instance"
    const val VAR_INSTANCE_NAME_LOWERCASE = "instance-lowercase"
    const val VAR_INSTANCE_VERSION = "instance-version"
    const val VAR_INSTANCE_STATUS = "instance-state"
    const val VAR_TOPIC_ID = "thisTopic"
    const val VAR_ELEMENT_INDEX_NUMBER = "NUM"

    /**
     * Membership uses string equality, so a check must match the exact case, such as "NUM".
     */
    val PREDEFINED_VARS = setOf(
        VAR_INSTANCE_ID,
        VAR_INSTANCE_NAME,
        VAR_INSTANCE_NAME_LOWERCASE,
        VAR_INSTANCE_VERSION,
        VAR_INSTANCE_STATUS,
        VAR_TOPIC_ID,
        VAR_ELEMENT_INDEX_NUMBER
    )
}
