/**
 * Marker interface with no members; nothing shown here implements it.
 */
interface Listener {
}
