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
            if (!smsCode.equals(st.smsCodes.get(mobile))) throw new Fail("验证码不正确");
            st.smsCodes.remove(mobile);
            if (user == null) user = register(st, mobile);
        } else {
            String passwd = r.need("passwd", "请输入密码");
            if (user == null || !passwd.equals(user.get("passwd").getAsString())) throw new Fail("手机号或密码不正确");
        }
        JsonObject data = new JsonObject();
        for (String field : new String[]{"uid", "mobile", "nickname", "face"}) data.add(field, user.get(field));
        data.addProperty("token", st.login(user));
        r.message = "登录成功";
        return data;
    }

    private static JsonObject register(State st, String mobile) {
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
