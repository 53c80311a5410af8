// Stand-in (stubs/) for GeckoLib's DataTicket.
package software.bernie.geckolib.constant;

public record DataTicket<D>(String id) {
}
