package app.files

import app.core.BackupFile
import app.util4.IntObjectPair
import java.io.IOException

/**
 * The last [maxLines] lines of [file]: how many were kept, and their text with each line ended by
 * a line break.
 */
@Throws(IOException::class)
fun keepLastLines(file: BackupFile, maxLines: Int): IntObjectPair {
    val kept = ArrayDeque<String>(maxLines)
    file.primary.bufferedReader().useLines { lines ->
        for (line in lines) {
            if (kept.size == maxLines) kept.removeFirst()
            kept.addLast(line)
        }
    }
    val text = StringBuilder()
    for (line in kept) text.append(line).append('\n')
    return IntObjectPair(kept.size, text.toString())
}
