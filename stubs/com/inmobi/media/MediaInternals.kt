// Stand-ins of InMobi SDK 10.x internals (not served here): the obfuscated com.inmobi.media types
// whose callbacks the app's app.callbacks classes name, with only the members they call. Loads
// nothing: the stand-in SDK shows no ad and creates none of these objects (their constructors are
// private), so every entry point below has nothing to act on and does nothing.
@file:Suppress("ClassName", "UNUSED_PARAMETER", "FunctionName")

package com.inmobi.media

import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import com.inmobi.ads.AdMetaInfo
import kotlin.jvm.internal.Ref

class eb private constructor() {
    companion object {
        @JvmStatic fun a(flag: Ref.BooleanRef?, owner: eb?, copyResult: Int) {}
    }
}

class k4_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: k4_2?, value: Any?, flag: Boolean) {}
    }
}

class q9 private constructor() {
    companion object {
        @JvmStatic fun C(owner: q9?, info: AdMetaInfo?) {}
        @JvmStatic fun z(owner: q9?, info: AdMetaInfo?) {}
        @JvmStatic fun D(owner: q9?, flag: Boolean) {}
    }
}

class rb private constructor() {
    companion object {
        @JvmStatic fun b(owner: rb?) {}
        @JvmStatic fun c(owner: rb?) {}
    }
}

class s8 private constructor() {
    class a_2 private constructor()
}

class t0_2 private constructor() {
    companion object {
        @JvmStatic fun a(holder: s8.a_2?, view: View?, animator: ValueAnimator?) {}
        @JvmStatic fun b(holder: s8.a_2?, view: View?, animator: ValueAnimator?) {}
    }
}

class u6_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: u6_2?) {}
        @JvmStatic fun b(owner: u6_2?) {}
        @JvmStatic fun c(owner: u6_2?) {}
    }
}

class v9 private constructor(context: Context) : View(context) {
    companion object {
        @JvmStatic fun a(owner: v9?) {}
        @JvmStatic fun b(owner: v9?) {}
        @JvmStatic fun c(owner: v9?, player: MediaPlayer?, width: Int, height: Int) {}
    }
}

class y7_2 private constructor(context: Context) : View(context) {
    companion object {
        @JvmStatic fun a(owner: y7_2?, player: MediaPlayer?, width: Int, height: Int) {}
    }
}
