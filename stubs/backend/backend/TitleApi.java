/*
 * Stand-in backend (README: stubs/backend): title.php acts app_info, intro, banner, account_info, err_log.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers from memory: app_info copies fields from content.json and gives the dating path's couple
 * count as both couple fields, err_log only appends to errLogs, other acts give null.
 */
public final class TitleApi implements Backend.Api {
    public final List<String> errLogs = new ArrayList<>();

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        JsonObject res = Store.reply("S000");
        switch (act) {
            case "app_info":
                JsonObject app = store.content.getAsJsonObject("app");
                String couples = String.valueOf(store.dating.couples());
                for (String k : new String[] {"ver_code", "ver_name", "market_url", "image_url", "image_ips"}) {
                    res.add(k, app.get(k));
                }
                res.addProperty("photo_api", Backend.BASE + "web2/");
                res.addProperty("date_couple", couples);
                res.addProperty("total_couple", couples);
                return res;
            case "intro":
                res.add("url", store.content.get("intro"));
                return res;
            case "banner":
                res.add("urls", store.content.get("banners"));
                return res;
            case "account_info":
                res.addProperty("info_url", Backend.BASE + "page/terms");
                res.addProperty("account_url", Backend.BASE + "page/privacy");
                return res;
            case "err_log":
                errLogs.add(Store.str(req, "uid") + ": " + Store.str(req, "contents"));
                return res;
            default:
                return null;
        }
    }
}
