/*
 * Callback base class that GoogleBillingHelper drives; every method is a no-op or returns a
 * constant, so subclasses override only the events they care about.
 */
package com.zensatra.unitesdk.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * <p>
 * description: 谷歌支付后期处理工具
 */
public abstract class GoogleBillingListener {

    /**
     * GoogleBillingHelper never calls this or onFail.
     */
    public void onError(String errorMsg) {

    }

    public void onFail(String failMsg) {

    }

    //    谷歌支付服务连接成功
    public void onSetupSuccess() {

    }

    //    谷歌支付服务连接失败
    public void onSetupFail(String errorMsg) {

    }

    //    谷歌支付服务连接失败
    public void onSetupError(String errorMsg) {

    }

    //    谷歌支付服务连接断开
    public void onBillingServiceDisconnected() {

    }

    //    查询物品成功
    public void onQuerySuccess(List<ProductDetails> productDetailsList) {

    }

    //    查询物品失败出错
    public void onQueryError(String errorMsg) {

    }

    //    查询物品失败失败
    public void onQueryFail(int responseCode, String msg) {

    }


    /**
     * Returns false by default; GoogleBillingHelper never calls it.
     */
    public boolean onRecheck(String purchaseState, Purchase purchase) {
        return false;
    }

    //    支付成功
    public boolean onPurchaseSuccess(Purchase purchase) {
        // The helper ignores the returned boolean of this method and of the other purchase
        // callbacks, so the default true changes nothing there.
        return true;
    }

    //    支付取消，用户主动操作
    public boolean onPurchaseCanceled(String cancelMsg) {
        return true;
    }

    //    支付失败
    public boolean onPurchaseFail(String errorMsg) {
        return true;
    }

    //    消耗成功
    public void onConsumeSuccess(Purchase purchase) {

    }

    //    消耗失败
    public void onConsumeFail(String failMsg) {

    }


}
