// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.unifiedId;

/** User identifiers handed to the unified-id service; only passed around as a value here. */
public final class InMobiUserDataModel {
    private final String emailId;
    private final String phoneNumber;

    public InMobiUserDataModel(String emailId, String phoneNumber) {
        this.emailId = emailId;
        this.phoneNumber = phoneNumber;
    }

    public String getEmailId() { return emailId; }

    public String getPhoneNumber() { return phoneNumber; }
}
