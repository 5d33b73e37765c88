/*
 * Runs a loop that updates four text items about once a second while the form's state stays -1.
 * Each pass shows the seconds left until the expected time, the seconds elapsed, a bar of '|'
 * marks and a percentage.
 */
package peltevel;

import javax.microedition.lcdui.StringItem;

// 充值进度: 界面状态保持 -1 时每秒更新一次
final class ChargeProgressTask implements Runnable {
    private static final int EXPECTED = 120; // 预计 2 分钟
    private final StringItem eta;
    private final PurchaseForm form;
    private final StringItem elapsed;
    private final StringItem progress;
    private final StringItem credits;

    ChargeProgressTask(StringItem eta, PurchaseForm form, StringItem elapsed, StringItem progress, StringItem credits) {
        this.eta = eta;
        this.form = form;
        this.elapsed = elapsed;
        this.progress = progress;
        this.credits = credits;
    }

    public final void run() {
        long start = System.currentTimeMillis();
        // The body runs at least once, so the items are filled even if the state has already left
        // -1.
        do {
            int s = (int) ((System.currentTimeMillis() - start) / 1000);
            // The percentage stops at 99 once the expected time is reached, so it never shows 100.
            // For example, s=30 gives 30*100/120 = 25, and s=150 gives 99.
            int percent = s >= EXPECTED ? 99 : s * 100 / EXPECTED;
            eta.setText(new StringBuffer().append("c\u00f2n ").append(Math.max(EXPECTED - s, 0)).append(" gi\u00e2y").toString());
            elapsed.setText(new StringBuffer().append("\u0110\u00e3 qua ").append(s).append(" gi\u00e2y").toString());
            StringBuffer bar = new StringBuffer();
            // Each mark stands for 5 percent, so 25 percent draws 5 marks and the most drawn is
            // 19.
            for (int i = 0; i < percent / 5; i++) {
                bar.append('|');
            }
            progress.setText(bar.toString());
            credits.setText(new StringBuffer().append(percent).append("%").toString());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the task without another update.
                return;
            }
        } while (PurchaseForm.getState(form) == -1);
    }
}
