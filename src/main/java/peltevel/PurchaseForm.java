/*
 * Drives an in-game purchase flow on one LCDUI form that is rebuilt into a different screen for
 * each step: payment choice, SMS payment, login, coin payment, prepaid-card recharge, progress,
 * results and a few prompts. Each show method clears the items, removes the two current commands,
 * adds new ones, appends content and records a numeric state. commandAction then uses that state
 * and which command fired to choose one PurchaseController call. The text fields and option group
 * are shared fields that several screens recreate, so commandAction always reads whatever the most
 * recently built screen left in them.
 */
package peltevel;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Acts as its own CommandListener, so one commandAction handles every screen. Callers must call
 * setController before showing any screen that has commands.
 */
public final class PurchaseForm extends Form implements CommandListener {
    /**
     * OK-type command of the current screen, recreated by every show method that offers one.
     * commandAction matches commands by reference, so a command from an earlier screen, once
     * removed, can never be taken for the new one.
     */
    private Command primaryCommand;
    /**
     * CANCEL-type command of the current screen. After a screen that adds only a primary command,
     * this still holds the previous command, which is no longer on the form and so cannot fire.
     */
    private Command secondaryCommand;
    /**
     * Values the existing note omits: 1 is also set by the SMS confirmation and SMS failure
     * screens, 6 by showRetryInfo, 9 card retry, 10 recharge success, 11 top list, 12 verification
     * question, 13 coz offer, 14 system error, 15 SMS purchase explanation, and -1 for waiting
     * screens, which have no commands and match no branch.
     */
    private int state; //0-支付方式 1-确认支付 2-返回游戏 3-购买成功 4-登录窗口 5-重试 6-K币支付 7-余额不足 8-充值窗口 
    /**
     * Receives every user decision. It stays null until setController is called.
     */
    private PurchaseController controller;
    /**
     * Rebuilt by showCostOptions, showFreePrompt and showTopList. Its selected index is read in
     * states 0, 7 and 11, so it must belong to the screen that set the current state.
     */
    private ChoiceGroup optionGroup;
    /**
     * Face-value list of the card recharge screen. Only showCardEntryForm builds it, and only
     * state 8 reads it.
     */
    private ChoiceGroup denominationGroup;
    /**
     * Created by both showLoginForm and showCardEntryForm with an 11-character limit. The later
     * call replaces the earlier field and discards its text.
     */
    private TextField phoneField;
    /**
     * Holds the 4-character login password or the 20-character card password, depending on which
     * of the two entry screens was built last.
     */
    private TextField passwordField;
    /**
     * Card number field of the recharge screen. It is passed to the controller without any length
     * check.
     */
    private TextField cardField;
    /**
     * Second copy of the phone number. It must equal phoneField exactly before a recharge request
     * is sent.
     */
    private TextField confirmPhoneField;
    /**
     * Empty item on the login and recharge screens where validation messages appear, so the user
     * stays on the same screen to correct the input.
     */
    private StringItem statusItem;
    /**
     * Maps positions in optionGroup to payment codes. Each code indexes PaymentOptions.labels and
     * picks the action in commandAction: 0 SMS, 1 login, 2 card recharge. Row 0 is for the
     * payment-method screen. Row 1 omits code 1 for the insufficient-balance screen, so there the
     * second entry is card recharge (optionMap[1][1] == 2).
     */
    private final int[][] optionMap = {
        {0, 1, 2},
        {0, 2}
    };

    public PurchaseForm(String title) {
        super(title);
        // Registering here means every screen built later sends its commands to commandAction
        // without registering again.
        this.setCommandListener(this);
    }

    public final void setController(PurchaseController controller) {
        // Must happen before the user can trigger a command, because every active branch of
        // commandAction calls through this reference.
        this.controller = controller;
    }

