/*
 * Builds a new Extras whose map starts as a shallow copy of another instance's entries.
 */
package app.extras

import app.extras.Extras.EmptyExtras

class ExtrasCopy : Extras {

    constructor() {
        entries.putAll(EmptyExtras.EMPTY.entries)
    }

    constructor(initialExtras: Extras) {
        entries.putAll(initialExtras.entries)
    }
}
