/*
 * Shows a purchase confirmation dialog built from a PayOrderInfo: the layout is inflated, resized
 * by LayoutUtils, and filled with name, fee, description, icon and a tips line. Order type 0 is
 * shown as an amount of game coins and type 1 by its description. When a non-empty tips string is
 * passed, the tips line uses SMS payment wording and links any "400-" number found in it;
 * otherwise it shows the fee and links the default service number. Both confirm buttons forward
 * the clicked view to the caller's listener and then dismiss the dialog.
 */
package com.lannoria.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testsdk.R;
import com.lannoria.pay.PayOrderInfo;
import com.lannoria.util.LayoutUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class BuyDialog extends Dialog {
    /**
     * Id written onto the "more pay" button before it is forwarded, letting the listener tell it
     * apart from the positive button.
     */
    public static final int WEB_DIALOG_TAG = 100;
    Context context;
    View.OnClickListener listener;
    PayOrderInfo orderInfo;
    /**
     * Stays null unless a non-empty string is passed, and buildTips branches on whether it is
     * empty.
     */
    String tips;

    public BuyDialog(Context context, PayOrderInfo orderInfo, View.OnClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.orderInfo = orderInfo;
    }

    public BuyDialog(Context context, PayOrderInfo orderInfo, String tips, View.OnClickListener listener) {
        this(context, orderInfo, listener);
        if (!TextUtils.isEmpty(tips))
            this.tips = tips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context must be an Activity, or this cast throws.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_buy, null);
        // Window features must be requested before setContentView, so this stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The returned array holds the width at index 0 and the height at index 1.
        int[] res = LayoutUtils.resizeLargeView(context, view);
        setContentView(view, new RelativeLayout.LayoutParams(res[0], res[1]));
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyDialog.this.dismiss();
            }
        });
        findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BuyDialog.this.listener != null) {
                    BuyDialog.this.listener.onClick(v);
                }
                BuyDialog.this.dismiss();
            }
        });
        findViewById(R.id.btn_goto_more_pay).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button's own id is overwritten and stays 100 after this click.
                v.setId(WEB_DIALOG_TAG);
                if (BuyDialog.this.listener != null)
                    BuyDialog.this.listener.onClick(v);
                BuyDialog.this.dismiss();
            }
        });
        // Type 0 shows the total coins with grouping, e.g. coin 12000 and amount 2 give "24,000";
        // type 1 hides the coin label and shows the text description.
        if (orderInfo.type == 0) {
            findViewById(R.id.tv_coin).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_description)).setText(new DecimalFormat(",###").format(orderInfo.coin
                    * orderInfo.amount));

        } else if (orderInfo.type == 1) {
            findViewById(R.id.tv_coin).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.tv_description)).setText(orderInfo.description);
        }
        // A single unit shows the bare subject; more shows e.g. "Gem x 3".
        if (orderInfo.amount == 1) {
            ((TextView) findViewById(R.id.tv_name)).setText(orderInfo.subject);
        } else {
            ((TextView) findViewById(R.id.tv_name)).setText(orderInfo.subject + " x " + orderInfo.amount);
        }
        ((TextView) findViewById(R.id.tv_fee)).setText((int) orderInfo.price * orderInfo.amount + "元");
        // Link movement is what makes the tel: spans from buildTips respond to taps.
        TextView tipsTV = ((TextView) findViewById(R.id.tv_tips));
        tipsTV.setText(buildTips());
        tipsTV.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView iconIV = (ImageView) findViewById(R.id.iv_icon);
        setImageView(iconIV);
    }

    private void setImageView(ImageView iconIV) {
        try {
            // res_path names a file under the app's assets; if it cannot be opened, the icon is
            // left unset.
            InputStream is = context.getAssets().open(orderInfo.res_path);
            Bitmap bit = BitmapFactory.decodeStream(is);
            iconIV.setImageBitmap(bit);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private SpannableStringBuilder buildTips() {
        // Default service number shown in the fee wording and linked by the tel: span below.
        String phoneNum = "400-000-0000";
        String otherPhoneNum = null;
        String tips = null;
        String addition = null;
        StringBuilder sb = new StringBuilder();
        // Any extra text goes first, followed by a space.
        if (!TextUtils.isEmpty(orderInfo.extra)) {
            sb.append(orderInfo.extra).append(" ");
        }
        if (orderInfo.type == 0) {
            if (!TextUtils.isEmpty(this.tips)) {
                // With SMS tips, the highlighted text is the raw coin total, e.g. coin 5000 and
                // amount 2 give "10000 游戏豆，".
                tips = orderInfo.coin * orderInfo.amount + " 游戏豆，";
            } else {
                // Bonus coins are what each unit gives beyond price times 10000: coin 120000,
                // price 10, amount 2 give (120000 − 100000) × 2 = 40000, with tips "20万游戏豆" and
                // addition "40000游戏豆".
                int freeAddition = (orderInfo.coin - ((int) orderInfo.price * 10000)) * orderInfo.amount;
                tips = (int) orderInfo.price * orderInfo.amount + "万游戏豆";
                sb.append("购买后可获得 ").append(tips).append("，");
                if (freeAddition > 0) {
                    addition = freeAddition + "游戏豆";
                    sb.append("并额外赠送 ").append(addition).append("，");
                }
            }
        } else if (orderInfo.type == 1) {
            // For item orders the highlighted text is the description, with " x amount" when more
            // than one is bought.
            if (orderInfo.amount == 1) {
                tips = orderInfo.description + " ";
            } else {
                tips = orderInfo.description + " x " + orderInfo.amount + " ";

            }
        }
        // The fee is price cut to an int and then multiplied, e.g. price 6 and amount 3 give 18.
        if (!TextUtils.isEmpty(this.tips)) {
            sb.append("您将通过短信方式支付").append((int) orderInfo.price * orderInfo.amount).append("元话费进行充值，确定后发短信即可获赠 ").append(tips).append("取消不扣费。").append(
                this.tips);
            try {
                // Takes the 12 characters from the first "400-", e.g. "400-123-4567"; if there is
                // no "400-" or too few characters follow it, the exception leaves otherPhoneNum
                // null and no extra link is added.
                otherPhoneNum = this.tips.substring(this.tips.indexOf("400-"), this.tips.indexOf("400-") + 12);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            sb.append("资费为").append((int) orderInfo.price * orderInfo.amount).append("元，取消不扣费。如有疑问，请点击客服 : ").append(
                phoneNum);
        }
        String content = sb.toString();
        SpannableStringBuilder content_ssb = new SpannableStringBuilder(content);
        // This span is applied only when the built text contains the default number, which the
        // non-tips branch always adds.
        setSpan(content_ssb, content, phoneNum, new URLSpan("tel:4000000000"));
        if (!TextUtils.isEmpty(otherPhoneNum)) {
            setSpan(content_ssb, content, otherPhoneNum, new URLSpan("tel:" + otherPhoneNum.replace("-", "")));
        }
        // Both highlights mark only the first place the text occurs; a null addition is skipped by
        // setSpan.
        setSpan(content_ssb, content, tips, new ForegroundColorSpan(Color.parseColor("#ff2121")));
        setSpan(content_ssb, content, addition, new ForegroundColorSpan(Color.parseColor("#ff2121")));
        return content_ssb;
    }

    /**
     * Spans the first occurrence of target in content; an empty, null or absent target leaves the
     * builder untouched.
     */
    private void setSpan(SpannableStringBuilder content_ssb, String content, String target, Object object) {
        if (!TextUtils.isEmpty(target) && content.indexOf(target) >= 0)
            content_ssb.setSpan(object, content.indexOf(target), content.indexOf(target) + target.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
