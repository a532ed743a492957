package com.quavovo.network;

public final class R {
    private R() {
    }
}
