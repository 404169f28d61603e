// Stand-in for the Giphy SDK's RatingType (com.giphy.sdk:core), not served here.
package com.giphy.sdk.core.models.enums;

public enum RatingType {
    g, pg, pg13, r
}
