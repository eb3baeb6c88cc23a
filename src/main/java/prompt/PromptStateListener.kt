package prompt

/** Told of each state change of a [Prompt] (the state constants are in [Prompt.Companion]). */
fun interface PromptStateListener {
    fun onStateChanged(prompt: Prompt, state: Int)
}
