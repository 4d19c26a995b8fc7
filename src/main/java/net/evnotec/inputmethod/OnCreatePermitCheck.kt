/*
 * Runs the IME permit checker's innerCheck and then its checkVip, suspending through both in that
 * order.
 */
package net.evnotec.inputmethod

class OnCreatePermitCheck(
    val ime: EvnotecIme
) {
    suspend fun invoke() {
        ime.permitChecker.innerCheck()
        ime.permitChecker.checkVip()
    }
}