    /**
     * Chooses the controller call from the current state and from which of the two current
     * commands fired. A state with no branch, such as -1, and a command the state does not handle
     * are both ignored, so the screen stays as it is until the controller shows another one.
     */
    public final void commandAction(Command c, Displayable d) {
        if (state == 0) {
            // 支付方式选择
            if (c == secondaryCommand) {
                controller.cancelPurchase();
            } else if (c == primaryCommand) {
                // The row lookup turns a visible position into a code. With allowCoin true,
                // picking the third entry gives optionMap[0][2] == 2, which starts card recharge.
                // With allowCoin false only one entry exists, and index 0 maps to code 0.
                if (optionMap[0][optionGroup.getSelectedIndex()] == 0) {
                    // 话费支付
                    controller.startSmsPayment();
                } else if (optionMap[0][optionGroup.getSelectedIndex()] == 1) {
                    // Coin payment needs a login first, so choosing code 1 opens the login screen.
                    controller.startLogin();
                } else if (optionMap[0][optionGroup.getSelectedIndex()] == 2) {
                    // 卡支付
                    controller.startCardRecharge();
                }
            }
        } else if (state == 1) {
            // 确认话费支付
            if (c == secondaryCommand) {
                controller.goBack();
            } else if (c == primaryCommand) {
                controller.confirmSmsPayment();
            }
        } else if (state == 3) {
            // 购买成功，发送激活短信
            if (c == primaryCommand) {
                controller.sendActivation();
            } else if (c == secondaryCommand) {
                controller.returnToGame();
            }
        } else if (state == 4) {
            // 用户登陆界面 
            if (c == primaryCommand) {
                // Only the length is checked. The field limit is 11, so the phone number passes
                // only at exactly 11 characters, and the message appears without changing state.
                if (phoneField.getString().length() < 11) {
                    statusItem.setText("Thi\u1ebfu ch\u1eef s\u1ed1 s\u1ed1 \u0111i\u1ec7n tho\u1ea1i");
                } else if (passwordField.getString().length() < 4) {
                    statusItem.setText("\u00cdt h\u01a1n s\u1ed1 l\u01b0\u1ee3ng m\u1eadt kh\u1ea9u");
                } else {
                    // The typed strings are passed as they are. The controller is expected to show
                    // a waiting or retry screen next.
                    controller.login(phoneField.getString(), passwordField.getString());
                }
            } else if (c == secondaryCommand) {
                controller.goBack();
            }
        } else if (state == 5) {
            // 重试界面
            if (c == primaryCommand) {
                controller.startLogin();
            } else if (c == secondaryCommand) {
                controller.goBack();
            }
        } else if (state == 6) {
            // 收费产品确认
            if (c == primaryCommand) {
                controller.payWithCoins();
            } else if (c == secondaryCommand) {
                controller.goBack();
            }
        } else if (state == 2) {
            // 返回游戏
            if (c == primaryCommand) {
                controller.returnToGame();
            } 
        } else if (state == 7) {
            if (c == primaryCommand) {
                // Row 1 has two entries: index 0 maps to SMS payment and index 1 to card recharge.
                // No code 1 exists in this row, so login cannot be chosen here.
                if (optionMap[1][optionGroup.getSelectedIndex()] == 0) {
                    // 话费支付
                    controller.startSmsPayment();
                } else if (optionMap[1][optionGroup.getSelectedIndex()] == 2) {
                    // 卡支付
                    controller.startCardRecharge();
                }
            } else if (c == secondaryCommand) {
                controller.cancelPurchase();
            }
        } else if (state == 8) {
            // 充值卡充值
            if (c == primaryCommand) {
                // The phone number must be full length and match its confirmation copy. The card
                // number and password are not checked before the request.
                if (phoneField.getString().length() < 11) {
                    statusItem.setText("Thi\u1ebfu ch\u1eef s\u1ed1 s\u1ed1 \u0111i\u1ec7n tho\u1ea1i");
                } else if (!phoneField.getString().equals(confirmPhoneField.getString())) {
                    statusItem.setText("Nh\u1eadp s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a hai kh\u00e1c nhau");
                } else {
                    // passwordField here is the card password, because showCardEntryForm replaced
                    // the login field. Every denomination label is a plain number, so parseInt
                    // succeeds. Picking "100", for example, passes 100.
                    controller.rechargeWithCard(cardField.getString(), passwordField.getString(), 
                            phoneField.getString(), 
                            Integer.parseInt(denominationGroup.getString(denominationGroup.getSelectedIndex())));
                }
            } else if (c == secondaryCommand) {
                controller.goBack();
            }
        } else if (state == 9) {
            //充值失败重试
            if (c == primaryCommand) {
                // A retry rebuilds the card entry screen with fresh, empty fields.
                controller.startCardRecharge();
            } else if (c == secondaryCommand) {
                controller.goBack();
            }
        } else if (state == 10) {
            //充值成功，确认购买
            if (c == primaryCommand) {
                // After a successful recharge, OK goes straight to coin payment for the pending
                // item.
                controller.payWithCoins();
            } else if (c == secondaryCommand) {
                controller.goBack();
            }
        } else if (state == 11) {
            //排行榜选择
            if (c == primaryCommand) {   
                // Passes the zero-based position. The labels are numbered from 1, so the entry
                // shown as "3)" sends index 2.
                controller.selectTopEntry(optionGroup.getSelectedIndex());
            }else if (c == secondaryCommand){
                controller.dismiss();
            }
        } else if (state == 12) {
            //是否先进行正版验证
            if (c == primaryCommand) {   
                // True means the user accepted the verification step and false means the user
                // declined it. Both paths go to the same controller method.
                controller.confirmVerification(true);
            } else if (c == secondaryCommand) {
                controller.confirmVerification(false);
            }
        } else if (state == 13) {
            //免费coz提示
            if (c == primaryCommand) {   
                controller.openOffer();
            } else if (c == secondaryCommand) {
                controller.dismiss();
            }
        } else if (state == 14) {
            //系统错误
            if (c == secondaryCommand) {   
                // The system error screen adds only a CANCEL command, so this is the only way out
                // of state 14.
                controller.cancelPurchase();
            }
        } else if (state == 15) {
            //显示短信支付说明
            if (c == primaryCommand) {   
                // The OK command on the SMS explanation screen sends the purchase message. The
                // back command returns to the previous step.
                controller.sendPurchaseSms();
            } else if (c == secondaryCommand) {
                controller.goBack();
            }
        }
    }

