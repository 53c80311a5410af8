// Stand-in (stubs/) for GeckoLib's RawAnimation: named stages in order.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() { return new RawAnimation(); }

    /**
     * Stages are kept as plain strings with the loop type added as text, not as GeckoLib's stage
     * objects.
     */
    public RawAnimation thenPlay(String name) { stages.add(name); return this; }
    public RawAnimation thenLoop(String name) { stages.add(name + " (loop)"); return this; }
    public RawAnimation thenPlayAndHold(String name) { stages.add(name + " (hold)"); return this; }
}
