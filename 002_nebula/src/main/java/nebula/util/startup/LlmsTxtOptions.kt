package nebula.util.startup

/**
 * Options for configuring Llms.txt build plugin.
 *
 * @property artifactGenerationMode The mode of artifact generation:
 * [ArtifactGenerationMode.COMBINED_FILE] to merge all files, or
 * [ArtifactGenerationMode.INDIVIDUAL_FILES] to generate separate files.
 * @property fileName The name of the main LLMS text file (if combined).
 * @property directoryName Directory for separate LLMS text files.
 */
data class LlmsTxtOptions(
    val artifactGenerationMode: ArtifactGenerationMode,
    val fileName: String,
    val directoryName: String,
) {
    /**
     * Enum defining modes for generating LLMS artifacts.
     * - [COMBINED_FILE]: Generate a single combined text file.
     * - [INDIVIDUAL_FILES]: Generate separate text files.
     * - [BOTH_COMBINED_AND_INDIVIDUAL_FILES]: Generate both combined and separate text files.
     */
    enum class ArtifactGenerationMode {
        COMBINED_FILE,
        INDIVIDUAL_FILES,
        BOTH_COMBINED_AND_INDIVIDUAL_FILES;

        /**
         * Combined output is produced in two modes; individual files are removed only in
         * COMBINED_FILE, so they survive in both other modes.
         */
        fun shouldGenerateCombinedFile(): Boolean =
            this == BOTH_COMBINED_AND_INDIVIDUAL_FILES || this == COMBINED_FILE

        fun shouldRemoveIndividualFiles(): Boolean = this == COMBINED_FILE
    }

    internal companion object {
        /**
         * Extension added to each individual file; the directory default is used for
         * INDIVIDUAL_FILES output.
         */
        const val DEFAULT_SEPARATE_FILE_EXTENSION = ".txt"
        const val DEFAULT_FILE_NAME = "llms.txt"
        const val DEFAULT_DIRECTORY_NAME = "_llms"
    }
}
