/*
 * Sells cloud-service terms and pays for them through Alipay. On create it loads a price list from
 * the server, fills the four duration radio buttons and selects the six-month price by default.
 * The pay button asks the server to prepay an order and saves "orderNum,type" in preferences. It
 * then runs the Alipay SDK on a worker thread, whose result comes back to the UI thread through
 * mHandler. A success status leads to the server upgrade call, after a login check, with up to two
 * retries. A saved order is replayed once prices load, and it is cleared whenever the outcome is
 * final.
 */
package com.melviro.orangediary.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.CommonResultEntity;
import com.melviro.orangediary.view.entity.PayResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class UpgradeCloudActivity extends BaseActivity {
    /**
     * Each price is the third comma-separated field of its tier in the server's price string. It
     * is kept as text and later sent unchanged as totalAmount.
     */
    private String oneMouthTotalPrice;
    private String threeMouthTotalPrice;
    private String sixMouthTotalPrice;
    private String oneYearTotalPrice; //一年价格
    /**
     * Amount for the tier that is currently selected. It stays null until the price list parses,
     * and getSystemParams treats null or empty as a failed load.
     */
    private String alipayTotalPrice;
    private RadioButton oneMouthRadioBtn;
    private RadioButton threeMouthRadioBtn;
    private RadioButton sixMouthRadioBtn;
    private RadioButton yearRadioBtn;
    private Button alipayBtn;
    /**
     * Tier code, one of "1", "3", "6" or "12", sent as orderType at prepay and as cloudServiceType
     * at upgrade. It must stay in step with alipayTotalPrice, which every radio click and the
     * resume path keep true.
     */
    private String cloudServiceType;
    /**
     * Mirrors the agreement checkbox. It starts true in onCreate, and getAlipayInfoFromServer
     * refuses to create an order while it is false.
     */
    private boolean warningCheck;
    /**
     * Either generated fresh for each prepay or restored from preferences by checkUnSuccessOrder.
     * It is then sent to the upgrade call.
     */
    private String orderNum;
    /**
     * Shared by the prepay request and the payment-result handler, which dismisses it. The other
     * methods use local dialogs of the same name that shadow this field.
     */
    private static ProgressDialog proDialog;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Counts upgrade retries and is never reset in this class, so one activity instance makes at
     * most three upgrade attempts in total.
     */
    private int repeatNum = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. This
     * lets the payment thread hand its result map back for UI work here. Every branch dismisses
     * proDialog.
     */
    private final Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // The saved order is deliberately not cleared here. If the upgrade call
                        // never reaches a final answer, the next open of this screen resumes it.
                        proDialog.dismiss();
                        checkUpgradeCloud();
                    } else if (TextUtils.equals(resultInfo, "6001")) {
                        proDialog.dismiss();
                        // Clearing the saved order means a cancelled payment is never replayed by
                        // checkUnSuccessOrder.
                        PreferencesUtils.putString(UpgradeCloudActivity.this, "orderNum", "");
                        showAlert(UpgradeCloudActivity.this, "支付失败：您取消了升级云服务");
                    } else {
                        proDialog.dismiss();
                        PreferencesUtils.putString(UpgradeCloudActivity.this, "orderNum", "");
                        showAlert(UpgradeCloudActivity.this, "支付失败："
                                + payResult);
                    }
                    break;
                }
                // Any other message code counts as a failed order.
                default:
                    proDialog.dismiss();
                    PreferencesUtils.putString(UpgradeCloudActivity.this, "orderNum", "");
                    showAlert(UpgradeCloudActivity.this, "订单返回结果异常，升级失败");
            }
        }
    };

    /**
     * A one-button dialog used for every final outcome of a payment or upgrade.
     */
    private static void showAlert(Context ctx, String info) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton("确定", null)
                .setOnDismissListener(null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework rejects
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upgrade_orange_cloud);
        ImageView titleImage = findViewById(R.id.header_bg_image);
        titleImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        Button backBtn = findViewById(R.id.header_goback_button);
        backBtn.setOnClickListener((v) -> goback());
        Button confirmButton = findViewById(R.id.header_confirm_button);
        confirmButton.setVisibility(View.GONE);
        // Starts true, so paying works unless the user unticks the agreement.
        warningCheck = true;
        CheckBox checkBox = findViewById(R.id.upgrade_cloud_checkbox);
        checkBox.setOnCheckedChangeListener((b, check) -> warningCheck = check);
        oneMouthRadioBtn = findViewById(R.id.radio_month_button);
        // Labels stay blank until getSystemParams fills them from the server price list.
        oneMouthRadioBtn.setText("");
        oneMouthRadioBtn.setOnClickListener((v) -> oneMonthRadioClick());
        threeMouthRadioBtn = findViewById(R.id.radio_three_month_button);
        threeMouthRadioBtn.setText("");
        threeMouthRadioBtn.setOnClickListener((v) -> threeMonthRadioClick());
        sixMouthRadioBtn = findViewById(R.id.radio_half_year_button);
        sixMouthRadioBtn.setText("");
        sixMouthRadioBtn.setOnClickListener((v) -> sixMonthRadioClick());
        yearRadioBtn = findViewById(R.id.radio_year_button);
        yearRadioBtn.setText("");
        yearRadioBtn.setOnClickListener((v) -> yearRadioClick());
        // The default "6" matches the six-month price that getSystemParams puts in
        // alipayTotalPrice and on the pay button.
        cloudServiceType = "6";
        TextView provicyTextView = findViewById(R.id.upgrade_cloud_provicy_button);
        provicyTextView.setOnClickListener((v) -> {
            Intent intent = new Intent(UpgradeCloudActivity.this, OrangeTermsActivity.class);
            startActivity(intent);
        });
        alipayBtn = findViewById(R.id.upgrade_cloud_alipay_button);
        alipayBtn.setText("");
        alipayBtn.setOnClickListener((v) -> getAlipayInfoFromServer());
        // Starts the whole chain: price list, then a possible resume of an unfinished order.
        getSystemParams();
    }

    public void getSystemParams() {
        final ProgressDialog proDialog = ProgressDialog.show(UpgradeCloudActivity.this, "", "查询中...");
        Map<String, String> params = new HashMap<>();
        // Fixed identifiers sent with the query. The server uses them to pick which constants to
        // return.
        String appName = "XF";
        String sysType = "Android";
        String appVersion = "1.0";
        params.put("appName", appName);
        params.put("sysType", sysType);
        params.put("appVersion", appVersion);
        String url = ConstentServerInfo.SERVER_URL + "c/system/getOnlineConstants";
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                proDialog.dismiss();
                getSystemParamsError();
            }

            @Override
            public void onResponse(String response, int i) {
                if (response != null && response.length() > 0) {
                    // Each entry is a map with c_key and c_value, and only the
                    // cloudPriceInfoAndroid entry is used.
                    List<Map<String, String>> configList = JsonUtil.getList(response);
                    for (int index = 0; index < configList.size(); index++) {
                        Map<String, String> config = configList.get(index);
                        String cKey = config.get("c_key");
                        if (cKey.equals("cloudPriceInfoAndroid")) {
                            String cValue = config.get("c_value");
                            if (cValue.length() > 0) {
                                // The expected format is four tiers split by ':' and three fields
                                // per tier split by ','. For example,
                                // "A,x,10:B,x,28:C,x,50:D,x,90" gives the one-month radio the
                                // label "A" and the price "10", and so on up to the year tier. The
                                // middle field is never read.
                                String[] categoryArray = cValue.split(":");
                                String[] oneMonthArray = categoryArray[0].split(",");
                                oneMouthRadioBtn.setText(oneMonthArray[0]);
                                oneMouthTotalPrice = oneMonthArray[2];
                                String[] threeMonthArray = categoryArray[1].split(",");
                                threeMouthRadioBtn.setText(threeMonthArray[0]);
                                threeMouthTotalPrice = threeMonthArray[2];
                                String[] sixMonthArray = categoryArray[2].split(",");
                                sixMouthRadioBtn.setText(sixMonthArray[0]);
                                sixMouthTotalPrice = sixMonthArray[2];
                                String[] yearArray = categoryArray[3].split(",");
                                yearRadioBtn.setText(yearArray[0]);
                                oneYearTotalPrice = yearArray[2];
                                // The six-month tier becomes the initial selection, matching the
                                // default cloudServiceType.
                                alipayTotalPrice = sixMouthTotalPrice;
                                alipayBtn.setText("¥ " + sixMouthTotalPrice);
                            }
                        }
                    }
                    proDialog.dismiss();
                    // If no matching entry was found, the price stays null and the error dialog
                    // appears. Its only button closes the screen, so no order can be made without
                    // prices.
                    if (alipayTotalPrice == null || alipayTotalPrice.length() == 0) {
                        getSystemParamsError();
                    } else {
                        // The resume runs only after prices load, so a failed price query never
                        // triggers an upgrade.
                        checkUnSuccessOrder();
                    }
                } else {
                    proDialog.dismiss();
                    getSystemParamsError();
                }
            }
        });
    }

    /**
     * Its single button finishes the activity, since the page cannot work without prices.
     */
    private void getSystemParamsError() {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(UpgradeCloudActivity.this);
        errorDialog.setTitle("提示");
        errorDialog.setMessage("网络异常，查询失败，请稍候再试");
        errorDialog.setNegativeButton("取消", (dialogInterface, i) -> goback());
        errorDialog.show();
    }

    /**
     * Reads the "orderNum,type" pair written just before the SDK launch. An empty string, stored
     * after any final outcome, skips the resume.
     */
    private void checkUnSuccessOrder() {
        String orderInfo = PreferencesUtils.getString(UpgradeCloudActivity.this, "orderNum");
        if (orderInfo != null && orderInfo.length() > 0) {
            String[] orderNumArray = orderInfo.split(",");
            if (orderNumArray[0] != null && orderNumArray[0].length() > 0) {
                orderNum = orderNumArray[0];
                cloudServiceType = orderNumArray[1];
                // Goes straight to the upgrade call with the restored order number and tier,
                // without paying again.
                realUpgradeCloud();
            }
        }
    }

    /**
     * The radios have separate click listeners, so each handler unchecks the other three itself.
     * It also sets price, tier code and button text together.
     */
    private void oneMonthRadioClick() {
        oneMouthRadioBtn.setChecked(true);
        threeMouthRadioBtn.setChecked(false);
        sixMouthRadioBtn.setChecked(false);
        yearRadioBtn.setChecked(false);
        alipayTotalPrice = oneMouthTotalPrice;
        cloudServiceType = "1";
        alipayBtn.setText("¥ " + alipayTotalPrice);
    }

    private void threeMonthRadioClick() {
        oneMouthRadioBtn.setChecked(false);
        threeMouthRadioBtn.setChecked(true);
        sixMouthRadioBtn.setChecked(false);
        yearRadioBtn.setChecked(false);
        alipayTotalPrice = threeMouthTotalPrice;
        cloudServiceType = "3";
        alipayBtn.setText("¥ " + alipayTotalPrice);
    }

    private void sixMonthRadioClick() {
        oneMouthRadioBtn.setChecked(false);
        threeMouthRadioBtn.setChecked(false);
        sixMouthRadioBtn.setChecked(true);
        yearRadioBtn.setChecked(false);
        alipayTotalPrice = sixMouthTotalPrice;
        cloudServiceType = "6";
        alipayBtn.setText("¥ " + alipayTotalPrice);
    }

    private void yearRadioClick() {
        oneMouthRadioBtn.setChecked(false);
        threeMouthRadioBtn.setChecked(false);
        sixMouthRadioBtn.setChecked(false);
        yearRadioBtn.setChecked(true);
        alipayTotalPrice = oneYearTotalPrice;
        cloudServiceType = "12";
        alipayBtn.setText("¥ " + alipayTotalPrice);
    }

    private void getAlipayInfoFromServer() {
        if (!warningCheck) {
            Toast.makeText(UpgradeCloudActivity.this, "请阅读并同意《青橙云服务协议》", Toast.LENGTH_SHORT).show();
            return;
        }
        proDialog = ProgressDialog.show(UpgradeCloudActivity.this, "", "订单生成中...");
        // A new order number is made for each attempt from the current date via the helper.
        orderNum = DateFormatHelper.getRetryFlag(new Date());
        String totalAmount = alipayTotalPrice;
        String orderType = cloudServiceType;
        String appName = "XF";
        String sysType = "Android";
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        params.put("totalAmount", totalAmount);
        params.put("orderType", orderType);
        params.put("appName", appName);
        params.put("sysType", sysType);
        String url = ConstentServerInfo.SERVER_URL + "c/pay/alipay/prepay";
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int i) {
                CommonResultEntity result = JsonUtil.json2Object(response, CommonResultEntity.class);
                // A result of "0" means the order was created, and eventId then carries the order
                // string that the Alipay SDK expects.
                if ("0".equals(result.getResult())) {
                    String orderString = result.getEventId();
                    if (orderString != null && orderString.length() > 0) {
                        // The pair is saved before launching payment so an interrupted flow can be
                        // resumed. The comma join must match the split in checkUnSuccessOrder.
                        PreferencesUtils.putString(UpgradeCloudActivity.this, "orderNum", (orderNum + "," + cloudServiceType));
                        // The progress dialog stays up during payment, and mHandler dismisses it
                        // when the SDK returns.
                        gotoAlipay(orderString);
                    } else {
                        proDialog.dismiss();
                        Toast.makeText(UpgradeCloudActivity.this, "订单信息生成失败，请稍后再试。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    proDialog.dismiss();
                    Toast.makeText(UpgradeCloudActivity.this, "服务器异常，订单信息生成失败。", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                proDialog.dismiss();
                Toast.makeText(UpgradeCloudActivity.this, "网络异常，订单信息生成失败。", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * payV2 blocks until the payment UI finishes, so it runs on a new thread. The result map is
     * posted to mHandler because dialogs and preferences work belongs on the UI thread.
     */
    private void gotoAlipay(String orderString) {
        final String orderInfo = orderString;
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(UpgradeCloudActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // 上传数据到服务器，去升级账号
    private void checkUpgradeCloud() {
        // A stored email stands for a signed-in account here. Without one, the paid order stays
        // saved and the user is sent to log in.
        String emailAddress = SystemHelper.getEmail(this);
        if (emailAddress != null && emailAddress.length() > 0) {
            realUpgradeCloud();
        } else {
            AlertDialog.Builder checkDialog = new AlertDialog.Builder(this);
            checkDialog.setTitle("支付成功");
            checkDialog.setMessage("您需要登录青橙账号，以继续升级云服务。");
            checkDialog.setPositiveButton("去注册或登录", (dialogInterface, i) -> gotoLogin());
            checkDialog.show();
        }
    }

    private void gotoLogin() {
        // Result code 90011 tells the calling screen to open login. The saved order remains, so
        // after signing in this page can resume the upgrade.
        setResult(90011);
        goback();
    }

    private void realUpgradeCloud() {
        final ProgressDialog proDialog = ProgressDialog.show(UpgradeCloudActivity.this, "", "支付成功，升级中...");
        Map<String, String> params = SystemHelper.getCommonParam(UpgradeCloudActivity.this);
        // The fields are read into locals at call time, so a retry sends the same order and tier.
        String cloudServiceType = this.cloudServiceType;
        String channel = "alipay";
        String orderNum = this.orderNum;
        params.put("cloudServiceType", cloudServiceType);
        params.put("channel", channel);
        params.put("orderNum", orderNum);
        String url = ConstentServerInfo.SERVER_URL + "u/trade/upgradeCloud";
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int i) {
                CommonResultEntity result = JsonUtil.json2Object(response, CommonResultEntity.class);
                if ("0".equals(result.getResult())) {
                    proDialog.dismiss();
                    PreferencesUtils.putString(UpgradeCloudActivity.this, "orderNum", "");
                    // eventId holds comma-separated time info. Only when it splits into exactly
                    // two parts is the first part stored, for example "a,b" stores "a" as the
                    // cloud end date.
                    String endTimeInfo = result.getEventId();
                    String[] timeInfoArray = endTimeInfo.split(",");
                    if (timeInfoArray.length == 2) {
                        SystemHelper.setCloudEndDate(UpgradeCloudActivity.this, timeInfoArray[0]);
                    }
                    // Result code 90010 reports a successful upgrade to the calling screen.
                    setResult(90010);
                    showAlert(UpgradeCloudActivity.this, "升级成功");
                } else if ("6".equals(result.getResult())) {
                    proDialog.dismiss();
                    PreferencesUtils.putString(UpgradeCloudActivity.this, "orderNum", "");
                    showAlert(UpgradeCloudActivity.this, "此订单已经为其他账号升级成功");
                } else {
                    // Trace: the first failure sees repeatNum 0 and retries, the second sees 1 and
                    // retries, and the third sees 2 and shows the error. The saved order is kept
                    // for a later resume.
                    if (repeatNum < 2) {
                        // 重试会显示新的进度框，先关闭当前的
                        proDialog.dismiss();
                        repeatUpgradeCloud();
                    } else {
                        proDialog.dismiss();
                        Toast.makeText(UpgradeCloudActivity.this, "服务器异常，升级失败。", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                proDialog.dismiss();
                // A network failure leaves the saved order in place, so reopening the screen
                // retries the upgrade.
                Toast.makeText(UpgradeCloudActivity.this, "网络异常，升级失败。", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void repeatUpgradeCloud() {
        // The count rises before the call, so the limit check in realUpgradeCloud sees the updated
        // value.
        repeatNum = repeatNum + 1;
        realUpgradeCloud();
    }

    private void goback() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
