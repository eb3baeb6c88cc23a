/*
 * Value holder whose equality and hash cover all four fields, so two params built from the same
 * values compare equal.
 */
package snackbar.internal

class SnackbarParams(val priority: Int, val isDummy: Boolean, val text: CharSequence?, val duration: Int)  {


        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SnackbarParams) return false

            if (priority != other.priority) return false
            if (isDummy != other.isDummy) return false
            if (text != other.text) return false
            if (duration != other.duration) return false

            return true
        }

        override fun hashCode(): Int {
            var result = priority
            result = 31 * result + isDummy.hashCode()
                    // Null text hashes as 0. For example, priority 2, isDummy false (hash 1237),
                    // null text and duration 0 give 31*(31*(31*2+1237)+0)+0 = 1248339.
                    result = 31 * result + (text?.hashCode() ?: 0)
            result = 31 * result + duration
            return result
        }

        override fun toString(): String {
            return "Params(priority=$priority, isDummy=$isDummy, text=$text, duration=$duration)"
        }
}
