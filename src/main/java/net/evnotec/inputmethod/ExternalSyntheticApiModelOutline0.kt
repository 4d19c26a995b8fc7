/*
 * Declares an empty class in this package, with no members or state.
 */
package net.evnotec.inputmethod

class ExternalSyntheticApiModelOutline0
