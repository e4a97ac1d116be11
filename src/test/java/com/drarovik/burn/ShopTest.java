/*
 * Drives the shop screens under Robolectric against the in-process BurnServer that ServerTest
 * starts before each test. It mixes UI clicks with direct HTTP calls to the server's /app/
 * endpoints. login registers a buyer on the server and stores the same session both in sid, which
 * call uses, and in the app through App.saveUser, so helpers that depend on sid must run after
 * login. order, productPage and confirm build what a screen needs: an order placed on the server,
 * the intent the app itself makes for a product page, or a ConfirmOrderAct whose form is loaded
 * and filled. Tests then check server state (server.shop.orders, server.purchased) as well as
 * views, toasts and started intents.
 */
package com.drarovik.burn;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.SearchActivity;
import com.drarovik.burn.activity.SubjectDetailsAct;
import com.drarovik.burn.activity.discover.ConfirmOrderAct;
import com.drarovik.burn.activity.me.MeOrderAct;
import com.drarovik.burn.activity.me.OrderDetailsAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.OrderDetailResult;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.bean.QuestionBankResult;
import com.drarovik.burn.event.PaySuccessEvent;
import com.drarovik.burn.fragment.OrderCompletedFragment;
import com.drarovik.burn.fragment.OrderPendingFragment;
import com.drarovik.burn.fragment.ShopFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import burnserver.BurnServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop jobs: products, search, the product page, paying an order, my orders and their details. */
public class ShopTest extends ServerTest {
    /**
     * Session id returned by server.login. It stays null until login runs, and string
     * concatenation then sends app_random_id=null.
     */
    private String sid;

    /**
     * PayTask.testResultStatus is static, so a value set by one test would change the payment
     * result of every later test in the same class loader; it is cleared after each test.
     */
    @After
    public void unpaidAgain() {
        PayTask.testResultStatus = null;
    }

    /**
     * Registers uid 61 on the server, opens a session for it and saves that session in the app, so
     * the app's requests and call() both act as this user. The user id 61 is the one expected in
     * the share link of productPageShowsSubjectsSharesAndBuys.
     */
    private BurnServer.User login() {
        BurnServer.User u = new BurnServer.User();
        u.uid = "61";
        u.username = "buyer";
        u.mobile = "13800000000";
        server.users.put(u.uid, u);
        sid = server.login(u);
        App.saveUser(sid, u.uid, u.username, "123456", "", "", u.mobile);
        return u;
    }

    private JsonObject call(String moduleAction, String query) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/app/" + moduleAction + "?app_random_id=" + sid + "&" + query);
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // The reply must be a JSON object; callers read its data or msg member.
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private OrderResult order(String productId) throws Exception {
        // Places the order on the server directly rather than through the UI, and maps its data
        // member to the same OrderResult type the app passes to ConfirmOrderAct.
        return new Gson().fromJson(call("Order/generateOrder", "product_id=" + productId).get("data"), OrderResult.class);
    }

