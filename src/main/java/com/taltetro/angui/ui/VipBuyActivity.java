/*
 * Lets the user pick a VIP package, agree to the protocol and pay through WeChat, then refreshes
 * the user's VIP data. Requests go out tagged with an action code, and onTaskComplete dispatches
 * each response on that code. The package list fills the option list, and an order response
 * launches the WeChat payment. The payment result arrives through the "wx_pay_done_msg" event and
 * is re-routed as action 240, which leads to an order status query or a cancel. The product field
 * carries the order and its outTradeNo through creation, payment, query and cancel, and a
 * successful query ends with action 241, which leaves the page.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.VipOptionAdapter;
import com.taltetro.angui.adapter.VipPermissionAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.config.ApiPaths;
import com.taltetro.angui.listener.ResultListener;
import com.taltetro.angui.manager.MyLinearLayoutManager;
import com.taltetro.angui.model.net.CommonResult;
import com.taltetro.angui.model.net.Product;
import com.taltetro.angui.model.net.UserAddition;
import com.taltetro.angui.model.net.VipOption4Select;
import com.taltetro.angui.model.net.VipOptions;
import com.taltetro.angui.model.net.VipPermission;
import com.taltetro.angui.model.net.WxPayRequest;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.ServerUrls;
import com.taltetro.mystudiolib.httpbase.TaskCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * VIP购买页面，
 * 带有支付功能
 */
public class VipBuyActivity extends BaseUi {
  /**
   * Action codes that tag each request so onTaskComplete can tell the responses apart; 240 and 241
   * are used as literals for results this activity routes to itself.
   */
  private final static int GET_VIP_DETAIL = 1110,
      GET_PAY_ORDER = 1111,
      QUERY_PAY_ORDER = 1112,
      CANCEL_PAY_ORDER = 1113;
  RecyclerView optionsRecycler;      // 套餐选择
  RecyclerView permissionRecycler;   // 权限列表
  Button submitButton;
  /**
   * Kept in a field so onDestroy can unregister the same listener instance that initViews
   * registered.
   */
  EventBus.Listener payDoneCallback;
  CheckBox protocolCheckBox;
  TextView protocolText;
  /**
   * Null until showOptions runs; each entry pairs a package with its checked flag, and the option
   * listener keeps at most one entry checked.
   */
  List<VipOption4Select> vipOptions;
  Toolbar toolbar;

  // 权限相关数据
  VipPermissionAdapter permissionAdapter;
  ArrayList<VipPermission> permissions = new ArrayList<>();

  // 套餐选择相关数据
  VipOptionAdapter optionAdapter;
  /**
   * Reused by showOptions when it rebuilds the adapter, so selection keeps working after the
   * package list loads.
   */
  ResultListener optionListener;

  // 订单相关数据
  Product product;

  // 初始化数据
  private void initData() {
    // 加载VIP套餐
    fetchVipDetails();

    // 配置默认VIP基本权限
    VipPermission orderedPractice = new VipPermission(1, "顺序、随机、背题3种练习模式", true);
    VipPermission recordProgress = new VipPermission(2, "记录做题进度、练习记录、笔记", true);
    VipPermission autoWrongQuestions = new VipPermission(3, "自动记录错题，错题作对3次自动移除", true);
    VipPermission examPaper = new VipPermission(4, "组卷考试，记录考试内容", true);
    VipPermission importBank = new VipPermission(5, "自行导入题库，可分享", true);
    VipPermission privateShare = new VipPermission(6, "支持不公开方式分享题库", true);
    VipPermission mergeSearch = new VipPermission(7, "合并已下载题库，合并多题库进行检索", true);
    // The seven permissions are fixed and all enabled, with ids 1 to 7 in the order they are added
    // and shown.
    permissions.add(orderedPractice);
    permissions.add(recordProgress);
    permissions.add(autoWrongQuestions);
    permissions.add(examPaper);
    permissions.add(importBank);
    permissions.add(privateShare);
    permissions.add(mergeSearch);

    // 套餐选择
    LinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    // Single selection: when the adapter reports true for a position, every entry is rewritten so
    // only that one is checked. For example, clicking position 2 of three options leaves the flags
    // false, false, true. A false result changes nothing.
    optionListener = new ResultListener() {
      @Override
      public void onResult(int position, Object result) {
        if ((boolean) result) {
          for (int i = 0; i < vipOptions.size(); i++) {
            vipOptions.get(i).setChecked(position == i);
          }
          optionAdapter.notifyDataSetChanged();
        }
      }
    };
    // vipOptions has not been filled yet at this point; showOptions later builds a new adapter
    // over the loaded list and swaps it in.
    optionAdapter = new VipOptionAdapter(this, vipOptions, optionListener);
    optionsRecycler.setLayoutManager(layoutManager);
    optionsRecycler.setAdapter(optionAdapter);

    // 权限适配器
    LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
    layoutManager2.setOrientation(RecyclerView.VERTICAL);
    permissionAdapter = new VipPermissionAdapter(this, permissions);
    permissionRecycler.setLayoutManager(layoutManager2);
    permissionRecycler.setAdapter(permissionAdapter);
  }

