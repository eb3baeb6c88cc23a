/*
 * Declares SetsKt, a subclass of L that only its own code can construct.
 */
package kotlin.collections

import O5.L

public class SetsKt private constructor() : L()
