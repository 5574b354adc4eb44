/*
 * Runs the checkout page for the cart or fast-buy goods handed over in the launching intent. The
 * user picks member, address, delivery, invoice, coupon and payment, mostly through child screens
 * whose results return in onActivityResult, and each change asks mobileapi.cart.total again to
 * refresh the price panel. Submitting builds a mobileapi.order.create request, after a
 * pay-password check when the payment is a deposit; the created order then goes to dopayment,
 * whose reply routes to Alipay, WeChat or a direct result. Every network step is an ApiCallback
 * inner class run by ApiExecutor, and all of them share the fragment's address, shipping, payment,
 * member, orderInfo and orderTotal fields. showPayResult replaces the list with a result panel
 * once payment ends.
 */
package com.drararia.westore.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callenor.haigou.R;
import com.callenor.haigou.wxapi.WXPayEntryActivity;
import com.callenor.haigou.wxapi.WeixinPayActivity;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.LoginSession;
import com.drararia.westore.ui.DialogBuilder;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import alipay.PayTask;
import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;
import app.agent.PasswordDialog;
import com.drararia.westore.BaseFragment;
import base.PayResult;
import image.ImageLoader;
import logging.Logger;

public class ConfirmOrderFragment extends BaseFragment implements WXPayEntryActivity.WXPayListener{

	/**
	 * Passed through unchanged to the delivery screen as FROM_EXTRACT.
	 */
	private String fromExtract;
	private ListView orderListView;
	View addressView, expressView, invoiceView, ticketView, paymentView,
			memoView;
	private EditText memoEdit;
	View bottomView;
	/**
	 * Read from the order extras in onCreate; initView adds the invoice row as a list footer only
	 * when this is true.
	 */
	private boolean triggerTax;
	
private ImageLoader imageLoader;
	
	/**
	 * When true, showOrderTotal works out pointsDiscount and buildCreateOrderRequest sends it as
	 * the point parameter.
	 */
	private boolean pointsEnabled;
	/**
	 * Number of points applied to the order; multiplied by pointDiscount's discount_rate, it gives
	 * the money taken off.
	 */
	private int pointsDiscount;
	
	/**
	 * Currently chosen coupon code. It starts as the first entry of the cart's coupon array, goes
	 * to the coupon screen, is sent as old_coupon by AddCouponCallback, and is emptied when the
	 * coupon screen reports EXTRA_VALUE true.
	 */
	private String couponCode;
	/**
	 * Parsed from the COUPON_DATA extra and stays null when that extra is empty;
	 * CouponRemoveCallback reads its length to pick a hint.
	 */
	private JSONArray couponList;
	/**
	 * Coupons listed in the cart object; initView preselects the first one.
	 */
	private JSONArray coupons;
	
	TextView identityName;
	ImageView identityImage;
	RelativeLayout identityLayout;		
	/**
	 * Raw COUPON_DATA string that couponList is parsed from.
	 */
	private String couponData;	
	/**
	 * Class id from the launching intent, handed to the screen that Back reopens.
	 */
	String classId;
	/**
	 * 请求选择收货地址
	 */
	private final int requestAddress = 0x1000;

	/**
	 * 请求选择配送方式
	 */
	private final int requestDelivery = 0x1001;

	/**
	 * 请求选择发票信息
	 */
	private final int requestInvoice = 0x1002;

	/**
	 * 请求选择优惠券
	 */
	private final int requestCoupon = 0x1003;

	/**
	 * 请求选择支付方式
	 */
	private final int requestPayment = 0x1004;
	
	private final int requestIdCard = 0x1005;
	
	private final int requestMember = 0x1006;
	
	private final int requestIdentity = 0x1007;
	
	/**
	 * Used as a Handler message id, sent after the member or identity changes, as well as sitting
	 * beside the request codes.
	 */
	private final int requestRefresh = 0x1008;
	
	/**
	 * payment is the chosen pay method JSON; an app_rpc_id of "deposit" sends submit through the
	 * pay-password check. orderTotal holds the last cart.total data and stays null until the first
	 * reply, which onResume uses to decide whether to fetch.
	 */
	JSONObject payment, orderTotal;

	/**
	 * orderInfo is the same object as the intent's extra data, so replacing its md5_cart_info
	 * changes what order creation sends.
	 */
	private JSONObject pointDiscount, invoice, member, address, orderInfo;
	
	/**
	 * Chosen delivery. Its "shipping" string value is what the server receives; branch_id and time
	 * are optional and only sent when present.
	 */
	private JSONObject shipping;
    /**
     * Raw goods JSON objects from the cart; the adapter casts each one back to JSONObject.
     */
    private ArrayList goodsList = new ArrayList();
    private JSONObject cart = null;
	
	/**
	 * Either "false" or the EXTRA_VALUE string. It is sent as isfastbuy and decides where Back
	 * returns to.
	 */
	String fastBuyFlag = "false";

	/**
	 * Identity values from the order extras; buildMemberInfo copies them into the default member.
	 */
	String cardNumber,realName;
	/**
	 * Identity values of the chosen member, sent as cardnum and cname when identityRequired is
	 * true.
	 */
	String memberCardNum, memberRealName;
	
    /**
     * Order id of the last created order. A non-empty value lets onResume check that order's
     * status after a WeChat payment.
     */
    private String tradeId = "";
    
    boolean paySuccess = false;
    
    /**
     * Set on the first submit tap; from then on Back leaves through the post-order screen instead
     * of the goods or cart screen.
     */
    boolean submitClicked = false;

    boolean identityVerified = false;

