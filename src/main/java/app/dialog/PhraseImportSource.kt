package app.dialog

/**
 * Why [PhraseEditorDialog] is opened; it picks the title, the submit label, the first step and whether the
 * "also add to pool" option is shown.
 */
enum class PhraseImportSource {
    /** New phrase for the user's own pool (Phrases screen). */
    ADD_TO_POOL,
    /** Editing one of the user's phrases. */
    EDIT,
    /** New idea typed from scratch on the Ideas screen, optionally also added to the pool. */
    ADD_TO_IDEAS_DIRECTLY,
    /** A ready phrase going between the pool and the ideas (an idea taken into the pool, or a phrase offered as an idea). */
    IMPORT_FROM_IDEAS,
    /** A phrase typed for a caller that takes the result itself. */
    INPUT,
}
