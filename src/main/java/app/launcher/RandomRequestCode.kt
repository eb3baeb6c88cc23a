package app.launcher

import kotlin.random.Random

// Random request code, never below 65536.
object RandomRequestCode: () -> Int{

    /**
     * The result spans 65536 up to Int.MAX_VALUE, since 2147418111 + 65536 = 2147483647.
     */
    override fun invoke(): Int = Random.nextInt(2147418112) + 65536

}
