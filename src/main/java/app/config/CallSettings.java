/*
 * Holds ten fixed call-screen flags that Config reads and writes as one unit. Nothing here can
 * change after construction, so to change a flag a caller builds a new instance and passes it to
 * the matching Config setter.
 */
package app.config;

/**
 * Which call screens are shown, and for which calls. Config stores each flag under its own key.
 */
public class CallSettings {
    /**
     * The first eight fields form four pairs, each with an InContacts twin. unknownCaller and
     * locationEnabled have no twin.
     */
    private final boolean wic;
    private final boolean wicInContacts;
    private final boolean redial;
    private final boolean redialInContacts;
    private final boolean missedCall;
    private final boolean missedCallInContacts;
    private final boolean completedCall;
    private final boolean completedCallInContacts;
    private final boolean unknownCaller;
    private final boolean locationEnabled;

    /**
     * All ten arguments are positional booleans in field order, so swapping two of them still
     * compiles. For example, (false, true, false, true, false, true, false, true, false, false)
     * sets every InContacts flag and nothing else.
     */
    public CallSettings(boolean wic, boolean wicInContacts, boolean redial,
            boolean redialInContacts, boolean missedCall, boolean missedCallInContacts,
            boolean completedCall, boolean completedCallInContacts, boolean unknownCaller,
            boolean locationEnabled) {
        this.wic = wic;
        this.wicInContacts = wicInContacts;
        this.redial = redial;
        this.redialInContacts = redialInContacts;
        this.missedCall = missedCall;
        this.missedCallInContacts = missedCallInContacts;
        this.completedCall = completedCall;
        this.completedCallInContacts = completedCallInContacts;
        this.unknownCaller = unknownCaller;
        this.locationEnabled = locationEnabled;
    }

    public boolean isWic() {
        return wic;
    }

    public boolean isWicInContacts() {
        return wicInContacts;
    }

    public boolean isRedial() {
        return redial;
    }

    public boolean isRedialInContacts() {
        return redialInContacts;
    }

    public boolean isMissedCall() {
        return missedCall;
    }

    public boolean isMissedCallInContacts() {
        return missedCallInContacts;
    }

    public boolean isCompletedCall() {
        return completedCall;
    }

    public boolean isCompletedCallInContacts() {
        return completedCallInContacts;
    }

    public boolean isUnknownCaller() {
        return unknownCaller;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }
}
