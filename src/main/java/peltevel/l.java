/*
 * Runs a blocking purchase. The caller's thread shows the form and waits until a handler calls
 * finish, then restores the game screen and returns the paid flag. Button handlers move the form
 * between screens and store the entered values in fields. Slow billing work runs on a new thread,
 * which reads the job field to pick a BillingService operation and then shows the result screen.
 */
package peltevel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// 购买控制: 显示 PurchaseForm, 等玩家付费或取消, 计费交给 BillingService
public final class l implements PurchaseController, Runnable {
    private static final String PROVIDER = "GIGA";
    private static final String CONTACT = "020-55500000-1234";
    private static final int SMS_COST = 2; // 每条计费短信 2 元
    private PurchaseForm form;
    private int price;
    private int coins; // 折合 K 币, 1 元 = 100 K
    private String name;
    private int item;
    private int smsCount;
    private int smsSent;
    private String account; // 登录或充值的手机号
    private String password;
    private String card;
    private int amount;
    private int job; // 后台任务: 0-正版验证 1-计费短信 2-激活短信 3-登录 4-K币支付 5-充值卡
    private boolean paid;
    private boolean done;

    // 显示购买界面, 阻塞到玩家返回游戏或取消, 返回是否已付费
    public final boolean a(MIDlet midlet, Displayable game, int price, String name, int item) {
        this.price = price;
        // Coins are 100 per price unit, so a price of 5 costs 500 coins.
        this.coins = price * 100;
        this.name = name;
        this.item = item;
        // Rounds up to whole messages: price 5 gives (5+1)/2 = 3 messages, and price 4 gives 2.
        this.smsCount = (price + SMS_COST - 1) / SMS_COST;
        this.smsSent = 0;
        // Both flags are reset on every call, so an earlier purchase's result or finish cannot
        // carry into this one.
        this.paid = false;
        this.done = false;
        // The form and its controller link are built once and reused by later calls until
        // a(MIDlet) clears the field.
        if (form == null) {
            form = new PurchaseForm("Thanh to\u00e1n");
            form.setController(this);
        }
        form.showCostOptions(price, coins, name, true);
        Display.getDisplay(midlet).setCurrent(form);
        synchronized (this) {
            // Waits on this object's monitor until finish sets done. Interrupts and spurious
            // wakeups just go round the loop again.
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        Display.getDisplay(midlet).setCurrent(game);
        return paid;
    }

    // 购买失败后: 丢掉这次的界面, 下次购买重新建立
    public final void a(MIDlet midlet) {
        // Clearing the field makes the next a(...) call build a new form.
        form = null;
    }

    /**
     * Called from button handlers on other threads; it sets done and wakes the thread blocked in
     * a(...).
     */
    private synchronized void finish() {
        done = true;
        notifyAll();
    }

    private void start(int job) {
        // run reads this field on the new thread to pick its operation.
        this.job = job;
        new Thread(this).start();
    }

    public final void run() {
        try {
            if (job == 0) {
                // If verify succeeds, the item counts as paid at once; otherwise the billing
                // details screen follows.
                if (BillingService.verify(item)) {
                    paid = true;
                    form.showPurchaseOkPending();
                } else {
                    form.showPurchaseDetails(name, PROVIDER, smsCount, SMS_COST, CONTACT);
                }
            } else if (job == 1) {
                if (!BillingService.sendSms(item, true)) {
                    form.showSmsFailed();
                } else if (++smsSent < smsCount) {
                    form.showSmsConfirmation(smsSent, smsCount - smsSent, name, PROVIDER, SMS_COST, CONTACT);
                } else {
                    paid = true;
                    form.showPurchaseSuccess(BillingService.NUMBER);
                }
            } else if (job == 2) {
                BillingService.sendSms(item, false);
                form.showPurchaseOkPending();
            } else if (job == 3) {
                int balance = BillingService.login(account, password);
                // A negative balance means the login failed. With coins at 500, a balance of 600
                // leads to the payment prompt and 300 leads to the other prompt.
                if (balance < 0) {
                    form.showRetryMessage("\u0110\u0103ng nh\u1eadp th\u1ea5t b\u1ea1i");
                } else if (balance >= coins) {
                    form.showPaymentPrompt(account, balance);
                } else {
                    form.showFreePrompt(account, balance);
                }
            } else if (job == 4) {
                if (BillingService.payCoins(account, coins, item)) {
                    paid = true;
                    form.showPurchaseDone(coins);
                } else {
                    form.showRetryInfo("Thanh to\u00e1n th\u1ea5t b\u1ea1i");
                }
            } else if (job == 5) {
                int credited = BillingService.recharge(card, password, account, amount);
                // A negative credited value means the recharge failed.
                if (credited < 0) {
                    form.showCardRetry("N\u1ea1p ti\u1ec1n th\u1ea5t b\u1ea1i");
                } else {
                    form.showRechargeSuccess(amount, credited, 0, name);
                }
            }
        } catch (Exception e) {
            // Any exception from a billing call is shown on the form, which stays open until the
            // user acts.
            form.showSystemError(e.toString());
        }
    }

    public final void cancelPurchase() {
        finish();
    }

    public final void returnToGame() {
        finish();
    }

    public final void goBack() {
        // Redraws the first screen from the values stored by a(...).
        form.showCostOptions(price, coins, name, true);
    }

    // 话费短信: 说明 -> 是否正版验证 -> 计费信息 -> 逐条发送 -> 成功, 发激活短信
    public final void startSmsPayment() {
        form.showSmsPurchase(smsCount, SMS_COST);
    }

    public final void sendPurchaseSms() {
        form.showConfirmPrompt();
    }

    public final void confirmVerification(boolean verify) {
        // Choosing verification runs job 0 in the background; declining goes straight to the
        // billing details.
        if (verify) {
            form.showVerifying();
            start(0);
        } else {
            form.showPurchaseDetails(name, PROVIDER, smsCount, SMS_COST, CONTACT);
        }
    }

    public final void confirmSmsPayment() {
        form.showSmsPending();
        start(1);
    }

    public final void sendActivation() {
        form.showSmsPending();
        start(2);
    }

    // GIGA K币: 登录 -> 余额足够则支付, 不足则选其他方式
    public final void startLogin() {
        form.showLoginForm();
    }

    public final void login(String phone, String password) {
        this.account = phone;
        this.password = password;
        form.showLoginPending();
        start(3);
    }

    public final void payWithCoins() {
        form.showPaymentPending();
        start(4);
    }

    // 充值卡: 充值到手机号的 K币账户, 成功后用 K币支付
    public final void startCardRecharge() {
        form.showCardEntryForm();
    }

    public final void rechargeWithCard(String card, String password, String phone, int amount) {
        this.card = card;
        this.password = password;
        this.account = phone;
        this.amount = amount;
        form.showChargeProgress();
        start(5);
    }

    // 排行榜和免费 coz 提示没有界面打开, 关掉就回游戏
    public final void selectTopEntry(int index) {
        // Ends the purchase whatever index is chosen.
        finish();
    }

    public final void dismiss() {
        finish();
    }

    public final void openOffer() {
        finish();
    }
}