    // 显示支付方式选择窗口
    // price: 价格, coins: 游戏币, name: 商品名
    // allowCoin 是否显示其他支付方式
    public final void showCostOptions(int price, int coins, String name, boolean allowCoin) {
        // Form.deleteAll clears only the items. The commands stay attached, so each show method
        // also removes the previous pair; without that, old commands would pile up next to the new
        // ones.
        deleteAll();
        if (this.primaryCommand != null) {
            this.removeCommand(this.primaryCommand);
        }
        if (this.secondaryCommand != null) {
            this.removeCommand(this.secondaryCommand);
        }
        this.primaryCommand = new Command("OK", Command.OK, 1);
        this.secondaryCommand = new Command("Hu\u1ef7", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);
        // Price, coin amount and item name are placed between fixed text pieces with no added
        // spaces.
        this.append(new StringBuffer().append("Hoa chi ph\u00ed c\u1ea7n thi\u1ebft").append(price).append("Tri\u1ec7u USD (t\u01b0\u01a1ng \u0111\u01b0\u01a1ng").append(coins).append("K tr\u00f2 ch\u01a1i ti\u1ec1n t\u1ec7),").append(name).append("C\u00f3 mua kh\u00f4ng").toString());
        this.optionGroup = new ChoiceGroup("\u8bf7 \u9009 \u62e9 \u652f h\u1ec7 v\u1edbi:", Choice.EXCLUSIVE);
        this.append(this.optionGroup);
        for (int i = 0; i < this.optionMap[0].length; i++) {
            // Row 0 is walked in order. When allowCoin is false, only code 0 is appended, so the
            // group holds SMS payment alone. Otherwise it lists codes 0, 1 and 2.
            if (allowCoin || this.optionMap[0][i] == 0) {
                this.optionGroup.append(PaymentOptions.labels[this.optionMap[0][i]], null);
            }
        }
        // Selects the first entry in advance, so getSelectedIndex in state 0 starts on a valid
        // position.
        this.optionGroup.setSelectedIndex(0, true);
        // The state is set after the screen is complete. A command arriving from this screen is
        // then dispatched under state 0.
        this.state = 0;
    }

    // 显示移动计费信息窗口
    public final void showPurchaseDetails(String name, String provider, int price, int creditCoins, String contactInfo) {
        // Builds the SMS charge details screen. In state 1, OK calls confirmSmsPayment and back
        // calls goBack.
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }

        primaryCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
        secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);
        // The name, the provider and the two amounts are inserted between fixed text pieces. The
        // contact string follows the last text piece.
        append(new StringBuffer().append("B\u1ea1n s\u1ebd ch\u1ecdn").append(name).append("Cung c\u1ea5p").append(provider).append("Kinh doanh").toString());
        append(new StringBuffer().append("Th\u00f4ng tin chi ph\u00ed").
                append(creditCoins).append("Nh\u00e2n d\u00e2n t\u1ec7 / \u0110i\u1ec1u (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng), s\u1ebd th\u1ef1c hi\u1ec7n \u0111\u1ec3 g\u1eedi tin nh\u1eafn v\u0103n b\u1ea3n").
                append(price).append("\u0110i\u1ec1u (thu c\u1ee7a China Mobile),").toString());
        append(new StringBuffer().append("Ti\u1ebfp t\u1ee5c y\u00eau c\u1ea7u b\u1eaft \u0111\u1ea7u \u0111\u1ec3 th\u01b0\u1edfng th\u1ee9c c\u00e1c d\u1ecbch v\u1ee5, tr\u1ea3 l\u1ea1i kh\u00f4ng ph\u1ea3i l\u00e0 kho\u1ea3n chi\u1ebft kh\u1ea5u. D\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng \u0110i\u1ec7n tho\u1ea1i:").append(contactInfo).toString());
        state = 1;
    }

    /**
     * Builds the SMS purchase explanation screen in state 15, where OK triggers sendPurchaseSms.
     */
    public final void showSmsPurchase(int paidSmsCount, int coins) {
        deleteAll();
        if (this.primaryCommand != null) {
            removeCommand(this.primaryCommand);
        }
        if (this.secondaryCommand != null) {
            removeCommand(this.secondaryCommand);
        }
        this.primaryCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
        this.secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);
        // The first line shows one more than paidSmsCount and the second shows paidSmsCount
        // itself. With paidSmsCount 2, the screen shows 3 and then 2.
        this.append(new StringBuffer().append("G\u1eedi").append(paidSmsCount + 1).append("Mua SMS").toString());
        this.append(new StringBuffer().append("Ch\u1ee9a").append(paidSmsCount).append("\u0110i\u1ec1u thanh to\u00e1n tin nh\u1eafn SMS (").append(coins).append("Nh\u00e2n d\u00e2n t\u1ec7 / \u0110i\u1ec1u, tr\u1eeb chi ph\u00ed truy\u1ec1n th\u00f4ng) v\u00e0 s\u1eed d\u1ee5ng m\u1ed9t ho\u1ea1t \u0111\u1ed9ng c\u1ee7a tin nh\u1eafn v\u0103n b\u1ea3n th\u00f4ng th\u01b0\u1eddng").toString());
        this.state = 15;
    }

    /**
     * Builds a waiting screen with no commands. State -1 makes commandAction ignore everything
     * until the controller shows another screen.
     */
    public final void showSmsPending() {
        deleteAll();
        if (this.primaryCommand != null) {
            removeCommand(this.primaryCommand);
        }
        if (this.secondaryCommand != null) {
            removeCommand(this.secondaryCommand);
        }
        this.append("SMS, xin vui l\u00f2ng \u0111\u1ee3i ...");
        this.state = -1;
    }

    /**
     * Uses state 1 again, so OK here calls confirmSmsPayment just as on the details screen.
     */
    public final void showSmsConfirmation(int smsCost, int paidSmsCount, String name, String provider, int coins, String contactInfo) {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
        this.secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);

        append(new StringBuffer().append("\u0110\u00e3 \u0111\u01b0\u1ee3c g\u1eedi \u0111\u1ea7u ti\u00ean").append(smsCost).append("SMS, c\u1ea7n g\u1eedi").append(paidSmsCount).append("SMS, click OK. B\u1ea1n s\u1ebd ch\u1ecdn").append(name).append("Cung c\u1ea5p").append(provider).append("Kinh doanh, chi ph\u00ed th\u00f4ng tin").append(coins).append("Nh\u00e2n d\u00e2n t\u1ec7 / \u0110i\u1ec1u (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c, thu th\u1eadp b\u1edfi China Mobile), b\u1eaft \u0111\u1ea7u nhu c\u1ea7u ti\u1ebfp c\u1eadn d\u1ecbch v\u1ee5, tr\u1ea3 l\u1ea1i kh\u00f4ng ph\u1ea3i l\u00e0 kho\u1ea3n chi\u1ebft kh\u1ea5u. D\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng \u0110i\u1ec7n tho\u1ea1i:").append(contactInfo).toString());
        this.state = 1;
    }

    /**
     * Labels the OK command as a retry. Because the state is 1, pressing it calls
     * confirmSmsPayment again.
     */
    public final void showSmsFailed() {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("Th\u01b0\u0309 la\u0323i", Command.OK, 1);
        this.secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);

        this.append("Kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c tin nh\u1eafn SMS, g\u1eedi tin nh\u1eafn qu\u00e1 tr\u00ecnh v\u0103n b\u1ea3n u\u1ef7 quy\u1ec1n");

        this.state = 1;
    }

    /**
     * Builds the success screen in state 3: OK sends the activation message and cancel returns to
     * the game. The routingNumber string is shown inside the instructions.
     */
    public final void showPurchaseSuccess(String routingNumber) {
        deleteAll();
        if (this.primaryCommand != null) {
            this.removeCommand(this.primaryCommand);
        }
        if (this.secondaryCommand != null) {
            this.removeCommand(this.secondaryCommand);
        }
        this.primaryCommand = new Command("OK", Command.OK, 1);
        this.secondaryCommand = new Command("Hu\u1ef7", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);
        this.append("Xin ch\u00fac m\u1eebng b\u1ea1n \u0111\u00e3 mua \u0111\u01b0\u1ee3c th\u00e0nh c\u00f4ng!");
        this.append(new StringBuffer().append("Cu\u1ed1i c\u00f9ng m\u1ed9t l\u01b0u \u00fd g\u1eedi \u952e \u53d1 s\u1ebd \u0111\u1ebfn \u786e\u5b9a \u8bf7 \u6309").append(routingNumber).append("\u0110\u01b0\u1ee3c s\u1eed d\u1ee5ng \u0111\u1ec3 k\u00edch ho\u1ea1t (ch\u1ec9 \u0111\u01b0\u1ee3c h\u01b0\u1edfng m\u1ed9t kho\u1ea3n chi ph\u00ed giao ti\u1ebfp c\u01a1 b\u1ea3n)").toString());
        this.state = 3;
    }

    // 显示GIGA用户登录窗口
    public final void showLoginForm() {
        deleteAll();
        if (this.primaryCommand != null) {
            this.removeCommand(this.primaryCommand);
        }
        if (this.secondaryCommand != null) {
            this.removeCommand(this.secondaryCommand);
        }
        this.primaryCommand = new Command("\u0110\u0103ng nh\u1eadp", Command.OK, 1);
        this.secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);


        // A constraint of 0 is TextField.ANY, so this field accepts any characters and not only
        // digits. Only the length is enforced later.
        phoneField = new TextField("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i:", "", 11, 0);
        passwordField = new TextField("M\u1eadt kh\u1ea9u:", "", 4, TextField.PASSWORD);
        this.append(phoneField);
        this.append(passwordField);
        // statusItem is recreated empty, so no message from an earlier screen carries over.
        statusItem = new StringItem("", "");
        this.append(this.statusItem);
        this.append("GIGA \u8be2 \u6e38 \u5f55 \u67e5 Mint \u8bf7 \u767b K");
        this.append("K \u0111\u1ed3ng xu tr\u00f2 ch\u01a1i m\u00f4 t\u1ea3:");
        this.append("\u8ba9 \u4f60 \u5f00\u5fc3, K \u5e01 \u54e6 vui ch\u01a1i \u620f \u7684 \u73a9 \u6e38 thi\u1ebft th\u1ef1c. Th\u1ea7n Ch\u00e2u \u5361 \u5145 \u503c \u0111\u01b0\u1eddng cho 20 \u503c \u5361 Hazime Makoto, 2000 mua l\u1ea1i chi\u1ebfc, GIGA \u4e2a \u6e38 \u8d60\u9001 1600 K Mint!");
        this.state = 4;
    }

    // 显示等待登陆界面
    public final void showLoginPending() {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.append("\u0110\u0103ng nh\u1eadp, vui l\u00f2ng ch\u1edd ....");
        this.state = -1;
    }

    // 显示重试界面
    public final void showRetryMessage(String msg) {
        deleteAll();
        if (this.primaryCommand != null) {
            this.removeCommand(this.primaryCommand);
        }
        if (this.secondaryCommand != null) {
            this.removeCommand(this.secondaryCommand);
        }
        this.primaryCommand = new Command("Th\u01b0\u0309 la\u0323i", Command.OK, 1);
        this.secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);

        this.append(msg);
        this.state = 5;
    }

    // 收费产品确认界面
    public final void showPaymentPrompt(String prompt, int price) {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("Thanh to\u00e1n", Command.OK, 1);
        this.secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);

        this.append(new StringBuffer().append(prompt).append("Xin ch\u00e0o, b\u1ea1n c\u00f3").append(price).append("K \u0111\u00f4 la m\u1ed9t tr\u00f2 ch\u01a1i, \u0111\u1ee7 \u0111\u1ec3 thanh to\u00e1n").toString());
        this.state = 6;
    }

    // 余额不足，选择其他支付方式
    public final void showFreePrompt(String prompt, int price) {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("OK", Command.OK, 1);
        this.secondaryCommand = new Command("Hu\u1ef7", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);

        this.append(new StringBuffer().append(prompt).append("Xin ch\u00e0o, b\u1ea1n c\u00f3").append(price).append("K \u0111\u00f4 la m\u1ed9t tr\u00f2 ch\u01a1i, kh\u00f4ng ph\u1ea3i tr\u1ea3 ti\u1ec1n, xin vui l\u00f2ng ch\u1ecdn h\u00e0ng \u0111\u1ea7u").toString());

        this.optionGroup = new ChoiceGroup("Thanh to\u00e1n:", Choice.EXCLUSIVE);
        this.append(this.optionGroup);
        // Appends the labels for codes 0 and 2 in row order, so the positions line up with the
        // lookup in the state 7 branch.
        for (int i = 0; i < this.optionMap[1].length; i++) {
            this.optionGroup.append(PaymentOptions.labels[this.optionMap[1][i]], null);
        }
        this.state = 7;
    }

    // 等待K币支付
    public final void showPaymentPending() {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.append("K ti\u1ec1n \u0111\u1ec3 tr\u1ea3 c\u00e1c tr\u00f2 ch\u01a1i, vui l\u00f2ng ch\u1edd ....");
        this.state = -1;
    }

    // 购买成功，返回游戏
    public final void showPurchaseDone(int price) {
        deleteAll();
        if (this.primaryCommand != null) {
            this.removeCommand(this.primaryCommand);
        }
        if (this.secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }

        this.primaryCommand = new Command("OK", Command.OK, 1);
        this.addCommand(this.primaryCommand);

        this.append(new StringBuffer().append("Mua Kou Shigeru!").append(price).append("K \u0111\u00f4 la m\u1ed9t tr\u00f2 ch\u01a1i, b\u1ea5m \"OK\" \u0111\u1ec3 tr\u1edf v\u1ec1 tr\u00f2 ch\u01a1i").toString());
        this.state = 2;
    }

    /**
     * Uses state 6, so Retry calls payWithCoins again rather than restarting login.
     */
    public final void showRetryInfo(String promptMessage) {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("Th\u01b0\u0309 la\u0323i", Command.OK, 1);
        this.secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);

        this.append(promptMessage);
        this.state = 6;
    }

    /**
     * Same outcome as showPurchaseDone, but with a fixed message and no price.
     */
    public final void showPurchaseOkPending() {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("OK", Command.OK, 1);
        this.addCommand(this.primaryCommand);
        this.append("Xin ch\u00fac m\u1eebng b\u1ea1n \u0111\u00e3 mua \u0111\u01b0\u1ee3c th\u00e0nh c\u00f4ng! Xin vui l\u00f2ng click OK \u0111\u1ec3 tr\u1edf v\u1ec1 tr\u00f2 ch\u01a1i");
        this.state = 2;
    }

    /**
     * Replaces phoneField and passwordField with the recharge versions, so any login input is
     * gone. The fields are appended in a different order than they are created, which sets their
     * order on screen.
     */
    public final void showCardEntryForm() {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
        this.secondaryCommand = new Command("Hu\u1ef7", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);

        cardField = new TextField("Shenzhouxing S\u1ed1 th\u1ebb:", "", 20, 0);
        passwordField = new TextField("Shenzhouxing M\u1eadt kh\u1ea9u:", "", 20, TextField.PASSWORD);
        phoneField = new TextField("Kh\u00f4ng c\u00f3 b\u00e0n \u503c \u7684 Kaname Makoto \u7801 tay:", "", 11, 0);
        confirmPhoneField = new TextField("M\u1ed9t l\u1ea7n n\u1eefa x\u00e1c nh\u1eadn s\u1ed1 \u0111i\u1ec7n tho\u1ea1i:", "", 11, 0);
        denominationGroup = new ChoiceGroup("Th\u1ebb tr\u1ea3 tr\u01b0\u1edbc m\u1ec7nh gi\u00e1:", Choice.POPUP);
        // Every value is a decimal string, which is what the parseInt call in state 8 requires.
        String[] denominationValues = new String[]{"20", "30", "50", "100", "300", "500"};
        for (int i = 0; i < denominationValues.length; i++) {
            denominationGroup.append(denominationValues[i], null);
        }

        this.append(cardField);
        this.append(passwordField);
        this.append(denominationGroup);
        this.append(phoneField);
        this.append(confirmPhoneField);
        statusItem = new StringItem("", "");
        this.append(statusItem);

        state = 8;
    }

    /**
     * Progress screen for a card recharge. The four empty StringItems are handed to
     * ChargeProgressTask, which receives the form as well and can check getState to see whether
     * this screen is still showing.
     */
    public final void showChargeProgress() {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }

        StringItem eta = new StringItem("Ch\u1ea5m C\u00f4ng:", "");
        StringItem elapsed = new StringItem("", "");
        StringItem progress = new StringItem("", "");
        StringItem credits = new StringItem("", "");
        this.append("\u0110i\u1ec7n tho\u1ea1i s\u1ea1c trong ... ...");
        this.append("D\u1ef1 ki\u1ebfn s\u1ebd k\u00e9o d\u00e0i t\u1eeb 1 \u0111\u1ebfn 2 ph\u00fat, h\u00e3y ki\u00ean nh\u1eabn.");
        this.append(eta);
        this.append(elapsed);
        this.append(progress);
        this.append(credits);
        this.append("Sau th\u00e0nh c\u00f4ng c\u1ee7a n\u1ea1p ti\u1ec1n c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c thanh to\u00e1n th\u00f4ng qua c\u00e1c \u0111\u1ed3ng ti\u1ec1n k game. " +
                "S\u1eed d\u1ee5ng m\u1ed9t s\u1ed1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng \u0111\u1ec3 \u0111\u0103ng nh\u1eadp, m\u1eadt kh\u1ea9u ban \u0111\u1ea7u l\u00e0 b\u1ed1n s\u1ed1 cu\u1ed1i c\u00f9ng \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng. " +
                "N\u1ebfu nghi ng\u1edd, d\u1ecbch v\u1ee5 cu\u1ed9c g\u1ecdi c\u1ee7a kh\u00e1ch h\u00e0ng \u0111\u1ec3 ch\u01a1i 020-55500000-1234");

        // Each call starts a new thread. The form itself does not keep a reference to the thread.
        Thread thread = new Thread(new ChargeProgressTask(eta, this, elapsed, progress, credits));
        thread.start();
        // Without commands and with state -1, the user cannot leave this screen. Only a later show
        // call from the controller replaces it.
        state = -1;
    }

    // 充值失败重试界面
    public final void showCardRetry(String msg) {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("Th\u01b0\u0309 la\u0323i", Command.OK, 1);
        this.secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);

        this.append(msg);
        this.state = 9;
    }

    // 充值成功，确认购买
    public final void showRechargeSuccess(int amount, int coins, int bonusCoins, String itemName) {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("OK", Command.OK, 1);
        this.secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);

        this.append(new StringBuffer().append("N\u1ea1p ti\u1ec1n th\u00e0nh c\u00f4ng").append(amount).append("Nh\u00e2n d\u00e2n t\u1ec7, ti\u1ebfp c\u1eadn").append(coins).append("K \u0111\u00f4 la m\u1ed9t tr\u00f2 ch\u01a1i, v\u00e0 s\u1ef1 kh\u00e1c b\u1ed5 sung").append(bonusCoins).append("K \u0111\u00f4 la m\u1ed9t tr\u00f2 ch\u01a1i. Mua h\u00e0ng").append(itemName).append("N\u00f3?").toString());
        this.state = 10;
    }

    /**
     * Waiting screen shown during verification. It has no commands and ignores input.
     */
    public final void showVerifying() {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.append("Ch\u00ednh h\u00e3ng x\u00e1c nh\u1eadn, xin vui l\u00f2ng ch\u1edd \u0111\u1ee3i ....");
        state = -1;
    }

    /**
     * Shows a fixed heading and then msg. The only command leads to cancelPurchase through state
     * 14.
     */
    public final void showSystemError(String msg) {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.secondaryCommand = new Command("Quay l\u1ea1i", Command.CANCEL, 1);
        this.addCommand(this.secondaryCommand);
        this.append("L\u1ed7i h\u1ec7 th\u1ed1ng!");
        this.append(msg);
        this.state = 14;
    }

    /**
     * Yes/No question in state 12. Each answer is passed as a boolean to confirmVerification.
     */
    public final void showConfirmPrompt() {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("C\u00f3", Command.OK, 1);
        this.secondaryCommand = new Command("Kh\u00f4ng", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);
        this.append("C\u1ea7n thi\u1ebft tr\u01b0\u1edbc khi g\u1eedi tin nh\u1eafn v\u0103n b\u1ea3n \u0111\u00e3 \u0111\u01b0\u1ee3c x\u00e1c nh\u1eadn ch\u00ednh h\u00e3ng m\u1ea1ng (ch\u1ec9 t\u1ea1o ra c\u00e1c kho\u1ea3n ph\u00ed giao th\u00f4ng), ti\u1ebfp t\u1ee5c kh\u00f4ng?");
        this.state = 12;
    }

    /**
     * Offer screen in state 13. OK calls openOffer and the other command calls dismiss.
     */
    public final void showCozOffer() {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("\u0110\u1ec3 xem", Command.OK, 1);
        this.secondaryCommand = new Command("Kh\u00f4ng th\u1ec3", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);
        this.append("Xin ch\u00fac m\u1eebng, b\u1ea1n \u0111\u01b0\u1ee3c 1 coz mi\u1ec5n ph\u00ed c\u00f3 th\u1eddi gian \u0111\u1ec3 \u0111i ngay b\u00e2y gi\u1edd ch\u1ecdn t\u00f9y ch\u1ecdn ra! (Y\u00eau c\u1ea7u Internet t\u1ea3i v\u1ec1)");
        this.state = 13;
    }

    /**
     * Lists the entries with numbers starting at 1 and sets state 11. An empty array leaves the
     * group without entries, and a null array throws NullPointerException when its length is read.
     */
    public final void showTopList(RankEntry[] entries) {
        deleteAll();
        if (primaryCommand != null) {
            removeCommand(primaryCommand);
        }
        if (secondaryCommand != null) {
            removeCommand(secondaryCommand);
        }
        this.primaryCommand = new Command("OK", Command.OK, 1);
        this.secondaryCommand = new Command("Ra", Command.CANCEL, 1);
        this.addCommand(this.primaryCommand);
        this.addCommand(this.secondaryCommand);

        this.optionGroup = new ChoiceGroup("Top t\u1ea7m danh s\u00e1ch:", Choice.EXCLUSIVE);
        this.append(this.optionGroup);
        for (int i = 0; i < entries.length; i++) {
            // Each entry's label() text follows its 1-based number, so the third entry shows as
            // "3)" before its label.
            this.optionGroup.append(new StringBuffer().append(i + 1).append(")").append(entries[i].label()).toString(), null);
        }

        state = 11;
    }

    // 供充值进度线程读取当前界面状态
    static int getState(PurchaseForm form) {
        // Returns the field as it is when read. It is -1 while the progress screen stands and
        // becomes another value once a show method replaces that screen.
        return form.state;
    }
}
