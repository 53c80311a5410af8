package com.jz.jeremistensura.constellation;

public final class ProjectionManager {
    private ProjectionManager() {
    }

    public static void init() { } // pending
}
