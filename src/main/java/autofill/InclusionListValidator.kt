/*
 * Declares a validator type constructed from an InclusionList.
 */
package autofill

import inclusion.InclusionList

class InclusionListValidator
constructor(inclusionList: InclusionList)
