/*
 * Holds the account side of the back end in memory only: codes, verified phones, pending
 * third-party joins and new users are lost when the server stops, and uids count up again from
 * 1001 on each start. A code stays valid until register or change_password removes it. A verified
 * phone stays usable until a registration or binding uses it up. Neither one ever expires here.
 */
package burnserver;

import burnserver.BurnServer.Fail;
import burnserver.BurnServer.User;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/** Accounts: SMS codes (printed to the log), log in, register, reset the password, third-party accounts, phones, agreements. */
class AccountApi {
    private final BurnServer s;
    private final Map<String, String> codes = new ConcurrentHashMap<>();  // phone -> last code sent to it
    private final Set<String> verified = ConcurrentHashMap.newKeySet();    // phones whose code was verified, until used
    private final Map<String, String> joining = new ConcurrentHashMap<>(); // verified phone of an account -> third-party openId
    private final Random random = new Random();
    private final AtomicInteger lastUid = new AtomicInteger(1000);

    AccountApi(BurnServer s) {
        this.s = s;
        // state 1 register (or an own account's binding), 2 reset the password, 3 third-party binding / change of phone
        s.route("basic/sms", req -> {
            String phone = phone(req);
            User holder = byMobile(phone);
            if ("1".equals(req.get("state")) && holder != null) throw new Fail("该手机号已注册");
            if ("2".equals(req.get("state")) && holder == null) throw new Fail("该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("[server] sms " + phone + " " + code);
            return null;
        });
        // new_acount (sic, as the app reads it): no account holds this phone yet
        s.route("basic/verify_sms", req -> {
            String phone = phone(req);
            check(phone, req.get("code"));
            verified.add(phone);
            if (byMobile(phone) != null && !req.get("openId").isEmpty()) joining.put(phone, req.get("openId"));
            return Collections.singletonMap("new_acount", byMobile(phone) == null);
        });
        s.route("basic/register", req -> {
            String phone = req.get("username").trim();
            if (byMobile(phone) != null) throw new Fail("该手机号已注册");
            if (req.get("password").isEmpty()) throw new Fail("密码不能为空");
            check(phone, req.get("sms"));
            codes.remove(phone);
            User u = newUser(phone);
            u.password = req.get("password");
            return result(u);
        });
        // type 3 user name, 4 phone, both with the password; 1/2 third party by openId
        s.route("basic/login", req -> {
            String type = req.get("type"), name = req.get("username").trim();
            User u;
            if ("1".equals(type) || "2".equals(type)) {
                if (req.get("openId").isEmpty() || req.get("access_token").isEmpty()) throw new Fail("授权信息不完整");
                u = find(x -> req.get("openId").equals(x.openId));
                if (u == null) throw new Fail("请先绑定手机号", Collections.singletonMap("code", -1));
            } else {
                u = "3".equals(type) ? find(x -> name.equals(x.username)) : byMobile(name);
                if (u == null) throw new Fail("3".equals(type) ? "用户名不存在" : "该手机号未注册");
                if (u.password == null || !u.password.equals(req.get("password"))) throw new Fail("密码错误");
            }
            return result(u);
        });
        s.route("basic/change_password", req -> {
            String phone = phone(req);
            User u = byMobile(phone);
            if (u == null) throw new Fail("该手机号未注册");
            if (req.get("password").isEmpty()) throw new Fail("密码不能为空");
            check(phone, req.get("code"));
            codes.remove(phone);
            u.password = req.get("password");
            return null;
        });
        s.route("user/third_regist", req -> {
            String phone = phone(req), openId = req.get("openId");
            if (openId.isEmpty() || find(x -> openId.equals(x.openId)) != null) throw new Fail("授权信息无效");
            if (byMobile(phone) != null) throw new Fail("该手机号已注册");
            if (!verified.remove(phone)) throw new Fail("请先验证手机号");
            User u = newUser(phone);
            u.openId = openId;
            return result(u);
        });
        // binds a verified phone; changing a bound one needs the old phone verified too. Without a session, a
        // third-party login that verified the phone of an existing account joins that account.
        s.route("user/bind_mobile", req -> {
            String phone = phone(req);
            if (req.user() == null && joining.containsKey(phone) && verified.remove(phone)) {
                byMobile(phone).openId = joining.remove(phone);
                return null;
            }
            User u = req.needUser();
            User holder = byMobile(phone);
            if (holder != null && holder != u) throw new Fail("该手机号已被其他账号绑定");
            if (!verified.contains(phone)) throw new Fail("请先验证手机号");
            if (!u.mobile.isEmpty() && !verified.remove(u.mobile)) throw new Fail("请先验证原手机号");
            verified.remove(phone);
            u.mobile = phone;
            return null;
        });
        // the account's own password, set after a third-party registration
        s.route("User/modify_personal_data", req -> {
            User u = req.needUser();
            if (req.get("PassWord").trim().length() < 6) throw new Fail("密码长度不能少于6位");
            u.password = req.get("PassWord").trim();
            return null;
        });
        // the agreement pages that UserAgreementAct opens
        s.route("basic/useragree", req -> page(req, "用户协议", "使用刷题宝即表示您同意按本协议使用题库与练习服务，并对账号下的行为负责。"));
        s.route("basic/privacy", req -> page(req, "隐私协议", "刷题宝只保存您的手机号、个人资料与练习记录，用于登录与练习，不向第三方提供。"));
    }

    private static byte[] page(BurnServer.Req req, String title, String text) {
        req.type = "text/html; charset=utf-8";
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String phone(BurnServer.Req req) throws Fail {
        String phone = req.get("mobile").trim();
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return phone;
    }

    private void check(String phone, String code) throws Fail {
        if (code.trim().isEmpty() || !code.trim().equals(codes.get(phone))) throw new Fail("验证码错误");
    }

    private User find(Predicate<User> p) {
        return s.users.values().stream().filter(p).findFirst().orElse(null);
    }

    private User byMobile(String phone) {
        return find(x -> phone.equals(x.mobile));
    }

    private User newUser(String phone) {
        User u = new User();
        u.uid = String.valueOf(lastUid.incrementAndGet());
        u.username = phone;
        u.mobile = phone;
        s.users.put(u.uid, u);
        return u;
    }

    private Map<String, Object> result(User u) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("app_random_id", s.login(u));
        r.put("uid", u.uid);
        r.put("username", u.username);
        r.put("mobile", u.mobile);
        // the profile, which the app stores for 个人资料 and the user tab
        r.put("userpic", u.userpic);
        r.put("realname", u.realname);
        r.put("gender", u.gender);
        r.put("age", u.age);
        r.put("nickname", u.nickname);
        r.put("qqm", u.qqm);
        return r;
    }
}
