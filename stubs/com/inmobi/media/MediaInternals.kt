// Stand-ins of InMobi SDK 10.x internals (not served here): the obfuscated com.inmobi.media types
// whose callbacks the app's merged bucket classes (app.callbacks, app.background, app.dispatch,
// app.ui.tint, ui.tasks, inmobi.ads, app.ideas) still name. Loads nothing: the stand-in SDK shows
// no ad and creates none of these objects (their constructors are private), so every entry point
// below has nothing to act on and does nothing.
@file:Suppress("ClassName", "UNUSED_PARAMETER", "FunctionName")

package com.inmobi.media

import android.animation.ValueAnimator
import android.app.ApplicationExitInfo
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import com.inmobi.ads.AdMetaInfo
import kotlin.jvm.internal.Ref
import org.json.JSONObject

// Value types only passed between the entry points.
class g2 private constructor()
class g_2 private constructor()
class i7_2 private constructor()
class i9 private constructor()
class id private constructor()
class k2_2 private constructor()
class n9 private constructor()
class o8 private constructor()
class o9 private constructor()
class t9 private constructor()
class ye private constructor()

class a_2 private constructor() {
    companion object {
        @JvmStatic fun b(owner: a_2?) {}
    }
}

class a9 private constructor() {
    companion object {
        @JvmStatic fun a(owner: a9?, item: i9?, root: ViewGroup?) {}
        @JvmStatic fun a(owner: a9?, item: o8?, view: View?) {}
    }
}

class b0 private constructor() {
    companion object {
        @JvmStatic fun a(owner: b0?) {}
    }
}

class c1_2 private constructor() {
    companion object {
        @JvmStatic fun b(owner: g_2?) {}
        @JvmStatic fun c(value: String?) {}
    }
}

class c3_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: c3_2?) {}
    }
}

class e8 private constructor() {
    companion object {
        @JvmStatic fun a(owner: e8?) {}
    }
}

class eb private constructor() {
    companion object {
        @JvmStatic fun a(flag: Ref.BooleanRef?, owner: eb?, copyResult: Int) {}
    }
}

class ef private constructor() {
    companion object {
        @JvmStatic fun a(owner: ef?) {}
    }
}

class fd private constructor() {
    companion object {
        @JvmStatic fun b(url: String?, headers: Map<String, String>?, request: id?) {}
    }
}

class g1_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: g1_2?) {}
    }
}

class g8 private constructor() {
    companion object {
        @JvmStatic fun a(owner: g8?, view: View?) {}
    }
}

class gf private constructor() {
    companion object {
        @JvmStatic fun a(config: com.inmobi.commons.core.configs.AdConfig.WebAssetCacheConfig?, owner: gf?, context: Context?) {}
    }
}

class k4_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: k4_2?, value: Any?, flag: Boolean) {}
    }
}

class k6_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: k6_2?, value: Int) {}
        @JvmStatic fun a(owner: k6_2?, container: ub?, context: Context?) {}
    }
}

class m_2 private constructor() {
    companion object {
        @JvmStatic fun b(value: Int, action: m1_2?) {}
    }
}

class m1_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: m1_2?) {}
    }
}

class m2_2 private constructor() {
    class b_2 private constructor() {
        class a private constructor() {
            companion object {
                @JvmStatic fun a(webView: WebView?) {}
            }
        }

        companion object {
            @JvmStatic fun a(owner: k2_2?, callback: b_2?, handler: Handler?) {}
        }
    }
}

class n0_2 private constructor() {
    class c private constructor() {
        companion object {
            @JvmStatic fun a(owner: n0_2?) {}
        }
    }
}

class n6_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: n6_2?, value: Int) {}
    }
}

class n8 private constructor() {
    companion object {
        @JvmStatic fun a(owner: n8?, value: ye?) {}
    }
}

class p1_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: p1_2?, container: ub?, requestCode: Int) {}
    }
}

class q2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: q2?, view: View?) {}
    }
}

class q9 private constructor() {
    companion object {
        @JvmStatic fun C(owner: q9?, info: AdMetaInfo?) {}
        @JvmStatic fun z(owner: q9?, info: AdMetaInfo?) {}
        @JvmStatic fun D(owner: q9?, flag: Boolean) {}
    }
}

class qe private constructor() {
    companion object {
        @JvmStatic fun a(owner: qe?) {}
    }
}

class r6_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: r6_2?, value: t9?) {}
    }
}

class rb private constructor() {
    companion object {
        @JvmStatic fun a(owner: rb?, value: i7_2?, json: JSONObject?) {}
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

class u0_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: u0_2?) {}
        @JvmStatic fun a(owner: u0_2?, info: ApplicationExitInfo?) {}
    }
}

class u2_2 private constructor() {
    class b_2 private constructor() {
        companion object {
            @JvmStatic fun a(items: List<*>?) {}
        }
    }
}

class u6_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: u6_2?) {}
        @JvmStatic fun a(owner: u6_2?, value: g2?) {}
        @JvmStatic fun b(owner: u6_2?) {}
        @JvmStatic fun c(owner: u6_2?) {}
    }
}

class u9 private constructor() {
    companion object {
        @JvmStatic fun a(owner: u9?, view: View?) {}
    }
}

/** The ad container web view. */
class ub private constructor() {
    companion object {
        @JvmStatic fun a(owner: ub?) {}
        @JvmStatic fun a(owner: ub?, value: String?) {}
    }
}

class v4_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: v4_2?) {}
    }
}

class v8 private constructor() {
    companion object {
        @JvmStatic fun a(target: Any?, owner: v8?) {}
    }
}

/** A video view of an ad. */
class v9 private constructor(context: Context) : View(context) {
    companion object {
        @JvmStatic fun a(owner: v9?) {}
        @JvmStatic fun b(owner: v9?) {}
        @JvmStatic fun c(owner: v9?, player: MediaPlayer?, width: Int, height: Int) {}
    }
}

class w3_2 private constructor() {
    companion object {
        @JvmStatic fun a(values: Map<*, *>?, context: Context?) {}
        @JvmStatic fun a(insets: WindowInsets?, context: Context?) {}
        @JvmStatic fun a(value: Int, context: Context?) {}
    }
}

class we private constructor() {
    companion object {
        @JvmStatic fun a(owner: we?) {}
    }
}

class x9 private constructor() {
    companion object {
        @JvmStatic fun a(owner: n9?, value: o9?) {}
    }
}

/** A video view of an ad. */
class y7_2 private constructor(context: Context) : View(context) {
    companion object {
        @JvmStatic fun a(owner: y7_2?, player: MediaPlayer?, width: Int, height: Int) {}
    }
}

class y0_2 private constructor() {
    class c private constructor() {
        companion object {
            @JvmStatic fun a(context: Context?, owner: c?) {}
        }
    }
}

class y1_2 private constructor() {
    companion object {
        @JvmStatic fun a(owner: y1_2?) {}
    }
}
