/*
 * Parses raw JSON strings of two response shapes with Gson's tree model. parse turns each object
 * in data.config into an HpJsonWrapper holding its "module" value and a copy of the object's
 * members. parseListItem copies four fixed members of data into a map. Both print the stack trace
 * and return null when anything fails, so callers must treat null as an error distinct from an
 * empty result.
 */
package com.dorronor.mall.utils;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorronor.common.utils.Api;
import com.dorronor.mall.model.HpJsonWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HpJsonParser {

    public static final String TAG = "HpJsonParser";



    /**
     * 解析首页装修json数据
     */
    public static List<HpJsonWrapper> parse(String response) {
        // Everything sits in one try block. A non-object root, a missing data or config member, a
        // non-object config entry or an entry without module throws, and the whole list is
        // discarded rather than returned partly filled.
        try {
            List<HpJsonWrapper> list = new ArrayList<>();
            ///先获取到最外层的json对象
            JsonObject json = (JsonObject) (new JsonParser()).parse(response);
            ///然后获取到json的data属性，值为json对象
            JsonObject jsonData = json.getAsJsonObject("data");
            ////以下json对象中获取具体属性的值
            JsonArray configArray = jsonData.getAsJsonArray("config");
            for (int i = 0; i < configArray.size(); i++) {
                JsonObject object = configArray.get(i).getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> set = object.entrySet();
                String module = object.get("module").getAsString();
                // The copy is shallow: outObject holds the same JsonElement values, module
                // included, so nested objects are shared with the parsed tree.
                JsonObject outObject = new JsonObject();
                for (Map.Entry<String, JsonElement> entry : set) {
                    outObject.add(entry.getKey(), entry.getValue());
                }
                HpJsonWrapper hpJsonWrapper = new HpJsonWrapper(module, outObject);
                list.add(hpJsonWrapper);
            }

            // As a side effect, a city_id in the response overwrites the global Api.CITY_ID. It is
            // only written when the key is present and not null.
            JsonElement cityId = jsonData.get("city_id");
            if (cityId != null && !cityId.isJsonNull()) {
                Api.CITY_ID = cityId.getAsString();
                Log.e(TAG, Api.CITY_ID);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析列表页数据
     */
    public static HashMap<String, JsonElement> parseListItem(String response) {
        try {
            ///先获取到最外层的json对象
            JsonObject json = (JsonObject) (new JsonParser()).parse(response);
            ///然后获取到json的data属性，值为json对象
            JsonObject jsonData = json.getAsJsonObject("data");
            ////以下json对象中获取具体属性的值
            JsonElement barrage = jsonData.get("barrage");
            // get returns null for an absent key, so the map always has these four keys, but any
            // of them can map to null.
            JsonElement product = jsonData.get("product");
            JsonElement waimai = jsonData.get("waimai");
            JsonElement mall = jsonData.get("mall");

            HashMap<String, JsonElement> map = new HashMap<>(10);
            map.put("barrage", barrage);
            map.put("product", product);
            map.put("waimai", waimai);
            map.put("mall", mall);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
