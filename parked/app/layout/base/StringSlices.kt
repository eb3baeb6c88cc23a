/*
 * Takes a string's first count characters, rejecting negative counts and clamping larger ones to
 * the length.
 */
package app.layout.base

abstract class StringSlices : StringUtil()
{
    companion object
    {
        @JvmStatic
        fun takeFirstChars(count: Int, input: String): String
        {
            require(count >= 0) {
                "Requested character count $count is less than zero."
            }

            val wantedLength = input.length
            // Count 10 on "abc" clamps to 3, returning "abc".
            val endIndex = if (count > wantedLength) wantedLength else count
            return input.substring(startIndex = 0, endIndex = endIndex)
        }
    }
}
