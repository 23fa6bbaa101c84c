/*
 * Stand-in backend (README: stubs/backend): pay.php act pay (credits the hearts of a store purchase once).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

public final class PayApi implements Backend.Api {
    private final Set<String> done = new HashSet<>();

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        if (!act.equals("pay")) {
            return null;
        }
        Store.Member m = store.member(Store.str(req, "uid"));
        if (m == null) {
            return Store.reply("M005", Store.error("회원 정보를 찾을 수 없습니다."));
        }
        JsonObject products = store.content.getAsJsonObject("products");
        String product = Store.str(req, "productId");
        String key = Store.str(req, "purchaseToken").isEmpty() ? Store.str(req, "orderId") : Store.str(req, "purchaseToken");
        JsonObject res;
        if (!products.has(product) || key.isEmpty() || !"0".equals(Store.str(req, "purchaseState"))) {
            res = Store.reply("B002", Store.error("알 수 없는 상품입니다."));
        } else if (!done.add(key)) {
            res = Store.reply("B003", Store.error("이미 처리된 결제입니다."));
        } else {
            int n = products.get(product).getAsInt();
            store.earn(m, n, "하트 구매");
            res = Store.reply("S000", Store.dialog("notice", "구매 완료", "하트 " + n + "개가 충전되었습니다.", false));
        }
        res.addProperty("heart", String.valueOf(m.heart));
        return res;
    }
}
