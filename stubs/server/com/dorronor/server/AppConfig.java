// Stands in for the backend's app configuration paths: footer, account page modules, privacy text,
// the newest app build (config appver).
package com.dorronor.server;

import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AppConfig {

    private final StandInServer server;

    AppConfig(StandInServer server) {
        this.server = server;
        server.open("client/app/footer", this::footer);
        server.open("magic/privacy_policy", this::privacyPolicy);
        server.open("client/app/info", this::info);
        server.open("magic/appver", r -> server.state().config("appver"));
    }

    /** The bottom bar: {config: {color_nochecked, color_checked, content[]}}. */
    private Object footer(Req r) {
        JsonObject data = new JsonObject();
        data.add("config", server.state().config("footer"));
        return data;
    }

    /** {intro, link (user agreement), privacy_policy}. */
    private Object privacyPolicy(Req r) {
        return server.state().config("privacy");
    }

    /**
     * The app's settings (kefu_phone, sign-in and gold switches, friend pay, the errand link and
     * tips) and the account page's modules, from config mine
     * (groups: four groups of functions; order: the order entries), shaped for the model the
     * client reads (form field model). MineFunctionBean: orderModule = order, customModule =
     * groups. Otherwise (MineInfoBean): orderModule = [groups[0], order], customModule = the
     * other groups in one list, less the rows of type order_reminder (only NewMineFragment's rows
     * open that one).
     */
    private Object info(Req r) {
        JsonObject mine = server.state().config("mine");
        JsonArray groups = mine.getAsJsonArray("groups");
        JsonArray order = mine.getAsJsonArray("order");
        JsonObject data = mine.deepCopy();
        data.remove("groups");
        data.remove("order");
        data.remove("links");
        if ("MineFunctionBean".equals(r.form.get("model"))) {
            data.add("orderModule", order);
            data.add("customModule", groups);
        } else {
            JsonArray orderModule = new JsonArray();
            orderModule.add(groups.get(0));
            orderModule.add(order);
            JsonArray customModule = new JsonArray();
            for (int i = 1; i < groups.size(); i++)
                for (JsonElement f : groups.get(i).getAsJsonArray())
                    if (!"order_reminder".equals(f.getAsJsonObject().get("type").getAsString())) customModule.add(f);
            data.add("orderModule", orderModule);
            data.add("customModule", customModule);
        }
        return data;
    }
}
