package stardust.ui.tocTree

enum class TocElementNodeType {
    REGULAR,

    /**
     * Virtual node on the top of the tree.
     */
    HOME,

    /**
     * Virtual node that has no parent case and can have no parent expected.
     */
    WRAPPER,

    /**
     * Document contained in the included Topic of Contents.
     */
    INCLUDED,

    /**
     * Carries no documented rules. Any restrictions stated on the other values are not implied
     * here.
     */
    URL,

    /**
     * An ill-formed node that has no topic id. No parent case and no path allowed.
     *
     * Not selectable.
     */
    HIDDEN
}
