/*
 * Holds the display labels for the payment choices, one string per method index.
 */
package peltevel;

final class PaymentOptions {
    // 0-话费短信 1-GIGA K币账户 2-充值卡
    static final String[] labels = {
        "Tin nh\u1eafn SMS (c\u01b0\u1edbc \u0111i\u1ec7n tho\u1ea1i)",
        "T\u00e0i kho\u1ea3n GIGA (K \u0111\u1ed3ng xu)",
        "Th\u1ebb tr\u1ea3 tr\u01b0\u1edbc"
    };
}
