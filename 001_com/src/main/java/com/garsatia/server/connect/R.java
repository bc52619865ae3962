package com.garsatia.server.connect;

public final class R {
    private R() {
    }
}