    private Intent productPage(String id) throws Exception {
        // A plain activity serves only as the launch origin, so the intent it starts can be read
        // back from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty name lists every product. The one whose id matches is launched the way the app
        // launches it, so the intent carries a real QuestionBankResult extra.
        for (JsonElement p : call("Basic/searchProduct", "name=").getAsJsonArray("data")) {
            QuestionBankResult product = new Gson().fromJson(p, QuestionBankResult.class);
            if (product.getId().equals(id)) SubjectDetailsAct.launch(id, from, product);
        }
        // Null when no product has the given id.
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Fragment> ListView list(FragmentActivity a, Class<T> type) throws InterruptedException {
        // Fragments may attach after setup, so this waits until at least one exists. The requested
        // type must then be among them; a subclass does not match, because the check compares
        // exact classes.
        waitFor(() -> !a.getSupportFragmentManager().getFragments().isEmpty());
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) return f.getView().findViewById(R.id.frag_list);
        }
        // Reached when no attached fragment has exactly the requested class.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ConfirmOrderAct confirm(OrderResult order) throws Exception {
        // ConfirmOrderAct takes the order from the data extra. The wait ends once the project name
        // field is non-empty, and only then is the buyer name typed. That name comes back later as
        // et_name on the order details.
        ConfirmOrderAct act = Robolectric.buildActivity(ConfirmOrderAct.class, new Intent().putExtra("data", order)).setup().get();
        waitFor(() -> !text(act, R.id.et_project_name).isEmpty());
        ((EditText) act.findViewById(R.id.et_name)).setText("张三");
        return act;
    }

    @Test
    public void shopTabListsProductsAndOpensThemAndSearch() throws Exception {
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        // Index 1 is the tab whose fragment is ShopFragment; list() fails if that fragment is not
        // attached.
        main.selectTab(1);
        ListView products = list(main, ShopFragment.class);
        // Four products are listed. Row 0 reads as the name, four spaces, then the price after a ￥
        // sign.
        waitFor(() -> products.getCount() == 4);
        assertEquals("会计基础题库    ￥68", products.getItemAtPosition(0));
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // The while loop above drains the activities started so far, so the next intent read is
        // the one this click starts. Position 2 opens the product whose name is checked in the
        // data extra.
        products.performItemClick(null, 2, 2);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SubjectDetailsAct.class.getName(), page.getComponent().getClassName());
        assertEquals("计算机基础题库", ((QuestionBankResult) page.getSerializableExtra("data")).getName());
        ((View) products.getParent()).findViewById(R.id.frag_title).performClick();
        // The fragment's title view opens SearchActivity.
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchAsksForTextThenListsMatchesThatOpen() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // An empty search field only shows a toast.
        search.findViewById(R.id.iv_do_search).performClick();
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_search)).setText(" 计算 机");
        search.findViewById(R.id.iv_do_search).performClick();
        RecyclerView results = search.findViewById(R.id.rv_show_search);
        waitFor(() -> search.findViewById(R.id.tv_find).getVisibility() == View.VISIBLE); // the empty list counts one row too
        // The query, with a leading space and a space inside it, still yields exactly one result:
        // product p3, as checked below.
        assertEquals(1, results.getAdapter().getItemCount());
        // The RecyclerView is measured and laid out at 480x800 to create its child views; without
        // this, getChildAt(0) would have nothing to click.
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 480, 800);
        results.getChildAt(0).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(SubjectDetailsAct.class.getName(), page.getComponent().getClassName());
        assertEquals("p3", ((QuestionBankResult) page.getSerializableExtra("data")).getId());
    }

    @Test
    public void productPageShowsSubjectsSharesAndBuys() throws Exception {
        // Logging in matters here: the share link carries user 61, and buying creates an order for
        // that user.
        login();
        SubjectDetailsAct page = Robolectric.buildActivity(SubjectDetailsAct.class, productPage("p1")).setup().get();
        ListView subjects = page.findViewById(R.id.lv_content);
        // Product p1 lists a single subject. The page also shows the subject name and the price
        // 68.
        waitFor(() -> subjects.getCount() == 1);
        assertEquals("会计基础", text(page, R.id.tv_subject_name));
        assertEquals("68", text(page, R.id.tv_money));
        // The buy bar is visible because user 61 has no paid order for p1.
        // boughtProductHidesBuyBarAndCannotBeOrderedAgain covers the opposite case.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_bottom).getVisibility());

        // Sharing wraps an ACTION_SEND intent in a chooser. Its text must hold the product id,
        // user id 61 and subject 11.
        page.findViewById(R.id.iv_back_right).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("wap_share_product?id=p1&user_id=61&subject_id=11"));

        page.findViewById(R.id.ll_now_buy).performClick();
        // Buying waits for a server reply before ConfirmOrderAct starts, so nextStarted idles the
        // looper until the intent appears.
        Intent next = nextStarted(page);
        assertEquals(ConfirmOrderAct.class.getName(), next.getComponent().getClassName());
        OrderResult order = (OrderResult) next.getSerializableExtra("data");
        assertEquals("68", order.getActual_price());
        // The new order is stored on the server with status "0", the same value the failed-payment
        // test expects to remain.
        assertEquals("0", server.shop.orders.get(order.getOrderid()).get("status"));
    }

    @Test
    public void productWithNoSubjectsShowsNone() throws Exception {
        login();
        // Replaces the subject list route so that it replies with an empty list.
        server.route("ModuleExercise/subjectList", req -> new java.util.ArrayList<>());
        SubjectDetailsAct page = Robolectric.buildActivity(SubjectDetailsAct.class, productPage("p1")).setup().get();
        okhttp3.Dispatcher d = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        // With no list to wait for, the test waits until OkHttp's dispatcher has no queued or
        // running call. Every reply has then been handled before the count is read.
        waitFor(() -> d.queuedCallsCount() + d.runningCallsCount() == 0);
        assertEquals(0, ((ListView) page.findViewById(R.id.lv_content)).getCount());
        assertEquals("68", text(page, R.id.tv_money));
    }

    @Test
    public void buyingWithoutLoginShowsTheServersAnswer() throws Exception {
        // Without login the app has no session. The server's refusal appears as a toast, and no
        // order is stored.
        SubjectDetailsAct page = Robolectric.buildActivity(SubjectDetailsAct.class, productPage("p2")).setup().get();
        page.findViewById(R.id.ll_now_buy).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(server.shop.orders.isEmpty());
    }

    @Test
    public void boughtProductHidesBuyBarAndCannotBeOrderedAgain() throws Exception {
        login();
        // p1 is ordered and marked paid on the server before the page opens, so the page treats it
        // as bought.
        server.shop.markPaid(order("p1").getOrderid());
        SubjectDetailsAct page = Robolectric.buildActivity(SubjectDetailsAct.class, productPage("p1")).setup().get();
        waitFor(() -> ((ListView) page.findViewById(R.id.lv_content)).getCount() == 1);
        assertEquals(View.GONE, page.findViewById(R.id.ll_bottom).getVisibility());
        // Apart from hiding the bar, the server itself refuses a second order for a bought
        // product.
        assertEquals("您已购买该题库", call("Order/generateOrder", "product_id=p1").get("msg").getAsString());
    }

    @Test
    public void alipayAnswersUnpaidSoPaymentFailsAndOrderStaysUnpaid() throws Exception {
        // PayTask.testResultStatus stays null in this test, and the payment fails.
        BurnServer.User u = login();
        OrderResult order = order("p2");
        ConfirmOrderAct act = confirm(order);
        assertEquals("财经法规题库", text(act, R.id.et_project_name));
        // The total is shown with one decimal and a 元 suffix: 58 becomes "58.0元".
        assertEquals("58.0元", text(act, R.id.tv_total_price));
        assertEquals("13800000000", text(act, R.id.et_phone));

        // No payment option is clicked. The order is then recorded with paytype_name 支付宝.
        act.findViewById(R.id.tv_sure_buy).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("支付宝", server.shop.orders.get(order.getOrderid()).get("paytype_name"));
        assertEquals("0", server.shop.orders.get(order.getOrderid()).get("status"));
        // After the failed payment, no purchase is recorded and no screen is opened.
        assertNull(server.purchased.get(u.uid));
        assertNull(shadowOf(act).getNextStartedActivity());

        // showOrderDetails sums the price of each detail. 0.1 plus 0.2 must show as "0.3元", not
        // the raw double sum 0.30000000000000004.
        act.showOrderDetails(java.util.Arrays.asList(new Gson().fromJson("[{\"price\": \"0.1\"}, {\"price\": \"0.2\"}]", OrderDetailResult[].class)));
        assertEquals("0.3元", text(act, R.id.tv_total_price));
    }

    @Test
    public void wechatPayMeetsNoWechat() throws Exception {
        login();
        ConfirmOrderAct act = confirm(order("p2"));
        // With WeChat pay chosen, the confirm click shows its toast at once, with no wait for a
        // reply.
        act.findViewById(R.id.ll_wechat_pay).performClick();
        act.findViewById(R.id.tv_sure_buy).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    public static class PaidListener {
        int paid;

        @Subscribe
        public void on(PaySuccessEvent e) {
            paid++;
        }
    }

    @Test
    public void paymentMadeByTheTestOpensCompletedOrdersAndDetails() throws Exception {
        login();
        OrderResult order = order("p4");
        ConfirmOrderAct act = confirm(order);
        PaidListener listener = new PaidListener();
        // The listener is registered before the click so it sees the event. It is unregistered
        // after nextStarted so it does not outlive the test.
        EventBus.getDefault().register(listener);
        // With testResultStatus set, the confirm click posts one PaySuccessEvent and opens
        // MeOrderAct with pos 1.
        PayTask.testResultStatus = "9000";
        act.findViewById(R.id.tv_sure_buy).performClick();
        Intent next = nextStarted(act);
        EventBus.getDefault().unregister(listener);
        assertEquals(1, listener.paid);
        assertEquals(MeOrderAct.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("pos", 0));

        // Marking the order paid on the server puts it into the completed list.
        server.shop.markPaid(order.getOrderid());
        MeOrderAct orders = Robolectric.buildActivity(MeOrderAct.class, next).setup().get();
        // The pos extra of 1 makes page 1, the completed orders, current.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
        ListView done = list(orders, OrderCompletedFragment.class);
        waitFor(() -> done.getCount() == 1);
        // Position 0 is the single completed order; clicking it opens OrderDetailsAct.
        done.performItemClick(null, 0, 0);
        Intent details = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailsAct.class.getName(), details.getComponent().getClassName());

        OrderDetailsAct shown = Robolectric.buildActivity(OrderDetailsAct.class, details).setup().get();
        waitFor(() -> !text(shown, R.id.et_project_name).isEmpty());
        // The details show the name of product p4, the order id, Alipay, the buyer name typed in
        // confirm, and the price 38.
        assertEquals("办公软件题库", text(shown, R.id.et_project_name));
        assertEquals(order.getOrderid(), text(shown, R.id.et_ordernumber));
        assertEquals("支付宝", text(shown, R.id.et_pay_way));
        assertEquals("张三", text(shown, R.id.et_name));
        assertEquals("38", text(shown, R.id.et_order_price));
    }

    @Test
    public void pendingOrdersOpenForPaymentExceptInEditMode() throws Exception {
        login();
        OrderResult order = order("p3");
        // Built without a pos extra. The unpaid p3 order is expected as the one pending row.
        MeOrderAct orders = Robolectric.buildActivity(MeOrderAct.class).setup().get();
        ListView pending = list(orders, OrderPendingFragment.class);
        waitFor(() -> pending.getCount() == 1);
        TextView edit = orders.findViewById(R.id.tv_top_screen);

        // The top text toggles edit mode. While in edit mode, a row click checks the row instead
        // of opening payment.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        pending.performItemClick(null, 0, 0);
        assertNull(shadowOf(orders).getNextStartedActivity());
        assertTrue(pending.isItemChecked(0));

        // Leaving edit mode makes the same click open ConfirmOrderAct, carrying that order.
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        pending.performItemClick(null, 0, 0);
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(ConfirmOrderAct.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.getOrderid(), ((OrderResult) pay.getSerializableExtra("data")).getOrderid());
    }
}
