// Stand-ins of InMobi SDK 10.x internals (not served here): the obfuscated ad-unit controller
// types whose callbacks the app's merged bucket classes still name. Loads nothing: the stand-in
// SDK shows no ad and creates none of these objects (their constructors are private), so every
// entry point below has nothing to act on and does nothing.
@file:Suppress("ClassName", "UNUSED_PARAMETER", "FunctionName")

package com.inmobi.ads.controllers

import com.inmobi.ads.InMobiAdRequestStatus

class a_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: a_2?, onSuccess: Function0<Unit>?, onFailure: Function1<Any?, Unit>?) {}
    }
}

class b_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: b_2?) {}
    }
}

class c_2 private constructor() {
    companion object {
        @JvmStatic fun A(owner: c_2?, value: Int) {}
    }
}

/** Publisher callbacks of an ad unit. */
class e_2 private constructor() {
    companion object {
        @JvmStatic fun r(unit: a_2?, callbacks: e_2?, status: InMobiAdRequestStatus?) {}
    }
}
