package classpath

import java.io.File

/** Adds files to the search path of a class loader. */
interface PathInstaller {
    fun addPaths(loader: ClassLoader, files: HashSet<File>)
}
