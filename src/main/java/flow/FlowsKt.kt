/*
 * Exposes two b_2 providers and an extension that wraps a b_2 only when needed.
 */
package flow

import ab.p_2
import va.b_2
import za.c2_2
import za.e_2
import za.j1_2
import za.u0_2

fun mainFlow(): b_2<*> = e_2(p_2.a_5)

fun ioFlow(): b_2<*> = u0_2(c2_2.a, p_2.a_5)

fun <T> b_2<T>.wrapIfNeeded(): b_2<T> {
    // Wraps the receiver in j1_2 only when a().i() is false.
    if (a().i()) {
        return this
    } else {
        return j1_2(this)
    }
}
