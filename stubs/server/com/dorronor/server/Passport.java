// Stands in for the backend's passport paths: SMS codes, the image captcha and logins.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonObject;

import java.util.Random;

class Passport {

    private final StandInServer server;
    private final Random random = new Random();

    Passport(StandInServer server) {
        this.server = server;
        server.open("magic/sendsms", this::sendSms);
        server.open("magic/verify", this::verify);
        server.open("client/passport/login", this::login);
        server.open("client/passport/loginverify", this::loginVerify);
        server.open("client/passport/wxlogin", this::wxLogin);
        server.open("client/passport/wxbind", this::wxBind);
        server.open("client/passport/forgot", this::forgot);
    }

    /**
     * {mobile, img_code}: sends a 6-digit code (printed, as the phone would show it). While an
     * earlier code for the mobile is unused, a new one needs the captcha last shown to this
     * client: without img_code the answer is sms_code "1" (show the captcha), a wrong one fails.
     */
    private Object sendSms(Req r) {
        State st = server.state();
        String mobile = r.need("mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        JsonObject data = new JsonObject();
        if (st.smsCodes.containsKey(mobile)) {
            String imgCode = r.str("img_code");
            if (imgCode == null) {
                data.addProperty("sms_code", "1");
                r.message = "请输入图形验证码";
                return data;
            }
            // One try per captcha image.
            if (!imgCode.equals(st.captchas.remove(r.client))) throw new Fail("图形验证码不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        st.smsCodes.put(mobile, code);
        System.out.println("[server] SMS to " + mobile + ": " + code);
        data.addProperty("sms_code", "0");
        r.message = "短信已发送";
        return data;
    }

    /** A new 4-digit captcha for this client, as a PNG. */
    private Object verify(Req r) {
        String code = String.format("%04d", random.nextInt(10000));
        server.state().captchas.put(r.client, code);
        return Png.digits(code);
    }

    /**
     * {mobile, sms_code}: the code last sent to the mobile, used once; an unknown mobile becomes a
     * new user. {mobile, passwd}: the user's password. Answers the user and a new token.
     */
    private Object login(Req r) {
        State st = server.state();
        String mobile = r.need("mobile", "请输入手机号");
        JsonObject user = st.find("users", "mobile", mobile);
        String smsCode = r.str("sms_code");
        if (smsCode != null) {
            useSmsCode(st, mobile, smsCode);
            if (user == null) user = register(st, mobile);
        } else {
            String passwd = r.need("passwd", "请输入密码");
            if (user == null || !passwd.equals(user.get("passwd").getAsString())) throw new Fail("手机号或密码不正确");
        }
        return session(st, user, r);
    }

    /** The user and a new token. */
    private static JsonObject session(State st, JsonObject user, Req r) {
        JsonObject data = new JsonObject();
        for (String field : new String[]{"uid", "mobile", "nickname", "face"}) data.add(field, user.get(field));
        data.addProperty("token", st.login(user));
        r.message = "登录成功";
        return data;
    }

    /** The code last sent to the mobile, used once. */
    static void useSmsCode(State st, String mobile, String code) {
        if (code == null || !code.equals(st.smsCodes.get(mobile))) throw new Fail("验证码不正确");
        st.smsCodes.remove(mobile);
    }

    /**
     * {logintoken}: the carrier's one-tap token, "jv-" + the phone number of the SIM; an unknown
     * number becomes a new user.
     */
    private Object loginVerify(Req r) {
        State st = server.state();
        String token = r.need("logintoken", "认证失败");
        String mobile = token.startsWith("jv-") ? token.substring(3) : "";
        if (!mobile.matches("1\\d{10}")) throw new Fail("认证失败");
        JsonObject user = st.find("users", "mobile", mobile);
        return session(st, user == null ? register(st, mobile) : user, r);
    }

    /** {wx_openid, ...}: the user bound to the openid logs in (wxtype wxlogin); else wxtype wxbind. */
    private Object wxLogin(Req r) {
        State st = server.state();
        JsonObject user = st.find("users", "wx_openid", r.need("wx_openid", "微信授权失败"));
        if (user == null) {
            JsonObject data = new JsonObject();
            data.addProperty("wxtype", "wxbind");
            r.message = "请绑定手机号";
            return data;
        }
        JsonObject data = session(st, user, r);
        data.addProperty("wxtype", "wxlogin");
        return data;
    }

    /**
     * {mobile, sms_code, wx_openid, wx_unionid, wx_nickname, wx_headimgurl}: binds the WeChat
     * account to the phone's user (a new user takes the WeChat name and picture) and logs in.
     */
    private Object wxBind(Req r) {
        State st = server.state();
        String mobile = r.need("mobile", "请输入手机号");
        String openid = r.need("wx_openid", "微信授权失败");
        useSmsCode(st, mobile, r.str("sms_code"));
        JsonObject user = st.find("users", "mobile", mobile);
        JsonObject bound = st.find("users", "wx_openid", openid);
        if (bound != null && bound != user) throw new Fail("该微信已绑定其他手机号");
        if (user == null) {
            user = register(st, mobile);
            String name = r.str("wx_nickname"), face = r.str("wx_headimgurl");
            if (name != null && !name.isEmpty()) user.addProperty("nickname", name);
            if (face != null && !face.isEmpty()) user.addProperty("face", face);
        } else if (user.has("wx_openid") && !openid.equals(user.get("wx_openid").getAsString())) {
            throw new Fail("该手机号已绑定其他微信");
        }
        user.addProperty("wx_openid", openid);
        user.addProperty("wx_unionid", r.str("wx_unionid"));
        return session(st, user, r);
    }

    /** {mobile, sms_code, new_passwd}: a new password for the phone's user. */
    private Object forgot(Req r) {
        State st = server.state();
        String mobile = r.need("mobile", "请输入手机号");
        String passwd = r.need("new_passwd", "请输入新密码");
        JsonObject user = st.find("users", "mobile", mobile);
        if (user == null) throw new Fail("该手机号未注册");
        useSmsCode(st, mobile, r.str("sms_code"));
        user.addProperty("passwd", passwd);
        r.message = "密码修改成功";
        return null;
    }

    static JsonObject register(State st, String mobile) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", st.nextId("users", "uid"));
        user.addProperty("mobile", mobile);
        user.addProperty("passwd", "");
        user.addProperty("nickname", "用户" + mobile.substring(7));
        user.addProperty("face", st.base + "img/face.png");
        user.addProperty("money", "0.00");
        user.addProperty("jifen", "0");
        user.addProperty("gold", "0");
        st.table("users").add(user);
        return user;
    }
}
