/*
 * Runs Google Play one-time purchases for a pay-result listener taken from JZThirdHelper.
 * purchases() gets an order number from JZService.recharge, saves the order locally under both its
 * product id and its order number, then starts the Google purchase with "orderNo|amount" as the
 * profile id. When GoogleBillingHelper reports the purchase consumed, the inner listener rebuilds
 * the order from that profile id or from the store, has the server check the purchase token, and
 * only then reports success and deletes the stored order. The orderInfo and context fields are
 * shared by the purchase path and the callbacks.
 */
package com.zensatra.unitesdk.service;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.zensatra.unitesdk.billing.GoogleBillingHelper;
import com.zensatra.unitesdk.billing.GoogleBillingListener;
import com.zensatra.unitesdk.billing.JZOrderStore;
import com.zensatra.unitesdk.billing.OrderInfo;
import com.zensatra.unitesdk.common.Constants;
import com.zensatra.unitesdk.common.RequestListener;
import com.zensatra.unitesdk.common.RequestResult;
import com.zensatra.unitesdk.core.JZThirdHelper;
import com.zensatra.unitesdk.core.OnPayResultListener;
import com.zensatra.unitesdk.model.OrderEntity;
import com.zensatra.unitesdk.utils.Util;

import java.util.List;

public class JZGoogleBillingProxy {
	/**
	 * Read once in the constructor; when it is null, both public entry points log and return, so
	 * the billing listener is never registered.
	 */
	private final OnPayResultListener rechargeListener;
	private final JZService service;
	private final JZGoogleBillingListener googleBillingListener;
	/**
	 * Order in progress: set by purchases() and replaced in onConsumeSuccess(). Callbacks fall
	 * back to an empty OrderInfo when it is null, so the pay listener never receives null.
	 */
	private OrderInfo orderInfo;
	/**
	 * Set by both entry points; onConsumeSuccess() needs it to open JZOrderStore.
	 */
	private Context context;

	public JZService getService() {
		return service;
	}

	private final class JZGoogleBillingListener extends GoogleBillingListener {
		@Override
		public void onSetupSuccess() {
			Util.logD("初始化成功：onSetupSuccess-listener");
			rechargeListener.onInitResult(Constants.JZYX_INIT_GOOGLE_PAY_SUCCESS, Util.getText("jzyx_init_google_pay_success"));
		}

		@Override
		public void onSetupFail(String message) {
			rechargeListener.onInitResult(Constants.JZYX_INIT_GOOGLE_PAY_FAIL, message);
			Util.logE("onSetupFail：" + message, null);
		}

		@Override
		public void onSetupError(String message) {
			rechargeListener.onInitResult(Constants.JZYX_INIT_GOOGLE_PAY_FAIL, message);
			Util.logE("onSetupFail：" + message, null);
			// Reports the failure to the pay listener first, then hands the base class a prefixed
			// message.
			super.onSetupError("onSetupError：" + message);
		}

		@Override
		public void onQuerySuccess(List<ProductDetails> productDetails) {

		}

		@Override
		public void onQueryFail(int responseCode, String message) {
			rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, message, orderInfo != null ? orderInfo : new OrderInfo());
			Util.logD("展示可供购买的商品失败 responseCode："+responseCode+" message："+message);
		}

