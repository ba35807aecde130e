/*
 * Converts a raw yellow-page response into a YellowPageBean as an RxJava Function. apply walks the
 * top-level members: error and message become strings. Inside data, Gson maps the shop and waimai
 * members into beans, and the config array is indexed by each entry's module name. Unknown keys
 * are ignored; missing ones leave error and message as "", the beans as null and the config map
 * empty. Unlike HpJsonParser, failures are not caught here but thrown out of apply.
 */
package com.dorronor.mall.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.dorronor.mall.model.YellowPageBean;
import com.dorronor.mall.model.YellowShopBean;
import com.dorronor.mall.model.YellowWaiMaiBean;

import io.reactivex.functions.Function;

import java.util.Map;
import java.util.Set;

public class YpJsonConvert implements Function<String, YellowPageBean> {

    /**
     * Applies this function to the given argument.
     *
     * @param response the function argument
     * @return the function result
     */
    @Override
    public YellowPageBean apply(String response) throws Exception {
        // LinkedTreeMap keeps insertion order, so modules come out in config array order. A later
        // entry with the same module replaces the earlier value.
        LinkedTreeMap<String, JsonElement> configMap = new LinkedTreeMap<>();

        String error = "";
        String message = "";
        YellowShopBean shopBean = null;
        YellowWaiMaiBean waiMaiBean = null;
        Gson gson = new Gson();
        ///先获取到最外层的json对象
        JsonObject json = (JsonObject) (new JsonParser()).parse(response);

        boolean empty = json.isJsonNull();
        if (!empty) {
            Set<Map.Entry<String, JsonElement>> jsonEntries = json.entrySet();
            for (Map.Entry<String, JsonElement> entry : jsonEntries) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                switch (key) {
                    case "error":
                        // getAsString throws for a JSON null, object or array, so a malformed
                        // error or message fails the whole conversion.
                        error = value.getAsString();
                        break;
                    case "message":
                        message = value.getAsString();
                        break;
                    case "data":
                        JsonObject jsonData = value.getAsJsonObject();
                        Set<String> dataKeys = jsonData.keySet();
                        for (String dataKey : dataKeys) {
                            JsonElement dataValue = jsonData.get(dataKey);
                            switch (dataKey) {
                                case "shop":
                                    shopBean = gson.fromJson(jsonData.get(dataKey), YellowShopBean.class);
                                    break;
                                case "waimai":
                                    waiMaiBean = gson.fromJson(jsonData.get(dataKey), YellowWaiMaiBean.class);
                                    break;
                                case "config":
                                    if (jsonData.get(dataKey).isJsonArray()) {
                                        JsonArray configArray = jsonData.get(dataKey).getAsJsonArray();
                                        for (int i = 0; i < configArray.size(); i++) {
                                            // Non-object entries are skipped, but an object with
                                            // no module member is not: get returns null and the
                                            // call on it throws.
                                            if (configArray.get(i).isJsonObject()) {
                                                String module = configArray.get(i).getAsJsonObject().get("module").getAsString();
                                                if (!TextUtils.isEmpty(module)) {
                                                    // The whole entry, module member included, is stored
                                                    // by reference; an empty module string leaves it
                                                    // out.
                                                    configMap.put(module, configArray.get(i).getAsJsonObject());
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        }
        return new YellowPageBean(error, message, shopBean, waiMaiBean, configMap);

    }
}
