package app.secret

import app.prefs.KeyedValue

// The hidden developer entries of the about screen. Each has its own plain preference key; the
// entries are in fragment_about.xml, hidden, and are taken off the screen while prefs aren't ready.

object SecretSettingAlpha : KeyedValue {
    override val name: String = "secret_setting_alpha"
}

object SecretSettingBravo : KeyedValue {
    override val name: String = "secret_setting_bravo"
}

object SecretSettingCharlie : KeyedValue {
    override val name: String = "secret_setting_charlie"
}

object SecretSettingDelta : KeyedValue {
    override val name: String = "secret_setting_delta"
}

object SecretSettingEcho : KeyedValue {
    override val name: String = "secret_setting_echo"
}

object SecretSettingFoxtrot : KeyedValue {
    override val name: String = "secret_setting_foxtrot"
}

object SecretSettingGolf : KeyedValue {
    override val name: String = "secret_setting_golf"
}
