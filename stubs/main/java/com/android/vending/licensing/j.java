package com.android.vending.licensing;

/** Stand-in for the licensing library's error codes, as far as the game names them. */
public enum j {
    NOT_MARKET_MANAGED
}
