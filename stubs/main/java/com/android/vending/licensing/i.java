package com.android.vending.licensing;

/** Stand-in for the licensing library's check callback: a() is a refusal, a(j) an error. */
public interface i {
    void a();

    void a(j errorCode);
}