		@Override
		public void onQueryError(String message) {
			rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, message, orderInfo != null ? orderInfo : new OrderInfo());
			Util.logD("展示可供购买的商品失败 " + " message："+message);
		}

		@Override
		public boolean onPurchaseSuccess(Purchase purchase) {

			// Only PENDING is reported at this point; a PURCHASED purchase is reported later, from
			// onConsumeSuccess().
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
				// A purchase made outside this app's purchase flow has no account identifiers.
				// PURCHASED only logs here; the result is reported after consumption and server
				// token check.
				Util.logD("启动购买流程-当前成功订单:" + (accountIdentifiers != null ? accountIdentifiers.getObfuscatedProfileId() : null));
			} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
				rechargeListener.onResult(Constants.JZYX_PAYRESULT_WAITTING, "支付成功-支付中", orderInfo != null ? orderInfo : new OrderInfo());
			} else {
				Util.logD("启动购买流程-购买成功 :UNSPECIFIED STATE");
			}
			return super.onPurchaseSuccess(purchase);
		}

		@Override
		public boolean onPurchaseCanceled(String message) {
			Util.logD("用户取消购买");
			rechargeListener.onResult(Constants.JZYX_PAYRESULT_CANCEL, message, orderInfo != null ? orderInfo : new OrderInfo());
			return true;
		}

		@Override
		public boolean onPurchaseFail(String message) {
			Util.logE("启动购买流程-购买失败 " + " message："+message, null);
			rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, message, orderInfo != null ? orderInfo : new OrderInfo());
			return true;
		}


		@Override
		public void onConsumeSuccess(Purchase purchase) {
			JZOrderStore store = new JZOrderStore(context);
			if (purchase.getAccountIdentifiers()!=null && Util.isNotBlank(purchase.getAccountIdentifiers().getObfuscatedProfileId())){
				// the profile id carries "orderNo|amount" as set in purchases()
				String[] split = purchase.getAccountIdentifiers().getObfuscatedProfileId().split("\\|");
				// For example, "A123|6.99" gives order number A123 and amount 6.99. Any other
				// number of parts clears orderInfo, so the lookup by product id below is used.
				if (split.length == 2){
					String orderNo = split[0];
					String amount = split[1];
					orderInfo = store.getOrderWithOrderNo(orderNo);
					// The store has no entry for this order number, so the order is rebuilt from
					// the purchase itself, using only its first product.
					if (orderInfo == null){
						orderInfo = new OrderInfo();
						orderInfo.setUserId(purchase.getAccountIdentifiers().getObfuscatedAccountId());
						orderInfo.setOrderNo(orderNo);
						orderInfo.setAmount(Float.parseFloat(amount));
						orderInfo.setProductId(purchase.getProducts().get(0));
					}
				}else {
					orderInfo = null;
				}

			}
			// A purchase without a profile id leaves the field as purchases() set it, so this
			// lookup by product id runs only when nothing is known yet.
			if (orderInfo == null){
				orderInfo = store.getOrder(purchase.getProducts().get(0));
			}

			if (orderInfo != null) {
				// Price data is filled only when missing, from the product details cached by the
				// helper. For example, 5,000,000 micros divided by 1,000,000 gives 5, which is
				// stored as "5000".
				if (orderInfo.getPriceCurrencyCode() == null) {
					List<ProductDetails> productDetails = GoogleBillingHelper.getInstance().getProductDetailsList();
					for (ProductDetails productDetail : productDetails) {
						if (productDetail.getProductId().equals(purchase.getProducts().get(0))) {
							float priceAmountMicros = (float) Util.div(productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros(), 1000000f, 2);
							orderInfo.setPriceCurrencyCode(productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
							orderInfo.setPriceAmountMicros(String.valueOf((int) (priceAmountMicros * 1000)));
						}
					}
				}
				// The check answers later, when the field may already hold the next consumed order.
				final OrderInfo orderInfo = JZGoogleBillingProxy.this.orderInfo;
				// On success both store keys written by purchases() are deleted before success is
				// reported. On any other result the stored order stays, so a later consumption can
				// still find it.
				service.rechargeCheckToken(new RequestListener() {
						@Override
						public void onResult(RequestResult result, String message) {
							if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == result) {
								JZOrderStore store = new JZOrderStore(context);
								store.delOrder(orderInfo.getProductId());
								store.delOrder(orderInfo.getOrderNo());
								Util.logD("支付成功：" + orderInfo.getOrderNo() + " sku:" + orderInfo.getProductId());
								rechargeListener.onResult(Constants.JZYX_PAYRESULT_SUCCESS, Util.getText("jzyx_pay_success"), orderInfo);
							} else {
								rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, message, orderInfo);
							}
						}
					}, orderInfo, purchase.getPurchaseToken());
			} else {
				Util.logD("消耗已购买的商品成功 但无本地订单");
				// The purchase was consumed, but no order could be matched to it, so it is
				// reported as a failure.
				rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, "请联系客服人员", orderInfo != null ? orderInfo : new OrderInfo());
			}
			// The base class is called after every branch, whether or not a result was reported.
			super.onConsumeSuccess(purchase);
		}

		@Override
		public void onConsumeFail(String message) {
			// A failed consumption is only logged; the pay listener gets no result.
			Util.logD("消耗已购买的商品失败 " + " message："+message);
		}

		@Override
		public boolean onRecheck(String sku, Purchase purchase) {
			return super.onRecheck(sku, purchase);
		}

		@Override
		public void onBillingServiceDisconnected() {
			super.onBillingServiceDisconnected();
		}

		@Override
		public void onFail(String message) {
			super.onFail(message);
		}

		@Override
		public void onError(String message) {
			super.onError(message);
		}
	}


	public JZGoogleBillingProxy() {
		this.service = new JZService();
		this.rechargeListener = JZThirdHelper.getInstance().getPayResultListener();
		this.googleBillingListener = new JZGoogleBillingListener();
	}

	public void initGoogleBillingServer(List<String> productIds, Context context) {
		if (this.rechargeListener == null) {
			Util.logE("请初始化 监听接口", null);
			return;
		}

		this.context = context;
		// The listener is registered before init(), so setup callbacks raised during init reach
		// it.
		GoogleBillingHelper.getInstance().setGoogleBillingListener(googleBillingListener);
		GoogleBillingHelper.getInstance().init(productIds, context);
	}


	public void purchases(final OrderInfo orderInfo, final Activity context) {
		Util.logD("开始购买");
		if (this.rechargeListener == null) {
			Util.logE("请初始化 监听接口", null);
			return;
		}
		// Purchasing is refused until the helper holds a billing client.
		if (GoogleBillingHelper.getInstance().getBillingClient() == null) {
			Util.logE("请初始化 谷歌服务", null);
			return;
		}

		this.context = context;
		// Stored before the server call, so a failure in the server callback still reports this
		// order.
		this.orderInfo = orderInfo;
		Util.showLoading();
		service.recharge(new RequestListener() {
			@Override
			public void onResult(RequestResult result, String message) {
				Util.hideLoading();
				if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == result) {
					// On success the message is the server's JSON body, and the order number is
					// read from its data field.
					String orderNo = new Gson().fromJson(message, OrderEntity.class).getData().getOrder_no();
					orderInfo.setOrderNo(orderNo);
					JZGoogleBillingProxy.this.orderInfo = orderInfo;

					List<ProductDetails> productDetailsList = GoogleBillingHelper.getInstance().getProductDetailsList();
					// Same price fill as in onConsumeSuccess(), done here so the stored order
					// already carries currency and price.
					for (ProductDetails productDetail:productDetailsList){
						if (productDetail.getProductId().equals(orderInfo.getProductId())){
							float priceAmountMicros =(float) Util.div(productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros(),1000000f,2);
							JZGoogleBillingProxy.this.orderInfo.setPriceCurrencyCode(productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
							JZGoogleBillingProxy.this.orderInfo.setPriceAmountMicros(String.valueOf((int) (priceAmountMicros * 1000)));
						}
					}

					// Saved under two keys, so onConsumeSuccess() can find the order by the order
					// number in the profile id or by the product id.
					JZOrderStore store = new JZOrderStore(context);
					store.saveOrder(orderInfo.getProductId(), JZGoogleBillingProxy.this.orderInfo);
					store.saveOrderWithOrderNo(orderInfo.getOrderNo(), JZGoogleBillingProxy.this.orderInfo);

					// The amount is appended through float string conversion, so an amount of 6
					// gives "A1|6.0". onConsumeSuccess() splits on "|" and reads it back with
					// Float.parseFloat.
					String profileId = JZGoogleBillingProxy.this.orderInfo.getOrderNo()+"|"+JZGoogleBillingProxy.this.orderInfo.getAmount();

					Util.logD("开始购买商品:" + profileId + "**" + JZGoogleBillingProxy.this.orderInfo.getProductId());
					// The user id goes as the account id and profileId as the profile id; both
					// come back in the purchase's account identifiers.
					GoogleBillingHelper.getInstance().purchase(context, JZGoogleBillingProxy.this.orderInfo.getProductId(), JZGoogleBillingProxy.this.orderInfo.getUserId(), profileId);
					GoogleBillingHelper.getInstance().setGoogleBillingListener(googleBillingListener);
				} else {
					// A failure from the server's recharge call goes to the pay listener with the
					// order as passed in.
					rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, message, JZGoogleBillingProxy.this.orderInfo);
				}

			}
		}, orderInfo);

	}


}
