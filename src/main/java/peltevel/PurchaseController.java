/*
 * Lists the actions the purchase form's screens trigger. The login and card recharge actions carry
 * the values the user entered.
 */
package peltevel;

// PurchaseForm 各界面按键的处理
public interface PurchaseController {
    void cancelPurchase();

    void startSmsPayment();

    void startLogin();

    void startCardRecharge();

    void goBack();

    void confirmSmsPayment();

    void sendActivation();

    void returnToGame();

    void login(String phone, String password);

    void payWithCoins();

    void rechargeWithCard(String card, String password, String phone, int amount);

    void selectTopEntry(int index);

    void dismiss();

    void confirmVerification(boolean verify);

    void openOffer();

    void sendPurchaseSms();
}
