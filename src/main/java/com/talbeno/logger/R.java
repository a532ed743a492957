package com.talbeno.logger;

public final class R {

    private R() {

    }
}