  /**
   * Wraps each loaded package as unchecked, then checks the first so a package is selected by
   * default; with an empty list nothing is checked and createOrder reports an error.
   */
  private void showOptions(List<VipOptions> options) {
    vipOptions = new ArrayList<>();
    for (int i = 0; i < options.size(); i++) {
      VipOption4Select option = new VipOption4Select(false, options.get(i));
      vipOptions.add(option);
    }
    if (vipOptions.size() > 0) {
      vipOptions.get(0).setChecked(true);
    }

    optionAdapter = new VipOptionAdapter(this, vipOptions, optionListener);
    optionsRecycler.setAdapter(optionAdapter);
  }

  private void bindListeners() {
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 显示支付方式选择
        showPayDialog();
      }
    });
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    // The submit button is enabled only while the protocol box is checked, and its background
    // switches to match.
    protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        submitButton.setEnabled(isChecked);
        if (isChecked) {
          submitButton.setBackgroundResource(R.drawable.background_circle_primary);
        } else {
          submitButton.setBackgroundResource(R.drawable.background_circle);
        }
      }
    });
    protocolText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openProtocol();
      }
    });
  }

  // 初始化视图
  private void initViews() {
    toolbar = findViewById(R.id.toolbar_activity_vip_buy);
    setSupportActionBar(toolbar);
    // setSupportActionBar just above supplies the action bar; requireNonNull throws rather than
    // continuing if it is still missing.
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("开通会员");
    optionsRecycler = findViewById(R.id.rv_activity_vip_buy_sel);
    permissionRecycler = findViewById(R.id.rv_activity_vip_buy_permission);
    submitButton = findViewById(R.id.bt_activity_vip_buy_submit);
    protocolCheckBox = findViewById(R.id.cb_activity_vip_buy_protocol);
    protocolText = findViewById(R.id.tv_activity_vip_buy_protocol);

    // 订阅微信支付完成通知
    payDoneCallback = new EventBus.Listener() {
      @Override
      public void call(Object obj) {
        // The event carries the WeChat result code. It is parsed as an int and wrapped in a
        // CommonResult so onTaskComplete can handle it under action 240; a payload that does not
        // parse is only logged.
        try {
          int eCode = Integer.parseInt(String.valueOf(obj));
          CommonResult result = new CommonResult(eCode, "success", null);
          sendTaskResult(0, 240, JSON.toJSONString(result));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    EventBus.addListener("wx_pay_done_msg", payDoneCallback);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vip_buy);
    initViews();
    initData();
    bindListeners();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the payment listener so later events no longer reach this destroyed activity.
    if (payDoneCallback != null) {
      EventBus.removeListener("wx_pay_done_msg", payDoneCallback);
    }
  }

  @Override
  public void onTaskComplete(int code, HttpResponse response) {
    super.onTaskComplete(code, response);
    // Each of the four request branches treats a response code of "0" as success; other codes show
    // a retry toast or the server message.
    switch (code) {
      case GET_VIP_DETAIL:
        if (response.getCode().equals("0")) {
          try {
            // A null list or a parse failure shows the same retry toast as a failed request.
            List<VipOptions> options = response.getList(VipOptions.class);
            if (options == null) {
              showToast("数据错误，请重试");
              return;
            }
            showOptions(options);
          } catch (Exception e) {
            e.printStackTrace(); // 解析数据失败
            showToast("数据错误，请重试");
          }
        } else {
          showToast("数据错误，请重试");
        }
        break;
      case GET_PAY_ORDER:
        if (response.getCode().equals("0")) {
          try {
            // getObject returns Object, so the cast relies on the class passed in; a null order or
            // a parse failure shows a retry toast instead of launching payment.
            WxPayRequest order = (WxPayRequest) response.getObject(WxPayRequest.class);
            if (order != null) {
              launchWxPay(order);
            } else {
              showToast("数据错误，请重试");
            }
          } catch (Exception e) {
            e.printStackTrace();
            showToast("数据错误，请重试");
          }
        } else {
          showToast("数据错误，请重试");
        }
        break;
      case QUERY_PAY_ORDER:
        // 设置查询订单的情况
        if (response.getCode().equals("0")) {
          try {
            UserAddition addition = (UserAddition) response.getObject(UserAddition.class);
            // The returned addition replaces the current user's one in the application object; a
            // null addition leaves everything unchanged and shows nothing.
            if (addition != null) {
              // 设置全局数据
              ((AnguiApp) getApplication()).getCurrentUser().setUserAddition(addition);
              showToast("支付成功");
              // 设置开通结果
              startGetRequest(0, new TaskCallback() {
                @Override
                public void onComplete() {
                  // Once the get request completes, listeners on "login" are notified, and action
                  // 241 is then sent so the page closes.
                  super.onComplete();
                  EventBus.notifyListeners("login", true);
                  CommonResult result = new CommonResult(0, "success", null);
                  sendTaskResult(0, 241, JSON.toJSONString(result));
                }
              }, 0);
            }
          } catch (Exception e) {
            e.printStackTrace();
            showToast("错误，请重试");
          }
        } else {
          showToast(response.getMessage());
        }
        break;
      case CANCEL_PAY_ORDER:
        // 取消订单
        if (response.getCode().equals("0")) {
          showToast("已取消支付");
        } else {
          showToast(response.getMessage());
        }
        break;
      // Codes from the payment event: 0 queries the order status with the server, -1 shows a
      // payment error, and -2 cancels the order on the server; any other code is ignored.
      case 240:
        // 微信支付结果
        if (response.getCode().equals("0")) {
          queryOrderStatus();
        } else if (response.getCode().equals("-1")) {
          showToast("支付错误");
        } else if (response.getCode().equals("-2")) {
          cancelOrder();
        }
        break;
      // Reached after a successful payment query; leaves the page the same way the toolbar back
      // arrow does.
      case 241:
        // 退出页面
        onBackPressed();
        break;
    }
  }

  /**
   * Only delegates to BaseUi; no action-specific error handling happens here.
   */
  @Override
  public void onTaskError(int actionFlag) {
    super.onTaskError(actionFlag);
  }

  // 调用微信支付
  private void launchWxPay(WxPayRequest order) {
    // product is set by createOrder, so this guards against an order response arriving with no
    // locally built order.
    if (product == null) {
      showToast("错误,请重试");
      return;
    }
    // The server's trade number is saved on product so queryOrderStatus and cancelOrder refer to
    // this same order.
    product.setOutTradeNo(order.getOutTradeNo());
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    PayReq request = new PayReq();
    request.appId = order.getAppId();
    request.partnerId = order.getPartnerId();
    request.prepayId = order.getPrepayId();
    // The other PayReq fields are copied from the server order; "Sign=WXPay" is the fixed package
    // value the WeChat SDK expects for app payments.
    request.packageValue = "Sign=WXPay";
    request.nonceStr = order.getNonceStr();
    request.timeStamp = order.getTimeStamp();
    request.sign = order.getSign();
    msgApi.sendReq(request);
  }

  // 查询订单
  private void queryOrderStatus() {
    // Needs the outTradeNo stored by launchWxPay; the response is handled under QUERY_PAY_ORDER.
    if (product == null) {
      showToast("错误，请重试");
      return;
    }
    HashMap<String, Object> params = new HashMap<>();
    params.put("outTradeNo", product.getOutTradeNo());
    startTaskWithParams(
        QUERY_PAY_ORDER,
        "wechat/pay/getOrderStatus",
        params
    );
  }

  // 加载VIP明细
  private void fetchVipDetails() {
    // The package list comes back under GET_VIP_DETAIL and is shown by showOptions.
    startTask(GET_VIP_DETAIL, "Wechat/getVipDetails");
  }

  // 生成订单
  private void createOrder() {
    // Covers a list that is not loaded yet or is empty; the loop below takes the first checked
    // package, and finding none gives the same error toast.
    if (vipOptions == null || vipOptions.size() == 0) {
      showToast("错误，请重试");
      return;
    }
    VipOptions option = null;
    for (VipOption4Select option4Select : vipOptions) {
      if (option4Select.isChecked()) {
        option = option4Select.getVipOptions();
        break;
      }
    }
    if (option == null) {
      showToast("错误，请重试");
    } else {
      // 获取支付参数
      HashMap<String, Object> params = new HashMap<>();
      Product product = new Product();
      product.setProductId(String.valueOf(option.getId()));
      params.put("productId", option.getId());
      product.setSubject(option.getName());
      params.put("subject", option.getName());
      product.setBody("body");
      // The total fee set next is price minus discount, computed with BigDecimal and sent as its
      // string form; for example, a price of 30 and a discount of 5 give "25".
      params.put("body", "body");
      product.setTotalFee(String.valueOf(
          new BigDecimal(option.getPrice()).subtract(new BigDecimal(option.getDiscount()))
      ));
      params.put("totalFee", product.getTotalFee());
      product.setPayWay((short) 1);
      params.put("payWay", 1);
      product.setPayType((short) 2);
      params.put("payType", 2);
      // The field is replaced only after the local object is complete, so launchWxPay,
      // queryOrderStatus and cancelOrder all see this order.
      this.product = product;
      startTaskWithParams(
          GET_PAY_ORDER,
          "wechat/pay/getOrder",
          params
      );
    }
  }

  /**
   * 打开协议页面
   */
  private void openProtocol() {
    // Opens the protocol page, built from the API base URL plus its path, in whatever app handles
    // a VIEW intent.
    String url = ApiPaths.uvpListPath;
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    Uri content_url = Uri.parse(ServerUrls.apiUrl + url);
    intent.setData(content_url);
    startActivity(intent);
  }

  /**
   * 取消订单
   */
  private void cancelOrder() {
    // Uses the outTradeNo from the current product; the server's answer is shown under
    // CANCEL_PAY_ORDER.
    if (product == null) {
      showToast("错误，请重试");
      return;
    }
    HashMap<String, Object> params = new HashMap<>();
    params.put("outTradeNo", product.getOutTradeNo());
    startTaskWithParams(
        CANCEL_PAY_ORDER,
        "wechat/pay/cancelOrder",
        params
    );
  }

  /**
   * 显示支付方式选择弹框
   */
  protected void showPayDialog() {
    // The WeChat option closes the sheet and then creates the order; cancel only closes it, so no
    // order is made.
    final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);
    View root = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
    TextView wxPayTextView = root.findViewById(R.id.tv_dialog_pay_wechat);
    TextView cancelTextView = root.findViewById(R.id.tv_dialog_pay_cancel);
    cancelTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    wxPayTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        createOrder();
      }
    });
    dialog.setContentView(root);
    dialog.show();
  }
}
