// Stand-in for the TalkingData analytics SDK (not served): the user profile attached to a registration event.
package com.tendcloud.tenddata;

public class TalkingDataProfile {
    public static TalkingDataProfile createProfile() {
        return new TalkingDataProfile();
    }
}
