package burnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The shop: products (seed/shop.json), orders and payment requests. A product's subjects come from ListApi. */
public class ShopApi {
    private final BurnServer s;
    /** Orders by order id, in the order they were made; "status" "0" unpaid, "1" paid. */
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private int seq;

    ShopApi(BurnServer s) {
        this.s = s;
        s.route("Basic/searchProduct", req -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement p : s.seed.getAsJsonArray("products")) {
                if (str(p, "name").contains(req.get("name"))) found.add(p.getAsJsonObject());
            }
            return found;
        });
        s.route("Order/generateOrder", req -> {
            BurnServer.User u = req.needUser();
            JsonObject p = product(req.get("product_id"));
            if (bought(u, str(p, "id"))) throw new BurnServer.Fail("您已购买该题库");
            synchronized (orders) {
                // An unpaid order of the same product is handed back instead of a second one.
                for (Map<String, Object> o : orders.values()) {
                    if (o.get("uid").equals(u.uid) && o.get("product_id").equals(str(p, "id")) && "0".equals(o.get("status"))) return o;
                }
                Date now = new Date();
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("orderid", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", ++seq));
                o.put("adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
                o.put("actual_price", str(p, "price"));
                o.put("r_name", "");
                o.put("mobile", "");
                o.put("paytype_name", "");
                o.put("exam_name", str(p, "name"));
                o.put("status", "0");
                o.put("uid", u.uid);
                o.put("product_id", str(p, "id"));
                orders.put((String) o.get("orderid"), o);
                return o;
            }
        });
        BurnServer.Handler details = req -> {
            Map<String, Object> o = order(req);
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("exam_name", o.get("exam_name"));
            line.put("price", o.get("actual_price"));
            List<Object> out = new ArrayList<>();
            out.add(line);
            return out;
        };
        s.route("Order/order_details", details);
        s.route("Order/query_orderdetail", details);
        // The user's orders of one status: "0" waiting for payment, "1" paid.
        s.route("Order/orderList", req -> {
            BurnServer.User u = req.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (orders) {
                for (Map<String, Object> o : orders.values()) {
                    if (o.get("uid").equals(u.uid) && o.get("status").equals(req.get("status"))) out.add(0, o);
                }
            }
            return out;
        });
        // Records who pays and how, and returns what the payment SDK needs; the order is paid only by markPaid.
        s.route("Order/startPay", req -> {
            Map<String, Object> o = order(req);
            if ("1".equals(o.get("status"))) throw new BurnServer.Fail("订单已支付");
            if (!o.get("actual_price").equals(req.get("price"))) throw new BurnServer.Fail("订单金额有误");
            if (req.get("real_name").trim().isEmpty()) throw new BurnServer.Fail("请输入名字！");
            if (!req.get("mobile").matches("1\\d{10}")) throw new BurnServer.Fail("请检查手机号输入是否正确！");
            String id = (String) o.get("orderid");
            String nonce = Long.toHexString(System.nanoTime());
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            synchronized (orders) {
                o.put("r_name", req.get("real_name").trim());
                o.put("mobile", req.get("mobile"));
                if ("1".equals(req.get("pay_type"))) {
                    o.put("paytype_name", "支付宝");
                    String info = "out_trade_no=" + id + "&total_amount=" + o.get("actual_price") + "&subject=" + o.get("exam_name") + "&timestamp=" + ts;
                    return info + "&sign=" + Integer.toHexString(info.hashCode());
                }
                if (!"2".equals(req.get("pay_type"))) throw new BurnServer.Fail("不支持的支付方式");
                o.put("paytype_name", "微信支付");
            }
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("appid", "YOUR_WECHAT_APP_ID");
            wx.put("partnerid", "1900000109");
            wx.put("prepayid", "wx" + id);
            wx.put("noncestr", nonce);
            wx.put("timestamp", ts);
            wx.put("sign", Integer.toHexString((id + nonce + ts).hashCode()));
            return wx;
        });
    }

    /** For tests only (no route reaches it): the payment of the order arrived; its product is bought. */
    public void markPaid(String orderId) {
        synchronized (orders) {
            Map<String, Object> o = orders.get(orderId);
            o.put("status", "1");
            s.purchased.computeIfAbsent((String) o.get("uid"), k -> ConcurrentHashMap.newKeySet()).add((String) o.get("product_id"));
        }
    }

    private Map<String, Object> order(BurnServer.Req req) throws BurnServer.Fail {
        BurnServer.User u = req.needUser();
        Map<String, Object> o = orders.get(req.get("order_id"));
        if (o == null || !o.get("uid").equals(u.uid)) throw new BurnServer.Fail("订单不存在");
        return o;
    }

    private JsonObject product(String id) throws BurnServer.Fail {
        for (JsonElement p : s.seed.getAsJsonArray("products")) {
            if (str(p, "id").equals(id)) return p.getAsJsonObject();
        }
        throw new BurnServer.Fail("题库不存在");
    }

    private boolean bought(BurnServer.User u, String productId) {
        return s.purchased.getOrDefault(u.uid, Collections.emptySet()).contains(productId);
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
