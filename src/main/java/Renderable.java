/**
 * Declares no members of its own and only extends Handler.
 */
interface Renderable extends Handler {
}
