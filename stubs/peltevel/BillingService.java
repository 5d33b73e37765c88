/*
 * Stand-in for the billing service (the paid SMS, the GIGA K-coin account
 * server and the prepaid-card recharge server), which is not rebuilt.
 * It does no network and sends no SMS: every payment answers unpaid, every
 * login and every card is refused. Only a test's own call to setPaid(true)
 * switches it to paid, to reach the success screens.
 */
package peltevel;

public final class BillingService {
    public static final String NUMBER = "0000"; // 没有真实的短信服务号
    private static boolean paid;
    private static int balance; // K币余额, 只在 paid 时变化

    // 只给测试用: 切换成已付费 (余额清零)
    public static void setPaid(boolean on) {
        paid = on;
        balance = 0;
    }

    // 是否已购买 (正版)
    static boolean verify(int item) {
        return paid;
    }

    // 发送一条短信 (charged: 计费短信), 返回是否发出
    static boolean sendSms(int item, boolean charged) {
        return paid;
    }

    // 返回 K币余额, -1 为拒绝登录
    static int login(String phone, String password) {
        return paid ? balance : -1;
    }

    static boolean payCoins(String phone, int coins, int item) {
        if (!paid || balance < coins) {
            return false;
        }
        balance -= coins;
        return true;
    }

    // 返回充入的 K币, -1 为拒绝此卡
    static int recharge(String card, String password, String phone, int amount) {
        if (!paid) {
            return -1;
        }
        balance += amount * 100;
        return amount * 100;
    }
}
