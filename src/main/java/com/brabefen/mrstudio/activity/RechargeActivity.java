/*
 * Shows the user's bean balance, lets them pick one of six fixed recharge amounts, and starts a
 * payment through Alipay or WeChat from a bottom dialog. Each payment first sends a
 * RechargeRequest to create an order. When the order saves, its details are posted on the
 * EventBus, caught by getOrderInfo and kept in orderDetails, and then the payment SDK is started.
 * A payment success callback calls recordRecharge, which sends orderDetails and then schedules
 * refreshBalance, so it relies on getOrderInfo having stored the order first. The balance is
 * reloaded after a two-second delay on resume, after a card recharge returns OK and after a
 * recorded recharge, and finish cancels any reload still pending or running.
 */
package com.brabefen.mrstudio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.ali.pay.model.PayResult;
import com.brabefen.ali.pay.task.AlipayRunner;
import com.brabefen.mrstudio.api.RechargeRecordRequest;
import com.brabefen.mrstudio.api2.RechargeRequest;
import com.brabefen.mrstudio.api2.UserBalance;
import com.brabefen.mrstudio.model.BindResult;
import com.brabefen.mrstudio.model.Details;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.wxapi.WXPayEntryActivity;
import com.brabefen.mrstudio.util.AmountFormatter;
import com.brabefen.framework.util.Logger;
import com.brabefen.umeng.social.sdk.PayHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RechargeActivity
        extends LoginCheckActivity {
    /**
     * Request code for RechargeCardActivity; onActivityResult reloads the balance only for this
     * code together with RESULT_OK.
     */
    private static final int REQUEST_RECHARGE_CARD = 1;
    /**
     * Handler on the thread that creates the activity, used to delay balance reloads and to remove
     * them again.
     */
    private Handler handler = new Handler();
    private ImageView ivBack;
    private TextView tvBill;
    private TextView tvGold;
    private RadioButton rbOne;
    private RadioButton rbTwo;
    private RadioButton rbThree;
    private RadioButton rbFour;
    private RadioButton rbFive;
    private RadioButton rbSix;
    private Button btnBuy;
    private RelativeLayout rlRechargeCard;
    /**
     * Created lazily on the first buy click and reused afterwards, so the pay option listeners are
     * bound only once.
     */
    private Dialog payDialog;
    /**
     * Last balance request; refreshBalance schedules nothing new while this exists and is
     * unfinished.
     */
    private UserBalance balanceRequest;
    /**
     * Pending delayed reload, kept so a newer reload or finish can remove it from the handler
     * before it runs.
     */
    private Runnable refreshRunnable;
    /**
     * Order of the latest payment, set by getOrderInfo from the EventBus and sent by
     * recordRecharge; it stays null until an order has been saved.
     */
    private Details orderDetails;
    private RechargeRecordRequest recordRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Registers for BindResult events so getOrderInfo receives each saved order; paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvBill = (TextView) findViewById(R.id.tv_bill);
        tvGold = (TextView) findViewById(R.id.tv_gold);
        rbOne = (RadioButton) findViewById(R.id.rb_one);
        rbTwo = (RadioButton) findViewById(R.id.rb_two);
        rbThree = (RadioButton) findViewById(R.id.rb_three);
        rbFour = (RadioButton) findViewById(R.id.rb_four);
        rbFive = (RadioButton) findViewById(R.id.rb_five);
        rbSix = (RadioButton) findViewById(R.id.rb_six);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        rlRechargeCard = (RelativeLayout) findViewById(R.id.ic_recharge_card);

        initBack();
        initBill();
        initAmountButtons();
        initBuy();
        initRechargeCard();
        // Shows the cached balance right away; onResume then schedules a server reload two seconds
        // later.
        showBalance();
    }

    private void initRechargeCard() {
        rlRechargeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, RechargeCardActivity.class);
                // Started for a result so that a successful card activation, which sets RESULT_OK,
                // triggers refreshBalance.
                startActivityForResult(intent, REQUEST_RECHARGE_CARD);
            }
        });

    }

    private void showBalance() {
        User current = User.getCurrent();
        if (current != null) {
            // Shows the bean value as formatted by AmountFormatter; if no user is logged in the
            // text is left unchanged.
            tvGold.setText(AmountFormatter.format(current.getBean()));
        }
    }

    // Keeps only the clicked amount checked.
    private void initAmountButtons() {
        // One listener serves all six buttons and picks the branch by view id; clicking a
        // RadioButton already checks it, so each branch only clears the other five.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.rb_one) {
                    rbTwo.setChecked(false);
                    rbThree.setChecked(false);
                    rbFour.setChecked(false);
                    rbFive.setChecked(false);
                    rbSix.setChecked(false);
                } else if (id == R.id.rb_two) {
                    rbOne.setChecked(false);
                    rbThree.setChecked(false);
                    rbFour.setChecked(false);
                    rbFive.setChecked(false);
                    rbSix.setChecked(false);
                } else if (id == R.id.rb_three) {
                    rbOne.setChecked(false);
                    rbTwo.setChecked(false);
                    rbFour.setChecked(false);
                    rbFive.setChecked(false);
                    rbSix.setChecked(false);
                } else if (id == R.id.rb_four) {
                    rbOne.setChecked(false);
                    rbTwo.setChecked(false);
                    rbThree.setChecked(false);
                    rbFive.setChecked(false);
                    rbSix.setChecked(false);
                } else if (id == R.id.rb_five) {
                    rbOne.setChecked(false);
                    rbTwo.setChecked(false);
                    rbThree.setChecked(false);
                    rbFour.setChecked(false);
                    rbSix.setChecked(false);
                } else if (id == R.id.rb_six) {
                    rbOne.setChecked(false);
                    rbTwo.setChecked(false);
                    rbThree.setChecked(false);
                    rbFour.setChecked(false);
                    rbFive.setChecked(false);
                }
            }
        };
        rbOne.setOnClickListener(listener);
        rbTwo.setOnClickListener(listener);
        rbThree.setOnClickListener(listener);
        rbFour.setOnClickListener(listener);
        rbFive.setOnClickListener(listener);
        rbSix.setOnClickListener(listener);
    }

    /**
     * Code that marks a BindResult as a saved payment order; getOrderInfo ignores events carrying
     * any other code.
     */
    private static final String PAY_SUCCESS = "PAYSUCCESS";
    private void initBack() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initBill() {
        tvBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, BillActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initBuy() {
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built only once; initAliPay and initWxPay must run after payDialog is set, since
                // they look up views inside it.
                if (payDialog == null) {
                    payDialog = new Dialog(RechargeActivity.this);
                    payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    payDialog.setContentView(R.layout.dialog_pay_select);
                    Window window = payDialog.getWindow();
                    window.setWindowAnimations(R.style.style_anim_translate_duration300);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    // Anchors the dialog to the bottom of the screen, with a transparent window
                    // background and the translate animation style.
                    window.getAttributes().gravity = Gravity.BOTTOM;
                    initAliPay();
                    initWxPay();
                }
                payDialog.show();
            }
        });
    }

    private void initWxPay() {
        payDialog.findViewById(R.id.tv_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String title;
                    float amount;
                    // Maps the checked radio button to a title and amount; when none of the first
                    // five is checked, the 5000 tier is used.
                    if (rbOne.isChecked()) {
                        title = "10M豆";
                        amount = 10f;
                    } else if (rbTwo.isChecked()) {
                        title = "50M豆";
                        amount = 50f;
                    } else if (rbThree.isChecked()) {
                        title = "100M豆";
                        amount = 100f;
                    } else if (rbFour.isChecked()) {
                        title = "500M豆";
                        amount = 500f;
                    } else if (rbFive.isChecked()) {
                        title = "1000M豆";
                        amount = 1000f;
                    } else {
                        title = "5000M豆";
                        amount = 5000f;
                    }
                    // Created before the order request so the order callback can start the WeChat
                    // payment with it; SDK errors are shown as a toast.
                    final PayHelper payHelper = new PayHelper(RechargeActivity.this) {
                        @Override
                        protected void onPayError(String message) {
                            ToastHelper.showMessage(message);
                        }
                    };
                    // Only the user id goes into this JSON, which is passed to pay as a string.
                    JSONObject object = new JSONObject();
                    String userId = User.getCurrent().getUserId();
                    object.put("userId", userId);
                    final String finalTitle = title;
                    final float finalAmount = amount;
                    // Asks the server to create the order with the formatted amount; the callback
                    // then receives the signing fields the WeChat SDK needs.
                    RechargeRequest request = new RechargeRequest(userId, "3", AmountFormatter.formatAmount(amount), title) {
                        @Override
                        protected void onPayResultFull(Details details, boolean orderSaveResult, String extras, String prepayId,
                                                       String nonceStr, String timeStamp, String packageName, String sign) {
                            // Nothing is posted or paid if the activity is closing or the server
                            // did not save the order.
                            if (RechargeActivity.this.isFinishing() || !orderSaveResult) {
                                return;
                            }
                            // Posted before paying so getOrderInfo can store the order that
                            // recordRecharge sends later.
                            EventBus.getDefault().post(new BindResult(details, PAY_SUCCESS, extras));
                            // The amount goes to the SDK in hundredths as an int: 50f becomes 5000
                            // and 5000f becomes 500000.
                            payHelper.pay(finalTitle, (int) (finalAmount * 100), object.toString(), extras, prepayId, nonceStr, timeStamp, packageName, sign);
                        }
                    };
                    request.execute();

                    // Success callbacks are registered on the WeChat result activity classes in
                    // both packages, and each calls recordRecharge.
                    WXPayEntryActivity.setPayCallback(new WXPayEntryActivity.WXPayCallback() {

                        @Override
                        public void onPaySuccess() {
                            recordRecharge();
                        }
                    });


                    com.brabefen.ahstudio.wxapi.WXPayEntryActivity.setPayCallback(new com.brabefen.ahstudio.wxapi.WXPayEntryActivity.PayCallback() {
                        @Override
                        public void onSuccess() {
                            recordRecharge();
                        }
                    });

                    com.brabefen.ahstudio.wxapi.WXPayEntryActivity.setPayCallback(new com.brabefen.ahstudio.wxapi.WXPayEntryActivity.PayCallback() {
                        @Override
                        public void onSuccess() {
                            recordRecharge();
                        }
                    });

                    // Dismissed right after the request is sent; the payment itself continues in
                    // the callbacks.
                    payDialog.dismiss();

                } catch (Exception e) {
                    // Any exception, such as one from a missing current user, is only logged and
                    // the dialog stays open.
                    Logger.error(e.getMessage());
                }
            }
        });

    }

    private void initAliPay() {
        payDialog.findViewById(R.id.tv_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String productName;
                    float amount;
                    // Same tier mapping as the WeChat path; with none of the first five checked,
                    // 5000 is used.
                    if (rbOne.isChecked()) {
                        productName = "10M豆";
                        amount = 10f;
                    } else if (rbTwo.isChecked()) {
                        productName = "50M豆";
                        amount = 50f;
                    } else if (rbThree.isChecked()) {
                        productName = "100M豆";
                        amount = 100f;
                    } else if (rbFour.isChecked()) {
                        productName = "500M豆";
                        amount = 500f;
                    } else if (rbFive.isChecked()) {
                        productName = "1000M豆";
                        amount = 1000f;
                    } else {
                        productName = "5000M豆";
                        amount = 5000f;
                    }
                    // Creates the order; the callback receives the signed order string that
                    // AlipayRunner needs.
                    RechargeRequest request = new RechargeRequest(User.getCurrent().getUserId(), "2",
                            AmountFormatter.formatAmount(amount), productName) {
                        @Override
                        protected void onPayResult(Details details, boolean orderSaveResult, String sign, String extras) {
                            // Only a saved order is posted and paid; otherwise nothing happens and
                            // no message is shown.
                            if (orderSaveResult) {
                                EventBus.getDefault().post(new BindResult(details, PAY_SUCCESS, extras));
                                // Starts Alipay with the server's signed string; the outcome comes
                                // back to the onPaySuccess or onPayFailure methods of
                                // alipayRunner.
                                alipayRunner.pay2(sign);
                            }
                        }
                    };
                    request.execute();

                    payDialog.dismiss();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }


    /**
     * One runner shared by every Alipay payment: success shows a toast and records the recharge,
     * and failure only shows a toast.
     */
    AlipayRunner alipayRunner = new AlipayRunner(this) {

        @Override
        protected void onPaySuccess(PayResult payResult) {
            ToastHelper.showMessage("支付成功到账，谢谢大佬");
            recordRecharge();
        }

        @Override
        protected void onPayFailure(PayResult payResult) {
            ToastHelper.showMessage("支付失败");
        }
    };

    @Override
    protected void onSessionChecked() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, for example after returning from
        // BillActivity.
        refreshBalance();
    }

    @Override
    protected boolean needsLoginCheck() {
        // Requires the login check, unlike RechargeCardActivity, which returns false.
        return true;
    }

    // Keeps the order of the current payment so it can be recorded once paid.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getOrderInfo(BindResult bindResult) {
        // Events with any other code are ignored. The message string of the event is stored as the
        // order's key before the order is kept.
        if (PAY_SUCCESS.equals(bindResult.getCode())) {
            orderDetails = (Details) bindResult.getData();
            String order = bindResult.getMessage();
            orderDetails.setKey(order);
        }
    }


    private void recordRecharge() {
        // A new request is made for each payment; once the server records the order, a balance
        // reload is scheduled.
        recordRequest = new RechargeRecordRequest() {
            @Override
            protected void onRechargeRecorded(String orderNo) {
                refreshBalance();
            }
        };
        // Sends whatever order getOrderInfo stored last.
        recordRequest.recordRecharge(orderDetails);
    }

    // Reloads the user's balance after a delay.
    private void refreshBalance() {
        // Schedules nothing while a reload request is still running. A reload that is only pending
        // is replaced instead, so several calls within two seconds lead to one request.
        if (balanceRequest == null || balanceRequest.isFinished()) {
            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // The user is read when the delay ends, so if no user is logged in by then no
                    // request is made.
                    final User current = User.getCurrent();
                    if (current != null) {
                        balanceRequest = new UserBalance(current.getUserId()) {
                            @Override
                            protected void onBalanceLoaded(int point, String bean, int level, int silverAmount) {
                                // Results that arrive after finish are dropped, so nothing is
                                // written to the user or the screen.
                                if (RechargeActivity.this.isFinishing()) {
                                    return;
                                }
                                // Copies the server values into the shared current User before
                                // redrawing, so showBalance reads the new bean value.
                                current.setPoint(point);
                                current.setBean(bean);
                                current.setLevel(level);
                                current.setSilverAmount(silverAmount);
                                showBalance();
                            }
                        };
                        balanceRequest.execute();
                    }
                }
            };
            // Delay of 2000 ms. For example, calls at t=0 and t=1s with no request running remove
            // the first runnable, and one reload runs at t=3s.
            handler.postDelayed(refreshRunnable, 2000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; events posted after this are no longer delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful card activation refreshes; leaving the card screen any other way
        // changes nothing here.
        if (resultCode == RESULT_OK && requestCode == REQUEST_RECHARGE_CARD) {
            refreshBalance();
        }
    }

    @Override
    public void finish() {
        // Stops any running or pending reload before leaving, so no balance callback runs on a
        // finished screen.
        if (balanceRequest != null) {
            balanceRequest.cancel();
        }
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        // Always reports RESULT_OK to the caller, whether or not a payment was made.
        setResult(RESULT_OK);
        super.finish();
    }
}
