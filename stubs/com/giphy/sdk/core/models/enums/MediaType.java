// Stand-in for the Giphy SDK's MediaType (com.giphy.sdk:core), not served here.
package com.giphy.sdk.core.models.enums;

public enum MediaType {
    gif, sticker, text, emoji, video
}
