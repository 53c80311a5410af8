// Stand-in (stubs/) for GeckoLib's AnimationState: render data in, the chosen animation out.
package software.bernie.geckolib.animation;

import java.util.Map;
import software.bernie.geckolib.constant.DataTicket;

public class AnimationState<T> {
    private final Map<DataTicket<?>, Object> data;
    private RawAnimation animation;

    public AnimationState(Map<DataTicket<?>, Object> data) { this.data = data; }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> ticket) { return (D) data.get(ticket); }

    public void setAnimation(RawAnimation animation) { this.animation = animation; }

    /**
     * Stores the animation in a local field; GeckoLib passes it to the state's controller.
     */
    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
