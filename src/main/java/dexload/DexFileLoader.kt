package dexload

import java.io.File

/** Loads one dex or apk file into a class loader; true when it was loaded. */
interface DexFileLoader {
    fun loadDexFile(loader: ClassLoader, file: File, directory: File, flag: Boolean): Boolean
}