    boolean identityRequired = false;
	/**
	 * Reads the launching intent. EXTRA_DATA must be JSON holding aCart.object.goods; a missing
	 * part throws (for example, a null cart or goods array), and the handler then finishes the
	 * host activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		titleBar.setTitle(R.string.confirm_order_title);
		classId = activity.getIntent().getStringExtra("com.drararia.westore.EXTRA_CLASS_ID");
		titleBar.getBackButton().setOnClickListener(new BackClickListener(this));

		imageLoader = ((AgentApplication) activity.getApplication()).getImageLoader();
		try {
			Intent intent = activity.getIntent();
			fastBuyFlag = intent
					.getStringExtra("com.drararia.westore.EXTRA_VALUE");
			// A missing flag becomes "false", the value that isfastbuy and onKeyDown compare
			// against.
			if (TextUtils.isEmpty(fastBuyFlag)) {
				fastBuyFlag = "false";
			}
			fromExtract = intent.getStringExtra("com.drararia.westore.FROM_EXTRACT");
			JSONObject extraData = new JSONObject(intent
					.getStringExtra("com.drararia.westore.EXTRA_DATA"));
			cardNumber = extraData.optString("card_num");
			realName = extraData.optString("real_name");
			triggerTax = extraData.optBoolean("trigger_tax");
			cart = extraData.optJSONObject("aCart");
			pointDiscount = extraData.optJSONObject("point_dis_html");
			JSONObject obj=cart.optJSONObject("object");
			
			//获取优惠券列表
			coupons = obj.optJSONArray("coupon");
			JSONArray goods = obj.optJSONArray("goods");
			for (int i = 0, size = goods.length(); i < size; i++) {
				goodsList.add(goods.getJSONObject(i));
			}
            // Kept as the same object, not a copy, so later puts of md5_cart_info land in the
            // extras that were read above.
            orderInfo = extraData;
            couponData = intent.getStringExtra("com.drararia.westore.COUPON_DATA");
            // couponList is only built when the extra carries text; otherwise it stays null.
            if(!TextUtils.isEmpty(couponData)){
            	couponList = new JSONArray(couponData);
            }
		} catch (Exception e) {
			activity.finish();
		}
	}
	/**
	 * 微信支付结果回调
	 */
	@Override
	public void onResume() {
		super.onResume();
        // The WXPayResult preference is read together with tradeId. It is cleared before the
        // order-detail query so that a later resume does not repeat that query. Without a pending
        // WeChat result, the first resume fetches totals while orderTotal is still null.
        if (!TextUtils.isEmpty(tradeId)&&ApiExecutor.getPreference(activity, "WXPayResult", false)) {
			ApiExecutor.putPreference(activity, "WXPayResult", false);
            ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new OrderDetailCallback() });
        }else if(orderTotal == null){
			ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new CartTotalCallback() });
		}
        
	}
	@Override
	public void onPause() {
		super.onPause();

	}
	
	/**
	 * Builds the list with the address header, express row, optional invoice row and bottom panel,
	 * then starts the payment-list and member-address requests. The views must exist before
	 * updateAddressView and the adapter run.
	 */
	@Override
	public void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.fragment_confirm_order, null);
		findViewById(R.id.confirm_order_checkout).setOnClickListener(this);
		findViewById(R.id.confirm_order_promotion_img).setOnClickListener(this);
		findViewById(R.id.confirm_order_pay_state_ok).setOnClickListener(this);
		
		orderListView = findViewById(android.R.id.list);
		identityName = findViewById(R.id.member_identity_name);
		identityName.setText("未实名验证请验证");
		identityImage = findViewById(R.id.member_identity_image);
		identityLayout = findViewById(R.id.my_identity_item_rel);
		// The identity row appears only when identityRequired is set.
		if (!identityRequired) {
			identityLayout.setVisibility(View.GONE);
		}

		addressView = findViewById(R.id.confirm_order_address);
		addressView.findViewById(R.id.my_address_book_item_member).setOnClickListener(this);
		
		expressView = inflater.inflate(
				R.layout.fragment_confirm_order_express_item, null);
		
		invoiceView = inflater.inflate(
				R.layout.fragment_confirm_order_express_item, null);
		((TextView) invoiceView
				.findViewById(R.id.confirm_order_express_title))
				.setText(R.string.invoice_info);
		((TextView) invoiceView
				.findViewById(R.id.confirm_order_express_message))
				.setText(R.string.invoice_type_null);

		paymentView = inflater.inflate(
				R.layout.fragment_confirm_order_express_item, null);
		bottomView = inflater.inflate(R.layout.confirm_order_bottomview_new,null);

		ticketView = findViewById(R.id.confirm_order_ticket);

		memoView = findViewById(R.id.confirm_order_memo_layout);
		memoEdit = findViewById(R.id.confirm_order_memo);

		ApiExecutor.measureView(addressView);
		ApiExecutor.measureView(ticketView);
		ApiExecutor.measureView(paymentView);
		ApiExecutor.measureView(memoView);
		ApiExecutor.measureView(bottomView);
		
		// ListView headers and footers need AbsListView.LayoutParams, so the measured params are
		// rewrapped, keeping their width and height.
		addressView.setLayoutParams(new AbsListView.LayoutParams(
				addressView.getLayoutParams()));
		ticketView.setLayoutParams(new AbsListView.LayoutParams(ticketView
				.getLayoutParams()));
		memoView.setLayoutParams(new AbsListView.LayoutParams(memoView
				.getLayoutParams()));

		orderListView.addHeaderView(addressView);
		orderListView.addFooterView(expressView);

		// The invoice row joins the footers only for orders flagged with triggerTax in onCreate.
		if (triggerTax) {
			orderListView.addFooterView(invoiceView);
		}
		orderListView.addFooterView(bottomView);
		
		identityLayout.setOnClickListener(this);
		addressView.setOnClickListener(this);
		expressView.setOnClickListener(this);
		invoiceView.setOnClickListener(this);
		ticketView.setOnClickListener(this);
		paymentView.setOnClickListener(this);
		
		bottomView.findViewById(R.id.confirm_order_ticket).setOnClickListener(this);
		bottomView.findViewById(R.id.confirm_order_submit).setOnClickListener(this);
		
		updateAddressView();			
		if(coupons!=null&&coupons.length()>0){//第一次进来时候默认选中第一个
			((TextView) bottomView.findViewById(R.id.confirm_order_status)).setText(coupons.optJSONObject(0).optString("name"));
			couponCode = coupons.optJSONObject(0).optString("coupon");
		}
		
		//设置快递
		JSONArray tips = orderInfo.optJSONArray("tip");
		if(tips!=null&&tips.optJSONObject(0)!=null){
			try{
				shipping = new JSONObject();
				String obj="{\"id\":"+tips.optJSONObject(0).optInt("dt_ids")+",\"has_cod\":\"false\",\"dt_name\":\"快递\",\"money\":\"10\"}";
				shipping.put("shipping",obj);
			}catch (JSONException e){
			}
		}
		
		// The adapter is set after every header and footer has been added, which older ListView
		// versions require.
		orderListView.setAdapter(new GoodsListAdapter());
		
		((TextView) invoiceView.findViewById(R.id.confirm_order_express_title)).setText(R.string.confirm_order_invoice);

		// Fills the pay rows; the reply's finally block then taps the first row.
		ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new PaymentListCallback() });
		
		// Until another member is picked, the logged-in user from the session acts as the member.
		member = buildMemberInfo();
		
		((TextView) addressView.findViewById(R.id.member_name_item_tv)).setText(member.optString("name"));
		// Loads this member's receiver addresses; the first one becomes the selected address.
		ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new MemberReceiverCallback() });
		memberCardNum = member.optString("card_num");
		memberRealName = member.optString("real_name");
		handler.sendEmptyMessage(requestRefresh);
	}
	
	/**
	 * ConfirmOrderHandler receives this fragment and is the target the Alipay thread posts its
	 * result to.
	 */
	Handler handler = new ConfirmOrderHandler(this);

	/**
	 * Only message 1, the Alipay result, is handled. Status "8000" shows a pending toast and
	 * leaves paySuccess as it was, so the panel shows whatever that flag already holds.
	 */
	@Override
	public void handleMessage(int type, Message msg) {
	    switch (msg.what) {
	    case 1: {
	        PayResult payResult = new PayResult((String) msg.obj);
	        payResult.parseResult();
	        String resultStatus = payResult.getResultStatus();
	        // 判断resultStatus 为9000则代表支付成功
	        if (TextUtils.equals(resultStatus, "9000")) {
            	Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
            	paySuccess = true;
	        } else if (TextUtils.equals(resultStatus, "8000")) {
            	Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
	        } else {
            	Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
            	paySuccess = false;
	        }
	        showPayResult();
	        break;
	    }
	    }
	}
	
/**
 * Shows either the name, phone and address lines or the empty placeholder, depending on whether an
 * address is set.
 */
