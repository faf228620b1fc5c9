/**
 * Declares no members, so the types that implement it gain nothing from it.
 */
interface Handler {
}
