package com.zenderia.facebook;

public final class R {

    private R() {
    }
}
