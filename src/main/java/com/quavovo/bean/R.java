package com.quavovo.bean;

public final class R {
    private R() {
    }
}
