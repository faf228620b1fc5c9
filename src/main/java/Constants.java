/**
 * Declares no members, so it adds nothing to any type that names it.
 */
interface Constants {
}
