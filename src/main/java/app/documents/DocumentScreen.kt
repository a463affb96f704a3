/*
 * Names the three document screens the terms sheet can show.
 */
package app.documents

enum class DocumentScreen {
    DEFAULT_DOCUMENTS_SCREEN, TERMS_AND_CONDITIONS_SCREEN, PRIVACY_POLICY_SCREEN
}
