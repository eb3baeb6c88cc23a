package app.reflect

import java.lang.reflect.AccessibleObject

/** Lets reflective code read and write [member] even when it is private. */
fun makeAccessible(member: AccessibleObject) {
    member.isAccessible = true
}
