/*
 * Runs one activation attempt through a Driver that the caller supplies, in a fixed order: clamp
 * resources, start, release, then check whether it was blocked for interaction. Stop and a second
 * clamp follow every attempt.
 */
package com.jz.jeremistensura.skill;

public final class AwakeningActivationSequence {
    public enum Result { ACTIVATED, REJECTED, INTERACTIVE }

    public interface Driver {
        void clampResources();
        boolean start();
        void release();
        boolean blockedInteractive();
        void stop();
    }

    private AwakeningActivationSequence() {
    }

    public static Result tap(Driver driver) {
        driver.clampResources();
        try {
            // A failed start still passes through the finally block, so stop and the second clamp
            // also run after a rejection.
            if (!driver.start()) {
                return Result.REJECTED;
            }
            driver.release();
            return driver.blockedInteractive() ? Result.INTERACTIVE : Result.ACTIVATED;
        } finally {
            try {
                driver.stop();
            } finally {
                // Clamp resources again even if stopping fails.
                driver.clampResources();
            }
        }
    }
}
