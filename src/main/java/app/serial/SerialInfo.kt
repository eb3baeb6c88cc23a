package app.serial

/** What the legacy serial decoder read of a payload's header, handed to [SerialPayload.prepare]. */
interface SerialInfo
