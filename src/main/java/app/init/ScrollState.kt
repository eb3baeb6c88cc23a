package app.init

/**
 * Scroll state handed to the scroll callback of com.google.common.util.concurrent.A_2 (t);
 * no caller reads anything from it.
 */
open class ScrollState
