/*
 * Runs only the IME permit checker's innerCheck and suspends until it finishes.
 */
package net.evnotec.inputmethod

class OnStartInputViewPermitCheck(
    val ime: EvnotecIme
) {
    suspend fun invoke() {
        ime.permitChecker.innerCheck()
    }
}
