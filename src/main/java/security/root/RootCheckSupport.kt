/*
 * Declares a class with no members, constructor parameters or state.
 */
package security.root

class RootCheckSupport
