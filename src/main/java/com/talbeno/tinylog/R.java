package com.talbeno.tinylog;

public final class R {

    private R() {

    }
}
