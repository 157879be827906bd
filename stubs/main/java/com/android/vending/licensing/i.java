// Stand-in for the licensing library's check callback: a() is a refusal, a(j) an error.
package com.android.vending.licensing;

public interface i {
    void a();

    void a(j errorCode);
}
