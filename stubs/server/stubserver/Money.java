package stubserver;

/** The stand-in server's paths for money: audits, orders, coupons, the wallet and commission (see StubServer). */
final class Money {

    private Money() {
    }

    static void register() {
    }
}
