/*
 * Pairs each context-information constant with a string key that getKey returns; the strings use
 * their own spelling, not the constant names.
 */
package util.settings;

public enum ContextInfoKey {
    UUID("uuid"),
    UNIQUE_ID("uniqueId"),
    CONTEXT_INFO("contextInfo"),
    /**
     * The string starts with contextString, not contextInfo, so it can't be rebuilt from the
     * constant name.
     */
    CONTEXT_INFO_LONG_NO("contextStringLongNo"),
    CONTEXT_INFO_SHORT_NO("contextStringShortNo"),
    CONTEXT_INFO_HEADER_NO("contextStringHeaderNo"),
    CONTEXT_INFO_LONG_EN("contextStringLongEn"),
    CONTEXT_INFO_SHORT_EN("contextStringShortEn"),
    CONTEXT_INFO_HEADER_EN("contextStringHeaderEn"),
    CONTEXT_INFO_SHOW_CONFIRM_PAGE("showConfirmPage");

    public String key;

    ContextInfoKey (String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