private void updateAddressView() {
	
	boolean addressEmpty = address == null;
	addressView.findViewById(R.id.my_address_book_item_name).setVisibility(addressEmpty ? View.INVISIBLE : View.VISIBLE);
	addressView.findViewById(R.id.my_address_book_item_phone).setVisibility(addressEmpty ? View.INVISIBLE : View.VISIBLE);
	addressView.findViewById(R.id.my_address_book_item_address).setVisibility(addressEmpty ? View.INVISIBLE : View.VISIBLE);
	addressView.findViewById(R.id.my_address_book_item_emptyview).setVisibility(addressEmpty ? View.VISIBLE : View.INVISIBLE);
	addressView.findViewById(R.id.my_address_book_item_arrow).setVisibility(View.VISIBLE);
	
	if (address != null) {
		// The area is cleaned for display. "mainland:A/B/C:12" loses its prefix and slashes to
		// become "ABC:12", and the cut at the last colon below leaves "ABC" before the street
		// address.
		String area = address.optString("area");
		area = area.replace("mainland:", "");
		area = area.replace("/", "");
		area = area.replace("/", ":");
		((TextView) addressView.findViewById(R.id.my_address_book_item_address))
				.setText(area + address.optString("addr"));
		int areaLastColon = area.lastIndexOf(":");
		if (areaLastColon >= 0) {
			area = area.substring(0, areaLastColon);
			((TextView) addressView.findViewById(R.id.my_address_book_item_address)).setText(area + address.optString("addr"));	
		}
		((TextView) addressView.findViewById(R.id.my_address_book_item_phone)).setText(address
						.optString("mobile"));
		((TextView) addressView.findViewById(R.id.my_address_book_item_name))
				.setText("收货人："+address.optString("name"));
	}
}

	/**
	 * Fills the express row from shipping's dt_name and detail, read as HTML. With no shipping,
	 * the row is emptied and its address part hidden.
	 */
	private void updateShippingView() {
		if (shipping != null) {
			expressView
					.findViewById(R.id.confirm_order_show_address)
					.setVisibility(View.VISIBLE);
			((TextView) expressView
					.findViewById(R.id.confirm_order_express_message))
					.setText(Html.fromHtml(shipping.optString("dt_name") + "\n"
							+ shipping.optString("detail")));
		} else {
			expressView
					.findViewById(R.id.confirm_order_show_address)
					.setVisibility(View.GONE);
			((TextView) expressView
					.findViewById(R.id.confirm_order_express_message))
					.setText("");
		}
	}
	
	/**
	 * The branch order matters. The member and identity rows are handled first; any other tap
	 * while member is null only shows validateOrder's notice, so the later branches can read
	 * member safely.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_address_book_item_member) {
			startActivityForResult(AgentActivity.createIntent(activity, 9642802)
					.putExtra("com.drararia.westore.EXTRA_VALUE", true),
					requestMember);
		} else if (v.getId() == R.id.my_identity_item_rel) {
			if (member != null) {
				String fxMemId = member.optString("fx_mem_id");
				// Uses fx_mem_id when present and cs_mem_id otherwise, the same rule the order and
				// receiver requests use.
				String memId = TextUtils.isEmpty(fxMemId) ? member.optString("cs_mem_id") : fxMemId;
				startActivityForResult(AgentActivity.createIntent(activity, 4376)
						.putExtra("com.drararia.westore.EXTRA_VALUE", memId),
								requestIdentity);
			}else {
				//先选择会员，才进行实名认证
				ApiExecutor.showNotice(activity,
						R.string.confirm_order_member_empty);
			}
		} else if (member == null) {
			validateOrder();
		} else if (v == addressView) {
			startActivityForResult(AgentActivity
					.createIntent(activity, 1085970)
					.putExtra("com.drararia.westore.EXTRA_VALUE", true)
					.putExtra("old_address",address == null ? "": address.toString())
					.putExtra("MemberInfo", member.toString()),
					requestAddress);
		}  else if (v == invoiceView) {
			startActivityForResult(AgentActivity
					.createIntent(activity, 17900339)
					.putExtra("com.drararia.westore.EXTRA_DATA",
							invoice != null ? invoice.toString() : null),
					requestInvoice);
		} else if (v == paymentView) {
			startActivityForResult(AgentActivity
					.createIntent(activity, 20976163)
					.putExtra("com.drararia.westore.EXTRA_DATA",
							shipping != null ? shipping.toString() : null),
					requestPayment);

		} else if (v == ticketView || v.getId() == R.id.confirm_order_ticket) {
			startActivityForResult(AgentActivity
					.createIntent(activity, 2097426)
					.putExtra("com.drararia.westore.COUPON_DATA",couponCode+"&"+fastBuyFlag) // 优惠券码
					.putExtra("com.drararia.westore.EXTRA_DATA", true)
					.putExtra("MemberInfo",member.toString()), 
					requestCoupon);
		} else if (v.getId() == R.id.confirm_order_checkout || v.getId() == R.id.confirm_order_submit) {
			// Address, member and identity are checked here. A missing payment or shipping makes
			// buildCreateOrderRequest throw, and its catch then shows validateOrder's notice.
			submitClicked = true;
			if(address != null && member != null&&(!identityRequired||identityVerified)) {
				// A deposit payment needs the pay password first; without one set, the user is
				// sent to set it and no order is created.
				if (payment != null && "deposit".equals(payment.optString("app_rpc_id"))) {
					if (AgentApplication.getLoginSession(activity).hasPayPassword()) {
						showPayPasswordDialog();
					}else {
						startActivity(AgentActivity.createIntent(activity, 4195));
						ApiExecutor.showToast(activity, "还未设置支付密码");
					}
				}else {
					ApiRequest request = buildCreateOrderRequest();
					if (request != null) {
						ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new CreateOrderCallback(request) });
					}
				}
			}else {
				if(address == null){
					ApiExecutor.showNotice(activity, R.string.confirm_order_address_empty);
				}else if(identityRequired&&!identityVerified){
					ApiExecutor.showToast(activity, "没有实名验证");
					identityLayout.setFocusable(true);
				}else if(member == null){
					ApiExecutor.showNotice(activity, R.string.confirm_order_member_empty);
				}else if(shipping == null){
					ApiExecutor.showNotice(activity, R.string.confirm_order_express_empty);
				}
			}

		} else if (v == expressView) {
			if (address == null) {
				validateOrder();
			}else {
				String area = address.optString("area");
				if (!TextUtils.isEmpty(area)) {
					ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new DeliveryChangeCallback(area, fastBuyFlag,false) });
				}
			}									
		} else if (v.getId() == R.id.confirm_order_pay_state_ok) {
			// The activity result is RESULT_OK only after a successful payment; the next screen
			// opens either way.
			if(paySuccess){
				activity.setResult(Activity.RESULT_OK);
			}
			startActivity(AgentActivity.createIntent(activity, 594211).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else if (v.getId() == R.id.confirm_order_promotion_img||v.getId() == R.id.confirm_order_coupon||v.getId() == R.id.confirm_order_express_fees) {
			// The dialog needs orderTotal to be loaded; before that, and for a missing or
			// JSON-null pmt_order_info, it shows nothing.
			if(orderTotal != null && !orderTotal.isNull("pmt_order_info")){
				DialogBuilder builder = new DialogBuilder(activity);
				builder.setTitle("优惠信息");
				builder.setMessage(Html.fromHtml(orderTotal.optString("pmt_order_info")));
				builder.setPositiveButton(getString(R.string.ok),
					new PromotionDialogListener(this, builder));
				builder.setCancelable(true).setCanceledOnTouchOutside(true).show();
			}
		}else {
			super.onClick(v);
		}
	}
	
	/**
	 * 判断送货时间早于当前时间
	 */
	private boolean isDeliveryTimePassed(String varDate){
		if(!TextUtils.isEmpty(varDate)&&varDate.contains("立即送")){
			return false;
		}
		SimpleDateFormat formatter = null;
		if(varDate.length()>15){
			String slotStart = varDate.substring(
					varDate.indexOf(" "),
					varDate.lastIndexOf("-") + 1);
			varDate = varDate.replaceAll(slotStart," ");
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}else if(varDate.length()>9){
			formatter = new SimpleDateFormat("yyyy-MM-dd");
		}
		Date deliveryEnd = null;
		try {
			deliveryEnd = formatter.parse(varDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(deliveryEnd ==null){
			return false;
		}
		Date currentTime = Calendar.getInstance().getTime();
		return currentTime.after(deliveryEnd);
	}

	/**
	 * Ignores cancelled results and results without data. Each branch parses its extras, and the
	 * outer catch swallows failures, so fields set before an exception keep their new values.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (data == null) {
			return;
		}
		try {
			// A new address changes the freight, so totals are fetched again.
			if (requestCode == requestAddress) {
				String extraData = data
						.getStringExtra("com.drararia.westore.EXTRA_DATA");
				address = new JSONObject(extraData);
				updateAddressView();
				if(address!=null){
					ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new CartTotalCallback() });
				}
			} else if (requestCode == requestDelivery) {
				String extraData = data
						.getStringExtra("com.drararia.westore.EXTRA_DATA");
				// The delivery screen can also hand back a changed address, flagged by
				// EXTRA_VALUE, which is applied before the delivery itself.
				if (data.getBooleanExtra("com.drararia.westore.EXTRA_VALUE", false)) {
					String addressData = data
							.getStringExtra("com.drararia.westore.EXTRA_ADDR");
					address = new JSONObject(addressData);
					updateAddressView();
				}
				shipping = new JSONObject(extraData);
				updateShippingView();
				if(address!=null && shipping!=null){
					ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new CartTotalCallback() });
				}
			} else if (requestCode == requestInvoice) {
				String extraData = data
						.getStringExtra("com.drararia.westore.EXTRA_DATA");
				// A result that is not valid JSON, including a null extra, clears the invoice and
				// resets the row label, which lets the invoice screen remove an invoice.
				try {
					invoice = new JSONObject(extraData);
					((TextView) invoiceView
							.findViewById(R.id.confirm_order_express_message))
							.setText(invoice.optString("dt_name")
									+ "\n"
									+ invoice.optString("detail"));
				} catch (Exception e) {
					invoice = null;
					((TextView) invoiceView
							.findViewById(R.id.confirm_order_express_message))
							.setText(R.string.invoice_type_null);
				}

			} else if (requestCode == requestPayment) {
				String extraData = data
						.getStringExtra("com.drararia.westore.EXTRA_DATA");
				payment = new JSONObject(extraData);

				((TextView) paymentView
						.findViewById(R.id.confirm_order_express_message))
						.setText(payment.optString("app_display_name"));
				if(payment!=null){
					ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new CartTotalCallback() });
				}
			} else if (requestCode == requestCoupon) {
				// The server re-prices the cart for the coupon, so md5_cart_info is replaced
				// before totals are fetched; otherwise the order would send the old cart digest.
				JSONObject couponCart = new JSONObject(
						data.getStringExtra("com.drararia.westore.EXTRA_DATA"));
				orderInfo.put("md5_cart_info",couponCart.optString("md5_cart_info"));
				ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new CartTotalCallback() });
				
				// EXTRA_VALUE true means an exchange: the label becomes "兑换" and the code is
				// emptied. Otherwise, the first coupon_info entry becomes the current coupon.
				if(data.getBooleanExtra("com.drararia.westore.EXTRA_VALUE", false)){
					((TextView)bottomView.findViewById(R.id.confirm_order_status)).setText("兑换");
					couponCode = "";
				}else{
					JSONObject coupon = couponCart.optJSONArray("coupon_info").getJSONObject(0);
					((TextView)bottomView.findViewById(R.id.confirm_order_status)).setText(coupon.optString("name"));
					couponCode= coupon.optString("coupon");
				}
			} else if (requestCode == requestIdCard) {
				((TextView) addressView.findViewById(R.id.confirm_order_idcard_tip))
				.setText("已上传");
			} else if (requestCode == requestMember) {
				String extraData = data
						.getStringExtra("com.drararia.westore.EXTRA_DATA");
				member = new JSONObject(extraData);
				// A result without member_id falls back to the logged-in user built by
				// buildMemberInfo. Either way, the member's addresses are reloaded.
				if(member != null && !TextUtils.isEmpty(member.optString("member_id"))){
					((TextView) addressView.findViewById(R.id.member_name_item_tv)).setText(member.optString("name"));
					ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new MemberReceiverCallback() });
					memberCardNum = member.optString("card_num");
					memberRealName = member.optString("real_name");
				}else {
					member = buildMemberInfo();
					((TextView) addressView.findViewById(R.id.member_name_item_tv)).setText(member.optString("name"));
					ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new MemberReceiverCallback() });
					memberCardNum = member.optString("card_num");
					memberRealName = member.optString("real_name");
				}
				handler.sendEmptyMessage(requestRefresh);
			} else if (requestCode == requestIdentity) {
				// When verified, the id number and name come back in the COUPON_DATA and
				// EXTRA_DETAIL_TYPE extras. If the member is the logged-in user, they are also
				// written into cardNumber, realName and the member JSON, so a later
				// buildMemberInfo reuses them.
				identityVerified = data.getBooleanExtra("com.drararia.westore.EXTRA_DATA", false);
				if (identityVerified) { //已实名验证
					memberCardNum = data.getStringExtra("com.drararia.westore.COUPON_DATA");
					memberRealName = data.getStringExtra("com.drararia.westore.EXTRA_DETAIL_TYPE");
					if(member.optString("fx_mem_id").equals(AgentApplication.getLoginSession(activity).getMemberId())){ //实名验证用户身份和会员身份相同，更新会员的数据
						cardNumber = memberCardNum;
						realName = memberRealName;
						member.put("card_num", cardNumber);
						member.put("real_name", realName);
					}
					handler.sendEmptyMessage(requestRefresh);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Hides the order list and shows the result panel. On failure it sets the failed text and
	 * icon; on success the layout's own text stays unless the payment is offline.
	 */
	private void showPayResult() {
		orderListView.setVisibility(View.GONE);
		findViewById(R.id.confirm_order_paystate).setVisibility(View.VISIBLE);
		if (!paySuccess) {
			((TextView) findViewById(R.id.confirm_order_pay_state_text))
					.setText(R.string.confirm_order_pay_failed);
			((ImageView) findViewById(R.id.confirm_order_pay_state_icon))
					.setImageResource(R.drawable.pay_failed_face);
		} else {
			if (ApiExecutor.isOfflinePayment(payment)) {//货到付款
				((TextView) findViewById(R.id.confirm_order_pay_state_text))
						.setText(R.string.confirm_order_pay_offline);
			}
		}
	}

	/**
	 * Always two decimals: 3 formats as "3.00" and 2.5 as "2.50".
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");

	/**
	 * Stores the totals and fills the price lines. With points on, the points are capped by the
	 * money due. With discount_rate 0.5 and max_discount_value 10, the cap is 5.00: a total of
	 * 8.00 uses 10 points and leaves 3.00 due, while a total of 3.00 uses (int)(3.00/0.5)=6 points
	 * and leaves 0.00 due. pointDiscount is read even with points off, when pointsDiscount keeps
	 * its earlier value.
	 */
	private void showOrderTotal(JSONObject result) throws Exception {
		if (!ApiExecutor.checkResponse(activity, result)) {
			return;
		}
		orderTotal = result.optJSONObject("data");
		
		if (pointsEnabled) {
			int maxDiscount = pointDiscount.optInt("max_discount_value");
			double maxPrice = maxDiscount* pointDiscount.optDouble("discount_rate");
			if (orderTotal.optDouble("total_amount") >= maxPrice) {
				pointsDiscount = maxDiscount;
			}else {
				pointsDiscount = (int)(orderTotal.optDouble("total_amount")/pointDiscount.optDouble("discount_rate"));
			}
		}

		//商品金额
		((TextView) bottomView.findViewById(R.id.confirm_order_bottom_price))
				.setText(ApiExecutor.join("¥",orderTotal.optString("cost_item")));//商品总额
		//运费
		((TextView) bottomView.findViewById(R.id.confirm_order_bottom_fee))
				.setText(ApiExecutor.join("¥",orderTotal.optString("cost_freight")));//运费金额
		//优惠金额
		((TextView) bottomView.findViewById(R.id.confirm_order_bottom_youhui))
				.setText(ApiExecutor.join("-¥",orderTotal.optString("pmt_amount")));//优惠金额
		//实付金额	
		((TextView) bottomView.findViewById(R.id.confirm_order_bottom_nprice))
				.setText(ApiExecutor.join("¥",priceFormat.format(orderTotal.optDouble("total_amount") -
						pointsDiscount * pointDiscount.optDouble("discount_rate"))));
		//樱镑抵扣支付
		((TextView) bottomView.findViewById(R.id.confirm_order_bottom_dikou))
				.setText(ApiExecutor.join("-¥",priceFormat.format(pointsDiscount*
						pointDiscount.optDouble("discount_rate"))));
		//樱镑使用提示
		int discount = pointDiscount.optInt("max_discount_value");
		((TextView) bottomView.findViewById(R.id.confirm_order_dikou_tip))
				.setText(ApiExecutor.join("该笔订单可用",discount ,"樱镑，抵扣",priceFormat.format(discount*
						pointDiscount.optDouble("discount_rate")),"元"));
	}

	/**
	 * Returns null when the chosen delivery time has passed, after a toast, or when any needed
	 * field is missing, in which case the catch shows validateOrder's notice. r_time is added
	 * before the time check, but the request is dropped whenever the check fails.
	 */
	private ApiRequest buildCreateOrderRequest() {
		ApiRequest request = null;
		try {
			JSONObject pay = new JSONObject();
			pay.put("pay_app_id", payment.optString("app_id"));
			pay.put("app_pay_type", payment.optString("app_pay_type")); //支付类型
			pay.put("payment_name", payment.optString("app_display_name"));
            
			JSONObject addressObject = new JSONObject();
			addressObject.put("addr_id", address.optString("addr_id"));
			addressObject.put("area", ApiExecutor.formatArea(address));
			if (identityRequired) {
				//实名验证，增加验证身份证和真实姓名
				addressObject.put("cardnum", memberCardNum);
				addressObject.put("cname", memberRealName);
			}
			String dlId = shipping.optString("branch_id"); 
			ApiRequest orderRequest = new ApiRequest("mobileapi.order.create").addParam("isfastbuy", fastBuyFlag)
					.addParam("md5_cart_info", orderInfo.optString("md5_cart_info"))
					// 支付方式
					.addParam("payment[pay_app_id]", pay.toString())
					// 收货地址
					.addParam("address", addressObject.toString())
					// 快递方式
					.addParam("shipping", shipping.optString("shipping"));
			
			//需要选择门店自提时，需要上传门店信息
			if(!TextUtils.isEmpty(dlId)){	
				orderRequest.addParam("branch_id",dlId); //门店id
			}
			
			String rTime = shipping.optString("time"); //发货时间
			//需要选择配送时间时，需要上传配送时间信息
			if(!TextUtils.isEmpty(rTime)){
				orderRequest.addParam("r_time", rTime);
				if(isDeliveryTimePassed(rTime)){
					ApiExecutor.showToast(activity, "请重新选择时间");
					return null;
				}
			}
			if (invoice != null) {
				orderRequest.addParam("payment[is_tax]", "true");
				orderRequest.addParam("payment[tax_type]",
						invoice.optString("type"));
				orderRequest.addParam("payment[tax_company]",
						invoice.optString("dt_name"));
				orderRequest.addParam("payment[tax_content]",
						invoice.optString("content"));
			}
			if (!TextUtils.isEmpty(memoEdit.getText().toString())) {
				orderRequest.addParam("memo", memoEdit.getText().toString());
			}
			// Sends the points count from the last showOrderTotal, not a fresh calculation.
			if(pointsEnabled){
				orderRequest.addParam("point", String.valueOf(pointsDiscount));
			}
			if (member != null) {
				String fxMemId = member.optString("fx_mem_id");
				orderRequest.addParam("member_id", TextUtils
						.isEmpty(fxMemId) ? member.optString("cs_mem_id")
								: fxMemId);
			}
			request = orderRequest;
		} catch (Exception e) {
			validateOrder();
		}
		return request;
	}
	
	/**
	 * Checks member, address, identity, shipping and payment in that order, and shows the notice
	 * of the first one missing.
	 */
	private boolean validateOrder() {
		if(member == null){
			ApiExecutor.showNotice(activity, R.string.confirm_order_member_empty);
			return false;
		}else 
		if(address == null){
			ApiExecutor.showNotice(activity, R.string.confirm_order_address_empty);
			return false;
		}else if (identityRequired && !identityVerified) {
			ApiExecutor.showToast(activity,"没有实名验证");
			identityLayout.setFocusable(true);
			return false;
		}else if(shipping == null){
			ApiExecutor.showNotice(activity, R.string.confirm_order_express_empty);
			return false;
		}else if(payment == null){
			ApiExecutor.showNotice(activity, R.string.confirm_order_payment_empty);
			return false;
		}
		return true;
	}
	
	private void showPayPasswordDialog() {	
		// PayPasswordListener receives the typed password from the dialog.
		PasswordDialog.showPayDialog(activity, new PayPasswordListener(this));
	}
	
	/**
	 * Verifies the pay password. error_code "0" goes on to create the order, "1" reopens the
	 * dialog with an error toast, and any other code only shows a toast with no retry. The loading
	 * dialog shown in buildRequest is hidden in finally.
	 */
	class VerifyPasswordCallback implements ApiCallback {

		private String password;
		
		public VerifyPasswordCallback(String password) {
			this.password = password;
		}

		@Override
		public void onResponse(String json) {
			try {
				JSONObject result = new JSONObject(json);
				if (ApiExecutor.checkResponse(activity, result)) {
					JSONObject data = result.optJSONObject("data");
					String errorCode = data.optString("error_code");
					if ("0".equals(errorCode)) {
						ApiRequest request = buildCreateOrderRequest();
						if (request != null) {
							ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new CreateOrderCallback(request) });
						}
					}else if ("1".equals(errorCode)) {
						showPayPasswordDialog();
						ApiExecutor.showToast(activity, "支付密码错误");
					}else {
						ApiExecutor.showToast(activity, "支付密码错误超过3次");
					}
				}
			} catch (Exception e) {
				;
			} finally {
				hideLoadingDialog();
			}
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			ApiRequest request = new ApiRequest("mobileapi.member.verifyPayPassword");
			request.addParam("pay_password", password);
			return request;
		}
		
	}

	/**
	 * Sends a prebuilt order request. A total_amount of exactly "0.00" means nothing is left to
	 * pay, so the result panel opens at once. Otherwise the first order's id is saved as tradeId
	 * and paid through dopayment with payinfo's pay_app_id and the session's member id.
	 */
	private class CreateOrderCallback implements ApiCallback {

		private ApiRequest request;

		public CreateOrderCallback(ApiRequest request) {
			this.request = request;
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			return request;
		}

		@Override
		public void onResponse(String json) {
			hideLoadingDialog();
			try {
				JSONObject result = new JSONObject(json);
				if (ApiExecutor.checkResponse(activity, result)) {
					JSONObject data = result.optJSONObject("data");
					//没有支付款，直接进入确认页
					if (TextUtils.equals(data.optString("total_amount"), "0.00")) {
						paySuccess = true;
	    				showPayResult();
					}else {
						JSONArray orders = data.optJSONArray("order_objects");
						JSONObject firstOrder = orders.getJSONObject(0);
						JSONObject payInfo = data.optJSONObject("payinfo");
						tradeId = firstOrder.optString("order_id");
						ApiRequest request = new ApiRequest("mobileapi.paycenter.dopayment").addParam("payment_order_id", firstOrder.optString("order_id")).addParam("payment_cur_money", data.optString("total_amount")).addParam("payment_pay_app_id", payInfo.optString("pay_app_id")).addParam("member_id",
								AgentApplication.getLoginSession(activity).getMemberId());
						ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new PaymentCallback(request) });
					}
				}
			} catch (Exception e) {
				;
			}
		}

	}

	/**
	 * Routes dopayment's reply by pay_app_id, taken from data or else from data.order. "malipay"
	 * starts Alipay. "wxpaysdk" registers this fragment as the pay listener before starting
	 * WeChat, so the result reaches onPayResult. Any other method is settled by the server, and
	 * success means the reply's msg contains "成功".
	 */
	private class PaymentCallback implements ApiCallback {

		private ApiRequest request;
		
		public PaymentCallback(ApiRequest request) {
			this.request = request;
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			return request;
		}

		@Override
		public void onResponse(String json) {
			hideLoadingDialog();
			try {
				JSONObject result = new JSONObject(json);
				if (ApiExecutor.checkResponse(activity, result)) {
					JSONObject data = result.optJSONObject("data");
					JSONObject order = data.optJSONObject("order");
					String paymentId = data.optString("pay_app_id");
					paymentId = TextUtils.isEmpty(paymentId) ? order.optString("pay_app_id") : paymentId;
					if ("malipay".equals(paymentId)) {
						startAlipay(data);
					}else if ("wxpaysdk".equals(paymentId)) {
						Logger.instance.logWithTag("test", "12121212121212");
						WXPayEntryActivity.setPayListener(ConfirmOrderFragment.this);
						startWXPay(data);
					}else {
						if (result.optJSONObject("data").optString("msg").contains("成功")) {
		    				paySuccess = true;
						} else {
							paySuccess = false;
						}
						showPayResult();
					}
				}
			}catch (Exception e) {
				;
			}
		}
	}
	
	/**
	 * Confirms a finished WeChat payment: rsp "succ" counts as paid and toasts the server's
	 * message. Even an unparsable reply still opens the result panel with the current flag.
	 */
	private class PayStatusCallback implements ApiCallback {

		private ApiRequest request;
		
		public PayStatusCallback(ApiRequest request) {
			this.request = request;
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			return request;
		}

		@Override
		public void onResponse(String json) {
			hideLoadingDialog();
			if(json != null){
				Log.d("test", "检查订单状态或余额支付" + json);
			}
			try {
				JSONObject result = new JSONObject(json);
				if (result.optString("rsp").equals("succ")) {
					paySuccess = true;
					ApiExecutor.showToast(activity, result.optJSONObject("data").optString("msg"));
				} else {
    				paySuccess = false;
				}
				showPayResult();
			} catch (Exception e) {
				showPayResult();
			}
		}
	}

	/**
	 * Adds one pay row per returned method except "wxpayjsapi". The finally block taps the first
	 * row, as a user would, whenever any row exists, including rows left from an earlier load
	 * after a failed reply.
	 */
	private class PaymentListCallback implements ApiCallback {

		@Override
		public ApiRequest buildRequest() {
			return new ApiRequest("mobileapi.order.select_payment");
		}

		@Override
		public void onResponse(String json) {
			try {
				JSONObject result = new JSONObject(json);
				if (ApiExecutor.checkResponse(activity, result)) {
					JSONArray data = result.optJSONArray("data");
					if (data != null && data.length() > 0) {
						LayoutInflater inflater = activity
								.getLayoutInflater();
						for (int i = 0, size = data.length(); i < size; i++) {
							JSONObject item = data.getJSONObject(i);
							if(!item.optString("app_id").equals("wxpayjsapi")){
								addPayItem(item, bottomView, inflater,itemClickListener);
							}							
						}
					}
				}
			} catch (Exception e) {
				;
			} finally {
				ViewGroup payItems = bottomView
						.findViewById(R.id.confirm_order_pay_items);
				if (payItems.getChildCount() > 0) {
					payItems.getChildAt(0).performClick();
				}
			}
		}	
	}

	/**
	 * Loads the delivery options for an area. With applyShipping, the first option is applied
	 * directly; without it, the options, current shipping, address id and address go to the
	 * picker, and its result returns under requestDelivery. The two-argument constructor leaves
	 * area null.
	 */
	private class DeliveryChangeCallback implements ApiCallback {

		private String area, isFastBuy;
		private boolean applyShipping;		

		public DeliveryChangeCallback(String area, String isFastBuy, boolean applyShipping) {
			this.area = area;
			this.isFastBuy = isFastBuy;
			this.applyShipping = applyShipping;
		}		
		
		public DeliveryChangeCallback(String isFastBuy, boolean applyShipping) {
			this.isFastBuy = isFastBuy;
			this.applyShipping = applyShipping;
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			return new ApiRequest("mobileapi.cart.delivery_change").addParam("area",
					area).addParam("isfastbuy", String.valueOf(isFastBuy));
		}

		@Override
		public void onResponse(String json) {
			try {
				JSONObject result = new JSONObject(json);
				if (ApiExecutor.checkResponse(activity, result)) {
					JSONArray array = result.optJSONArray("data");
					if (applyShipping) {
						if (array != null && array.length() > 0) {
							shipping = array.getJSONObject(0);
							updateShippingView();
						}
					} else {
						String deliveryInfo = 
								shipping != null ? shipping.toString() : "";
						startActivityForResult(AgentActivity
								.createIntent(activity,1122305)
								.putExtra(
										"com.drararia.westore.EXTRA_VALUE",array.toString())
								.putExtra("com.drararia.westore.EXTRA_DATA",deliveryInfo)
								.putExtra("com.drararia.westore.AREA_ID",address.optString("addr_id"))
								.putExtra("com.drararia.westore.EXTRA_ADDR",address.toString())
								.putExtra("com.drararia.westore.FROM_EXTRACT",fromExtract), 
								requestDelivery);
					}
				}
			} catch (Exception e) {
				;
			} finally {
				hideLoadingDialog();
			}
		}
	}

	/**
	 * Reloads the cart's md5_cart_info and then chains to cart.total, whose reply hides the
	 * loading dialog; on failure, the dialog is hidden here instead.
	 */
	private class CartCheckoutCallback implements ApiCallback {

		@Override
		public ApiRequest buildRequest() {
			return new ApiRequest("mobileapi.cart.checkout").addParam("isfastbuy",
					fastBuyFlag);
		}

		@Override
		public void onResponse(String json) {
			try {
				JSONObject result = new JSONObject(json);
				if (ApiExecutor.checkResponse(activity, result)
						&& !result.isNull("data")) {
					JSONObject data = result.optJSONObject("data");
					orderInfo.put("md5_cart_info", data.optString("md5_cart_info"));
					ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new CartTotalCallback() });
				} else {
					hideLoadingDialog();
				}
			} catch (Exception e) {
				;
			}
		}

	}

	/**
	 * Removes a coupon from the cart, then chains checkout and totals. It clears the ticket name
	 * and sets the hint from couponList's size, which needs couponList to have been built in
	 * onCreate.
	 */
	private class CouponRemoveCallback implements ApiCallback {

		private String removedCoupon;
		
		public CouponRemoveCallback(String removedCoupon) {
			this.removedCoupon = removedCoupon;
		}

		@Override
		public void onResponse(String json) {
			try {			
				JSONObject result = new JSONObject(json);
				if (ApiExecutor.checkResponse(activity, result)) {
					// 刷新购物车
					ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new CartCheckoutCallback() });
					
					TextView couponView = findViewById(R.id.confirm_order_ticket_name);
					couponView.setText("");
					
					if(couponList.length()>0)
						couponView.setHint(R.string.confirm_order_ticket_available);
					else
						couponView.setHint(R.string.confirm_order_ticket_unavailable);
				} else {
					hideLoadingDialog();
				}
			} catch (JSONException e) {
				
			}	
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			ApiRequest request = new ApiRequest("mobileapi.cart.remove");
			request.addParam("obj_type", "coupon");
			request.addParam("obj_ident", removedCoupon);		
			return request;
		}
		
	}

	private class AddCouponCallback implements ApiCallback {
		private String isFastBuy,coupon;
		
		 public AddCouponCallback(String coupon,String isFastBuy) {
				this.isFastBuy = isFastBuy;
				this.coupon = coupon;
			}
		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
 			ApiRequest request = new ApiRequest("mobileapi.cart.add_coupon");
 			// old_coupon is sent only when a coupon is already chosen, so the server can swap it
 			// for the new one.
 			if(!TextUtils.isEmpty(couponCode)){
 				request.addParam("old_coupon", couponCode);
 			}
			return request.addParam("coupon",coupon).addParam("isfastbuy", String.valueOf(isFastBuy));
		}

		@Override
		public void onResponse(String json) {
			try {
				JSONObject result = new JSONObject(json);
				if(ApiExecutor.checkResponse(activity, result)){
					couponCode = coupon;
					JSONObject data = result.optJSONObject("data");
					orderInfo.put("md5_cart_info",data.optString("md5_cart_info"));
					ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new CartTotalCallback() });
					
					// Throws when coupon_info is missing or empty, which skips the label change.
					// The loading dialog below is hidden either way.
					data.optJSONArray("coupon_info").getJSONObject(0);
					((TextView)bottomView.findViewById(R.id.confirm_order_status)).setText("已选择");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideLoadingDialog();
		}
	}

	/**
	 * Adds a pay row to the bottom panel. Without an icon URL, the icon is chosen by words in the
	 * display name. The brief is shown unless it is empty or the literal text "null". The item
	 * JSON is kept as the tag for the click listener.
	 */
	private void addPayItem(JSONObject payItem, View parent, LayoutInflater inflater, View.OnClickListener listener) {
		String name = payItem.optString("app_display_name");
		String src = payItem.optString("icon_src");
		View payView = inflater.inflate(R.layout.fragment_confirm_order_pay_item, null);
		((TextView) payView.findViewById(R.id.confirm_order_pay_name))
				.setText(name);
		ImageView icon = payView.findViewById(R.id.confirm_order_pay_icon);
		if (!TextUtils.isEmpty(src)) {
			imageLoader.displayImage(icon, src, ImageView.ScaleType.FIT_CENTER);
		} else {
			if (name.contains("预存款") || name.contains("现金")) {
				icon.setImageResource(R.drawable.icon_pay_pre_deposit);
			} else if (name.contains("分享")) {
				icon.setImageResource(R.drawable.icon_pay_share);
			} else if (name.contains("银行卡")) {
				icon.setImageResource(R.drawable.icon_pay_pank_card);
			} else if (name.contains("支付宝")) {
				icon.setImageResource(R.drawable.icon_pay_zhifubao);
			} else {
				icon.setImageResource(R.drawable.icon_pay_pre_deposit);
			}
		}
		String content=payItem.optString("app_pay_brief");
		if(!TextUtils.isEmpty(content)&&!TextUtils.equals(content,"null")){
			((TextView) payView.findViewById(R.id.confirm_order_pay_content)).setText(content);
		}
		((ViewGroup) parent.findViewById(R.id.confirm_order_pay_items)).addView(payView);
		payView.setOnClickListener(listener);
		payView.setTag(payItem);
	}
	
	/**
	 * Shows each cart line from the first product of its obj_items. Recycled views keep the
	 * strike-through and click listener set when they were inflated, and every item id is 0.
	 */
	private class GoodsListAdapter extends BaseAdapter implements View.OnClickListener{

		@Override
		public Object getItem(int position) {
			return getGoodsAt(position);
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		public JSONObject getGoodsAt(int position) {
			return (JSONObject) goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = activity.getLayoutInflater().inflate(
						R.layout.fragment_confirm_order_item, null);
				TextView oldPrice = view.findViewById(R.id.account_orders_item_oldprice);
				oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				view.setOnClickListener(this);
			}			
			JSONObject item = getGoodsAt(position);
			try {
				view.setTag(item);
				
				// A line without products throws here, and the row keeps whatever a recycled view
				// showed before.
				JSONObject goods = item.optJSONObject("obj_items").optJSONArray("products").getJSONObject(0);
				JSONObject price = goods.optJSONObject("price");
				
				((TextView) view.findViewById(R.id.account_orders_item_title)).setText(goods.optString("name"));
				((TextView) view.findViewById(R.id.account_orders_item_price)).setText("¥"+price.optString("buy_price"));
    			((TextView) view.findViewById(R.id.account_orders_item_oldprice)).setText(price.optString("price"));
    			((TextView) view.findViewById(R.id.account_orders_item_quantity)).setText(ApiExecutor.join("x", item.optString("quantity")));

                ImageView imageView = view
                        .findViewById(R.id.account_orders_item_thumb);
                imageLoader.displayImage(imageView, goods.optString("thumbnail_url"));
				
			} catch (Exception e) {
				;
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			try {
				
				// Opens the goods page for the tapped line's first product, found through the
				// row's tag.
				JSONObject goods = ((JSONObject) v.getTag()).optJSONObject("obj_items").optJSONArray("products").getJSONObject(0);
				
				startActivity(AgentActivity
    					.createIntent(activity, 259)
    					.putExtra("com.drararia.westore.EXTRA_CLASS_ID",
    							goods.optString("goods_id")).putExtra("key", "0"));
			} catch (Exception e) {

			}
			
		}
		
	}
	
	/**
	 * Loads the member's receiver addresses, identifying the member by fx_mem_id or else
	 * cs_mem_id. The first address becomes the selection and an empty list clears it; the address
	 * view is refreshed in finally even when the reply fails.
	 */
	private class MemberReceiverCallback implements ApiCallback {
		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			ApiRequest request = new ApiRequest("mobileapi.member.receiver");
			if(member != null){
				String fxMemId=member.optString("fx_mem_id");
				request.addParam("member_id", TextUtils
						.isEmpty(fxMemId) ? member.optString("cs_mem_id")
								: fxMemId);
			}
			return request;
		}

		@Override
		public void onResponse(String json) {
			hideLoadingDialog();
			try {
				JSONObject result = new JSONObject(json);
				if (ApiExecutor.checkResponse(activity, result)) {	
					JSONArray addressArray = result.optJSONArray("data");
					if (addressArray != null && addressArray.length() > 0) {
						address = addressArray.getJSONObject(0);
					}else {						
						address = null;
					}
				}
			} catch (Exception e) {				
			} finally {
				updateAddressView();
			}
		}
	}
	
	/**
	 * Builds a member from the login session. member_id and fx_mem_id both take the session member
	 * id, which the identity result compares against. The mobile falls back to the saved login
	 * username when the session has none.
	 */
	JSONObject buildMemberInfo() {
		LoginSession loginSession = AgentApplication.getLoginSession(activity);
		JSONObject obj = new JSONObject();
		try {
			String mobile = loginSession.getMobile();
			if(TextUtils.isEmpty(mobile)){
				mobile =  ApiExecutor.getPreference(activity, "logined_username", "");
			}
			obj.put("member_id", loginSession.getMemberId());
			obj.put("fx_mem_id", loginSession.getMemberId());
			obj.put("avatar", loginSession.getAvatar());
			obj.put("wx_name", loginSession.getWxName());
			obj.put("card_num", cardNumber);
			obj.put("real_name", realName);
			obj.put("name", loginSession.getName(activity));
			obj.put("mobile", mobile);
			obj.put("shangxian", mobile);
			obj.put("sxname", loginSession.getName(activity));
			obj.put("fenxiao_lv_id", loginSession.getMemberData().optString("member_lv_id"));
			obj.put("login_name", ApiExecutor.getPreference(activity, "logined_username",""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	private View.OnClickListener itemClickListener = new PayItemClickListener(this);
	
	/**
	 * Asks for totals with the current payment, address and shipping. It opens a loading dialog
	 * only if none is showing, so chained calls do not stack dialogs.
	 */
	class CartTotalCallback implements ApiCallback {

		@Override
		public ApiRequest buildRequest() {
			if (getLoadingDialog() == null || !getLoadingDialog().isShowing()) {
				showLoadingDialog();
			}
			try {
				JSONObject pay = new JSONObject();
				if (payment != null) {
					pay.put("pay_app_id", payment.optString("app_id"));
					pay.put("payment_name",
							payment.optString("app_display_name"));
				}
				JSONObject addressObject = new JSONObject();
				if (address != null) {
					addressObject.put("addr_id",
							address.optString("addr_id"));
					addressObject.put("area",
							ApiExecutor.formatArea(address));
				}
				ApiRequest request = new ApiRequest(
						"mobileapi.cart.total");
				request.addParam("isfastbuy", fastBuyFlag);
				// 支付方式
				if (!TextUtils.isEmpty(pay.toString())) {
					request.addParam("payment[pay_app_id]", pay.toString());
				}
				// 收货地址
				if (!TextUtils.isEmpty(addressObject.toString())) {
					request.addParam("address", addressObject
							.toString());
				}
				// 快递方式
				if (shipping != null) {
					request.addParam("shipping",
							shipping.optString("shipping"));
				}
				return request;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public void onResponse(String json) {
			hideLoadingDialog();
			try {
				JSONObject result = new JSONObject(json);
				if (ApiExecutor.checkResponse(activity, result)) {
					orderTotal = result.optJSONObject("data");

					((TextView)	bottomView.findViewById(R.id.confirm_order_bottom_tprice))
							.setText(getString(R.string.shopping_car_price, priceFormat.format(orderTotal.optDouble("total_amount"))));
					// The top total is set from the same data before showOrderTotal fills the
					// detailed lines.
					showOrderTotal(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Order and amount of the WeChat payment under way; onPayResult confirms them with dopayment.
	 */
	String payOrderId, payAmount;

	/**
	 * Alipay blocks, so it runs off the main thread; its result string reaches handleMessage as
	 * message 1. The order string is made of dopayment's fields.
	 */
	void startAlipay(JSONObject data) {
		// Builds the Alipay order string as key="value" pairs joined by &, from dopayment's
		// payment_id, subject, body and total_amount.
		final String alipayOrder = "out_trade_no=\"" + data.optString("payment_id") + "\"&subject=\""
				+ data.optString("subject") + "\"&body=\"" + data.optString("body") + "\"&total_fee=\""
				+ data.optString("total_amount") + "\"";
		new Thread(new Runnable() {
			public void run() {
				String result = new PayTask(activity).pay(alipayOrder);
				// The pay call blocks this thread until Alipay returns; the result string is
				// posted to the main thread as message 1.
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
	}

	/**
	 * Pays dopayment's order through WeixinPayActivity, kept as a fragment without a view: it
	 * asks pay.weixinpay and sends the signed request to WeChat, which returns through
	 * WXPayEntryActivity. Without WeChat the payment counts as failed.
	 */
	void startWXPay(JSONObject data) {
		// Falls back to tradeId when dopayment's data has no order_id.
		payOrderId = data.optString("order_id", tradeId);
		payAmount = data.optString("total_amount");
		// The pay fragment is reused through its "wxpay" tag. executePendingTransactions attaches
		// a new one before payOrder runs.
		WeixinPayActivity wxPay = (WeixinPayActivity) activity.getSupportFragmentManager().findFragmentByTag("wxpay");
		if (wxPay == null) {
			wxPay = new WeixinPayActivity();
			activity.getSupportFragmentManager().beginTransaction().add(wxPay, "wxpay").commit();
			activity.getSupportFragmentManager().executePendingTransactions();
		}
		if (!wxPay.payOrder(data)) {
			onPayResult(false);
		}
	}

	//微信支付回调
	@Override
	public void onPayResult(boolean success) {
		// Success is confirmed with dopayment for the saved order and amount; failure shows the
		// failed panel right away.
		if (success) {
			ApiRequest request = new ApiRequest("mobileapi.paycenter.dopayment").addParam("payment_order_id", payOrderId)
					   .addParam("payment_cur_money", payAmount).addParam("payment_pay_app_id", "wxpaysdk").addParam("pay_object", "order");
			ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new PayStatusCallback(request) });
		} else {
			paySuccess = false;
			showPayResult();
		}
	}
	
	/**
	 * Reads the order's pay_status after a return from WeChat: anything but "PAY_NO" counts as
	 * paid. The result panel opens even when the reply fails.
	 */
	private class OrderDetailCallback implements ApiCallback{

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
            return new ApiRequest("b2c.order.detail").addParam("tid", tradeId);
		}

		@Override
		public void onResponse(String json) {
			try {
				JSONObject result = new JSONObject(json);
				if (ApiExecutor.checkResponse(activity, result)) {
					JSONObject data = result.optJSONObject("data");
					paySuccess = !TextUtils.equals(data.optString("pay_status"), "PAY_NO");
				}
			}catch (Exception e) {
			} finally {
				hideLoadingDialog();
				showPayResult();
			}
		}
		
	}
	
	/**
	 * Before submit, Back opens a screen chosen by fastBuyFlag with classId and NO_HISTORY, then
	 * finishes. After submit, both payment outcomes open the same CLEAR_TOP screen and finish. In
	 * every case the key is still passed to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!submitClicked){
				if("false".equals(fastBuyFlag)){
					startActivity(AgentActivity
							.createIntent(activity, 593923)
							.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).putExtra("com.drararia.westore.EXTRA_CLASS_ID", classId));
					activity.finish();
				}
				if(!"false".equals(fastBuyFlag)){
					startActivity(AgentActivity
							.createIntent(activity, 259).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).
							putExtra("com.drararia.westore.EXTRA_CLASS_ID", classId));
					activity.finish();
				}
			}else{
			if(paySuccess){
				startActivity(AgentActivity
						.createIntent(activity, 594211).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				activity.finish();
			}else{
				if(!paySuccess){
					startActivity(AgentActivity
						.createIntent(activity, 594211).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					activity.finish();
				}
			}
		}
		}
		return super.onKeyDown(keyCode, event);
	}
}
