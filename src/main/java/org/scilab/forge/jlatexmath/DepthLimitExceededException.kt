package org.scilab.forge.jlatexmath

/**
 * Thrown when the nesting depth of a parsed formula exceeds the allowed limit.
 */
open class DepthLimitExceededException : ParseException("Maximum formula nesting depth exceeded") {

    /**
     * Fixed serialization version for this exception type.
     */
    private companion object {
        private const val serialVersionUID = 1L
    }

}
