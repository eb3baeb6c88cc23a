package app.consent

/**
 * The prompts whose showing [PromptTracker] paces: [key] names the prompt's due day in `procrastinator.json`,
 * [delayDays] is how many days after being scheduled it becomes due.
 */
enum class PromptType(val key: String, val delayDays: Int) {
    RATING_PROMPT("rating_prompt", 7),
    DRAWER_DISCOVERY("drawer_discovery", 1),
    HOURLY_DISCOVERY("hourly_discovery", 2),
    CARDS_DISCOVERY("cards_discovery", 3),
}
