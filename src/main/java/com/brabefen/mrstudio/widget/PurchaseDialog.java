/*
 * A dialog that shows a program promotion's price and terms and pays for it through
 * PayProgramRequest. Payment success, or a matching RESULT_OK passed to handleResult, sets the
 * paid flag. dismiss then calls the onPurchased hook when the flag is set and onCancel otherwise.
 * showProduct must run before the purchase button is tapped, because the button reads the stored
 * promotion.
 */
package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.api.PayProgramRequest;
import com.brabefen.mrstudio.model.Promotion;
import com.brabefen.mrstudio.util.ToastHelper;

public class PurchaseDialog extends Dialog {
    private TextView cancelButton = null;
    private TextView purchaseButton = null;
    private TextView priceView = null;
    private TextView promoTypeView = null;
    private TextView titleView = null;
    private TextView limitView = null;
    private TextView limitedPriceLabel = null;
    private TextView limitedPriceView = null;
    private Promotion product = null;
    private PayProgramRequest payer = null;
    private Activity activity = null;
    private int requestCode;
    /**
     * Once true it stays true, since nothing in this class resets it, so every later dismiss
     * reports a purchase.
     */
    private boolean paid = false;

    public PurchaseDialog(Context context) {
        super(context);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        activity = (Activity) context;
        bindViews();
    }

    private void bindViews() {
        // requestWindowFeature must run before setContentView; Android throws if it is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_program_purch);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        purchaseButton = ((TextView) findViewById(R.id.tv_purch));
        cancelButton = ((TextView) findViewById(R.id.tv_cancel));
        promoTypeView = ((TextView) findViewById(R.id.promType));
        titleView = ((TextView) findViewById(R.id.tv_title));
        limitedPriceLabel = ((TextView) findViewById(R.id.tv_limitedPrice1));
        limitedPriceView = ((TextView) findViewById(R.id.tv_limitedPrice2));
        priceView = ((TextView) findViewById(R.id.tv_price));
        limitView = ((TextView) findViewById(R.id.tv_Limit));
        bindCancelButton();
        bindPurchaseButton();
        createPayer();
    }

    private void bindCancelButton() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindPurchaseButton() {
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promotion id is turned into a string, while the program id is passed as
                // returned. If showProduct has not run, product is null here.
                payer.pay("" + product.getPromId(), product.getProgramId());
                // The progress toast stays up until dismiss clears it through ToastHelper.dismiss.
                ToastHelper.showMessage(R.string.pay_progress);
            }
        });
    }

    private void createPayer() {
        payer = new PayProgramRequest(activity) {
            @Override
            protected void onSuccess(String msg) {
                // paid is set before dismiss, so dismiss routes to onPurchased.
                PurchaseDialog.this.paid = true;
                PurchaseDialog.this.dismiss();
            }

            @Override
            protected void onError(int code, String msg) {
                // On error the dialog stays open, so the user can try again.
                ToastHelper.showMessage(msg);
            }
        };
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * An OK result with another request code is ignored. A non-OK result with any code closes the
     * dialog, which reports onCancel unless paid was already set.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                paid = true;
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * A null promotion does nothing, and the dialog is not shown.
     */
    public void showProduct(Promotion promotion) {
        if (promotion != null) {
            // Visibility is reset on every call because the cases below hide different views, and
            // the dialog may be reused for another promotion type.
            limitedPriceLabel.setVisibility(View.VISIBLE);
            limitedPriceView.setVisibility(View.VISIBLE);

            limitView.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            promoTypeView.setVisibility(View.VISIBLE);
            product = promotion;
            titleView.setText(promotion.getProgramName());
            priceView.setText("原价：" + promotion.getPrice() + "M豆");
            // 101 shows both prices and the days left. 102 and 103 show only the promotion price,
            // placed in the label view. For example, 102 with a promotion price of 30 shows "30M豆"
            // in the label and hides the original price. Any other type shows only the original
            // price.
            switch (promotion.getPromType()) {
                case 101:
                    purchaseButton.setText("立即抢购");
                    purchaseButton.getPaint().setFakeBoldText(true);
                    promoTypeView.setText("限时折扣");
                    limitedPriceLabel.setText("限时价：");
                    limitedPriceView.setText(promotion.getPromPrice() + "M豆");
                    limitView.setText("剩余：" + promotion.getLeftDays() + "天");
                    break;
                case 102:
                    promoTypeView.setText("包月节目");
                    limitedPriceLabel.setText(promotion.getPromPrice() + "M豆");
                    priceView.setVisibility(View.GONE);
                    limitedPriceView.setVisibility(View.GONE);
                    // The 30-day limit is fixed text and is not read from the promotion.
                    limitView.setText("时限：30天");
                    break;
                case 103:
                    promoTypeView.setText("包次节目");
                    limitedPriceLabel.setText(promotion.getPromPrice() + "M豆");
                    priceView.setVisibility(View.GONE);
                    limitedPriceView.setVisibility(View.GONE);
                    limitView.setText("可播放次数：" + promotion.getLimitTimes() + "次");
                    break;
                default:
                    promoTypeView.setVisibility(View.GONE);
                    limitedPriceLabel.setVisibility(View.GONE);
                    limitedPriceView.setVisibility(View.GONE);
                    limitView.setText("");
                    break;
            }
            show();
        }
    }

    /**
     * Hook for subclasses, called from dismiss whenever paid is false.
     */
    protected void onCancel() {
    }

    protected void onPurchased() {
    }

    public void cancelPayment() {
        payer.cancel();
    }

    /**
     * Calls super.dismiss directly, so the toast is not cleared and neither onPurchased nor
     * onCancel runs.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ToastHelper.dismiss();
        if (paid) {
            onPurchased();
        } else {
            onCancel();
        }
    }
}
