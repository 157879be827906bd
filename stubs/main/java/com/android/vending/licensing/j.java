// Stand-in for the licensing library's error codes, as far as the game names them.
package com.android.vending.licensing;

public enum j {
    NOT_MARKET_MANAGED
}
