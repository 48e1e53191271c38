// Part of the API server stand-in: the member endpoints (mine tab, cart, orders, coupons, collections,
// interests, help). Goods and stores are looked up in the catalog's tables, with this area's own copies
// (in cart, order and collection rows) as the fallback.
package com.dorreria.server;

import static com.dorreria.server.MallServer.array;
import static com.dorreria.server.MallServer.filter;
import static com.dorreria.server.MallServer.find;
import static com.dorreria.server.MallServer.num;
import static com.dorreria.server.MallServer.page;
import static com.dorreria.server.MallServer.text;

import com.dorreria.server.MallServer.ApiError;
import com.dorreria.server.MallServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class MemberRoutes {
    /** Collection kinds as SetCollections sends them in `type`. */
    static final String GOODS = "1", STORE = "2";

    static void register(MallServer s) {
        // ---- mine tab ----
        s.route("/api/Member/GetMemberIndex", r -> userData(s, r.member(), "memberId", text(r.member(), "memberId")));
        s.route("/api/Member/GetStoreMemberIndex", r -> {
            JsonObject m = r.member();
            if (text(m, "storeId") == null) throw new ApiError("400", "您还没有开通店铺");
            return userData(s, m, "storeId", text(m, "storeId"));
        });
        s.route("/api/Common/GetAdsPictures", r -> {
            JsonArray ads = s.table("mineAds");
            if (ads == null || ads.size() == 0) return null;
            JsonObject ad = ads.get(0).getAsJsonObject(), out = new JsonObject();
            out.addProperty("picture", text(ad, "picture"));
            out.addProperty("link", pageUrl(s, text(ad, "page")));
            return out;
        });
        s.route("/api/Common/GetAgreementUrl", r -> {
            if (find(s.table("pages"), "name", r.str("type")) == null) throw new ApiError("404", "协议不存在");
            return pageUrl(s, r.str("type"));
        });
        s.http().createContext("/member/page/", exchange -> {
            JsonObject p = find(s.table("pages"), "name", exchange.getRequestURI().getPath().substring("/member/page/".length()));
            byte[] out = (p == null ? "" : "<html><head><meta charset=\"utf-8\"><title>" + text(p, "title")
                    + "</title></head><body>" + text(p, "html") + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(p == null ? 404 : 200, p == null ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        // Ends the session: the token no longer finds the member.
        s.route("/api/Member/LoginOut", r -> {
            r.member().add("token", JsonNull.INSTANCE);
            return null;
        });
        s.route("/api/Member/GetMemberInfo", r -> {
            JsonObject d = r.member().deepCopy();
            d.remove("token");
            return d;
        });
        // The member's addresses, the default one first.
        s.route("/api/Member/AddressList", r -> {
            String me = text(r.member(), "memberId");
            List<JsonObject> list = filter(s.table("addresses"), a -> me.equals(text(a, "memberId")));
            list.sort(Comparator.comparing((JsonObject a) -> !"1".equals(text(a, "isDefault"))));
            return array(list);
        });
        s.route("/api/Member/GetSetting", r -> s.table("settings").get(0));
        s.route("/api/Common/GetProblemPageList", r ->
                page(filter(s.table("helps"), h -> r.str("cateId") == null || r.str("cateId").equals(text(h, "cateId"))), r));
        s.route("/api/Member/GetMemberInterest", r -> {
            List<String> chosen = ids(text(r.member(), "interestIds"));
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("interests")) {
                JsonObject i = e.getAsJsonObject().deepCopy();
                i.addProperty("isSelect", chosen.contains(text(i, "id")) ? "1" : "0");
                out.add(i);
            }
            return out;
        });
        s.route("/api/Member/SetMemberInterest", r -> {
            JsonObject m = r.member();
            List<String> chosen = ids(r.str("interestIds"));
            for (String id : chosen) if (find(s.table("interests"), "id", id) == null) throw new ApiError("400", "兴趣不存在: " + id);
            m.addProperty("interestIds", String.join(",", chosen));
            return null;
        });
        // The member's messages grouped by `source`, newest group first: each its latest message and `unread` count.
        s.route("/api/Message/GetMessageGroupList", r -> {
            String me = text(r.member(), "memberId");
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            filter(s.table("messages"), m -> me.equals(text(m, "memberId"))).stream()
                    .sorted(Comparator.comparing((JsonObject m) -> text(m, "createDate")).reversed()).forEach(m -> {
                        JsonObject g = groups.computeIfAbsent(text(m, "source"), k -> m.deepCopy());
                        if (!"1".equals(text(m, "isRead"))) g.addProperty("unread", (int) num(g, "unread") + 1);
                    });
            return new ArrayList<>(groups.values());
        });

        // ---- coupons ----
        s.route("/api/Coupon/GetMyCouponList", r -> {
            String me = text(r.member(), "memberId");
            return coupons(s, c -> findByBoth(s.table("memberCoupons"), "memberId", me, "couponId", text(c, "couponId")) != null);
        });
        // The coupons to receive: the platform's and the store's (`storeId`, or every store's when none is sent).
        s.route("/api/Coupon/GetCouponList", r ->
                coupons(s, c -> r.str("storeId") == null || text(c, "storeId") == null || r.str("storeId").equals(text(c, "storeId"))));
        // The member's platform coupons usable for an order of `amount` (all of them when none is sent).
        s.route("/api/Coupon/GetPlatformCouponList", r -> {
            String me = text(r.member(), "memberId");
            Double amount = r.number("amount");
            return array(filter(s.table("coupons"), c -> text(c, "storeId") == null
                    && findByBoth(s.table("memberCoupons"), "memberId", me, "couponId", text(c, "couponId")) != null
                    && (amount == null || num(c, "orderAmount") <= amount)));
        });

        // ---- collections ----
        s.route("/api/Member/GetCollectionsGoodsPageList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : collected(s, r, GOODS)) {
                JsonObject g = orOwn(s, "goods", "goodsId", text(c, "headerId"), c), item = new JsonObject();
                item.addProperty("goodsId", text(c, "headerId"));
                for (String f : new String[]{"name", "picture", "salesPrice", "originalPrice"}) item.addProperty(f, text(g, f));
                out.add(item);
            }
            return page(out, r);
        });
        s.route("/api/Member/GetCollectionsStorePageList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : collected(s, r, STORE)) {
                String id = text(c, "headerId");
                JsonObject st = orOwn(s, "stores", "storeId", id, c), item = new JsonObject();
                item.addProperty("storeId", id);
                item.addProperty("storeName", text(st, "storeName"));
                item.addProperty("logo", text(st, "logo"));
                item.addProperty("isCollection", "1");
                List<JsonObject> goods = filter(s.table("goods"), g -> id.equals(text(g, "storeId")));
                item.addProperty("goodsNum", goods.isEmpty() ? text(st, "goodsNum") : String.valueOf(goods.size()));
                item.addProperty("collectionNum", text(st, "collectionNum"));
                out.add(item);
            }
            return page(out, r);
        });

        // ---- cart ----
        s.route("/api/Carts/GetCartsList", r -> {
            String me = text(r.member(), "memberId");
            Map<String, JsonObject> stores = new LinkedHashMap<>();
            for (JsonObject line : filter(s.table("carts"), c -> me.equals(text(c, "memberId")))) {
                String storeId = text(line, "storeId");
                JsonObject store = stores.computeIfAbsent(storeId, id -> {
                    JsonObject st = new JsonObject();
                    st.addProperty("storeId", id);
                    st.addProperty("storeName", text(orOwn(s, "stores", "storeId", id, line), "storeName"));
                    st.addProperty("isCoupon", find(s.table("coupons"), "storeId", id) == null ? "1" : "2");
                    st.add("goodsList", new JsonArray());
                    return st;
                });
                JsonObject g = find(s.table("goods"), "goodsId", text(line, "goodsId")), item = line.deepCopy();
                item.remove("memberId");
                if (g != null) {
                    item.addProperty("name", text(g, "name"));
                    item.addProperty("picture", text(g, "picture"));
                    item.addProperty("price", text(g, "salesPrice"));
                }
                item.addProperty("isSelect", false);
                item.addProperty("isZeroStock", num(line, "stock") <= 0);
                store.getAsJsonArray("goodsList").add(item);
            }
            return new ArrayList<>(stores.values());
        });
        s.route("/api/Carts/SetGoodsNum", r -> {
            JsonObject line = cartLine(s, r, r.str("cartsId"));
            int quantity = r.integer("quantity", 0);
            if (quantity < 1) throw new ApiError("400", "商品数量不能少于1");
            line.addProperty("quantity", quantity);
            return null;
        });
        // `cartsId`: one id or several, comma separated.
        s.route("/api/Carts/DelGoods", r -> {
            for (String id : ids(r.str("cartsId"))) s.table("carts").remove(cartLine(s, r, id));
            return null;
        });
        s.route("/api/Carts/AddGoods", r -> {
            String me = text(r.member(), "memberId"), goodsId = r.str("goodsId"), itemsId = r.str("itemsId");
            int quantity = r.integer("quantity", 1);
            JsonObject g = find(s.table("goods"), "goodsId", goodsId);
            if (g == null) throw new ApiError("404", "商品不存在");
            if (quantity < 1) throw new ApiError("400", "商品数量不能少于1");
            for (JsonObject c : filter(s.table("carts"), c -> me.equals(text(c, "memberId")) && goodsId.equals(text(c, "goodsId")))) {
                if (String.valueOf(itemsId).equals(String.valueOf(text(c, "itemsId")))) {
                    c.addProperty("quantity", (int) num(c, "quantity") + quantity);
                    return null;
                }
            }
            JsonObject line = new JsonObject();
            line.addProperty("cartsId", nextId(s.table("carts"), "cartsId", "ct"));
            line.addProperty("memberId", me);
            line.addProperty("storeId", text(g, "storeId"));
            line.addProperty("storeName", text(find(s.table("stores"), "storeId", text(g, "storeId")), "storeName"));
            line.addProperty("goodsId", goodsId);
            line.addProperty("itemsId", itemsId);
            line.addProperty("name", text(g, "name"));
            line.addProperty("picture", text(g, "picture"));
            line.addProperty("price", text(g, "salesPrice"));
            line.addProperty("attributeText", r.str("attributeText"));
            line.addProperty("quantity", quantity);
            line.addProperty("stock", text(g, "stock") == null ? 99 : (int) num(g, "stock"));
            line.addProperty("isOff", 0);
            s.table("carts").add(line);
            return null;
        });
        // One unpaid order from the cart lines `cartsId` (comma separated); the lines leave the cart.
        s.route("/api/Carts/CartToOrder", r -> {
            JsonObject m = r.member();
            List<JsonObject> lines = new ArrayList<>();
            for (String id : ids(r.str("cartsId"))) lines.add(cartLine(s, r, id));
            if (lines.isEmpty()) throw new ApiError("400", "请选择要结算的商品");
            String me = text(m, "memberId"), orderId = nextId(s.table("orders"), "orderId", "o");
            String n = orderId.substring(1);
            JsonObject address = findByBoth(s.table("addresses"), "memberId", me, "isDefault", "1");
            if (address == null) address = find(s.table("addresses"), "memberId", me);
            JsonObject first = lines.get(0), o = new JsonObject();
            o.addProperty("orderId", orderId);
            o.addProperty("mId", "p" + n);
            o.addProperty("code", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Integer.parseInt(n)));
            o.addProperty("memberId", me);
            o.addProperty("status", "10");
            o.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            o.addProperty("storeId", text(first, "storeId"));
            o.addProperty("storeName", text(first, "storeName"));
            String imId = text(find(s.table("stores"), "storeId", text(first, "storeId")), "imId");
            o.addProperty("imId", imId != null ? imId : "store_" + text(first, "storeId"));
            for (String f : new String[]{"expressFee", "couponAmount", "platformCouponAmount"}) o.addProperty(f, "0.00");
            o.add("assembleId", JsonNull.INSTANCE);
            o.addProperty("lessNumber", 0);
            o.addProperty("addressId", text(address, "addressId"));
            o.add("orderExpress", JsonNull.INSTANCE);
            o.add("memberList", new JsonArray());
            JsonArray goods = new JsonArray();
            for (JsonObject line : lines) {
                JsonObject item = new JsonObject();
                item.addProperty("goodsId", text(line, "goodsId"));
                item.addProperty("goodsName", text(line, "name"));
                for (String f : new String[]{"picture", "attributeText", "price", "quantity"}) item.addProperty(f, text(line, f));
                item.addProperty("isComment", "0");
                goods.add(item);
                s.table("carts").remove(line);
            }
            o.add("orderGoods", goods);
            s.table("orders").add(o);
            JsonObject out = new JsonObject();
            out.addProperty("orderId", orderId);
            out.addProperty("paymentId", "p" + n);
            return out;
        });

        // ---- orders ----
        s.route("/api/Order/GetOrderList", r -> orderPage(s, r, "memberId", text(r.member(), "memberId")));
        s.route("/api/StoreOrder/GetOrderPageList", r -> orderPage(s, r, "storeId", sellerStore(r)));
        s.route("/api/Order/GetOrderDetail", r -> details(s, order(s, r, "memberId", text(r.member(), "memberId"))));
        s.route("/api/StoreOrder/GetOrderDetail", r -> details(s, order(s, r, "storeId", sellerStore(r))));
        s.route("/api/Order/CloseOrder", r -> {
            move(s, r, "70", "10");
            return null;
        });
        s.route("/api/Order/ConfirmReceived", r -> {
            move(s, r, "40", "30");
            return null;
        });
        // `reason`: why the member asks for the refund.
        s.route("/api/Order/OrderRefund", r -> {
            move(s, r, "55", "15", "20", "30", "40").addProperty("refundReason", r.str("reason"));
            return null;
        });
        s.route("/api/Order/DelOrder", r -> {
            s.table("orders").remove(move(s, r, null, "50", "60", "70"));
            return null;
        });
        // The evaluation of one goods (`goodsId`) of an order: `content` and `score`; the order is
        // finished once all its goods are evaluated.
        s.route("/api/Order/CommentOrder", r -> {
            JsonObject o = move(s, r, null, "40");
            JsonObject goods = find(o.getAsJsonArray("orderGoods"), "goodsId", r.str("goodsId"));
            if (goods == null) throw new ApiError("404", "订单中没有该商品");
            if ("1".equals(text(goods, "isComment"))) throw new ApiError("400", "该商品已评价");
            if (r.str("content") == null) throw new ApiError("400", "请填写评价内容");
            goods.addProperty("isComment", "1");
            goods.addProperty("comment", r.str("content"));
            goods.addProperty("score", r.integer("score", 5));
            if (filter(o.getAsJsonArray("orderGoods"), g -> !"1".equals(text(g, "isComment"))).isEmpty()) o.addProperty("status", "50");
            return null;
        });
    }

    // ---- helpers ----

    /** The mine tab's data of a member, with order counts per status of the orders whose `field` is `id`. */
    private static JsonObject userData(MallServer s, JsonObject m, String field, String id) {
        JsonObject d = m.deepCopy();
        d.remove("token");
        d.addProperty("memberID", text(m, "memberId"));
        String me = text(m, "memberId");
        if (text(m, "storeId") != null) d.addProperty("storeName", text(orOwn(s, "stores", "storeId", text(m, "storeId"), m), "storeName"));
        d.addProperty("goodsCollectionsNum", String.valueOf(filter(s.table("collections"), c -> me.equals(text(c, "memberId")) && GOODS.equals(text(c, "type"))).size()));
        d.addProperty("storeCollectionsNum", String.valueOf(filter(s.table("collections"), c -> me.equals(text(c, "memberId")) && STORE.equals(text(c, "type"))).size()));
        d.addProperty("couponsNum", String.valueOf(filter(s.table("memberCoupons"), c -> me.equals(text(c, "memberId"))).size()));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject o : filter(s.table("orders"), o -> id.equals(text(o, field)))) counts.merge(text(o, "status"), 1, Integer::sum);
        JsonArray groups = new JsonArray();
        counts.forEach((status, qty) -> {
            JsonObject g = new JsonObject();
            g.addProperty("status", status);
            g.addProperty("qty", qty);
            groups.add(g);
        });
        d.add("orderGroupList", groups);
        return d;
    }

    private static String pageUrl(MallServer s, String name) {
        return name == null ? null : s.url() + "/member/page/" + name;
    }

    /** {platformList, storeList} of the coupons kept; a store coupon carries its store's name. */
    private static JsonObject coupons(MallServer s, Predicate<JsonObject> keep) {
        JsonArray platform = new JsonArray(), store = new JsonArray();
        for (JsonObject c : filter(s.table("coupons"), keep)) {
            JsonObject out = c.deepCopy();
            if (text(c, "storeId") == null) {
                platform.add(out);
            } else {
                out.addProperty("storeName", text(orOwn(s, "stores", "storeId", text(c, "storeId"), c), "storeName"));
                store.add(out);
            }
        }
        JsonObject data = new JsonObject();
        data.add("platformList", platform);
        data.add("storeList", store);
        return data;
    }

    private static List<JsonObject> collected(MallServer s, Request r, String type) {
        String me = text(r.member(), "memberId");
        return filter(s.table("collections"), c -> me.equals(text(c, "memberId")) && type.equals(text(c, "type")));
    }

    /** The catalog's row with that id, or this area's own row when the catalog has none. */
    private static JsonObject orOwn(MallServer s, String table, String field, String id, JsonObject own) {
        JsonObject row = find(s.table(table), field, id);
        return row == null ? own : row;
    }

    private static JsonObject findByBoth(JsonArray table, String f1, String v1, String f2, String v2) {
        List<JsonObject> rows = filter(table, o -> v1 != null && v1.equals(text(o, f1)) && v2 != null && v2.equals(text(o, f2)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** "a,b" → [a, b]; null or empty → []. */
    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (String id : list.split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    /** prefix + (the largest number after prefix in the table + 1). */
    private static String nextId(JsonArray table, String field, String prefix) {
        int max = 0;
        for (JsonElement e : table) {
            String id = text(e.getAsJsonObject(), field);
            try {
                if (id != null && id.startsWith(prefix)) max = Math.max(max, Integer.parseInt(id.substring(prefix.length())));
            } catch (NumberFormatException ignored) {
            }
        }
        return prefix + (max + 1);
    }

    private static JsonObject cartLine(MallServer s, Request r, String cartsId) {
        String me = text(r.member(), "memberId");
        JsonObject line = find(s.table("carts"), "cartsId", cartsId);
        if (line == null || !me.equals(text(line, "memberId"))) throw new ApiError("404", "购物车中没有该商品");
        return line;
    }

    private static String sellerStore(Request r) {
        String store = text(r.member(), "storeId");
        if (store == null) throw new ApiError("400", "您还没有开通店铺");
        return store;
    }

    /** The order `orderId` (or `id`) whose `field` is `owner`. */
    private static JsonObject order(MallServer s, Request r, String field, String owner) {
        JsonObject o = find(s.table("orders"), "orderId", r.str("orderId") != null ? r.str("orderId") : r.str("id"));
        if (o == null || !owner.equals(text(o, field))) throw new ApiError("404", "订单不存在");
        return o;
    }

    /** The buyer's order, when its status is one of `from`; moved to status `to` unless that is null. */
    private static JsonObject move(MallServer s, Request r, String to, String... from) {
        JsonObject o = order(s, r, "memberId", text(r.member(), "memberId"));
        if (!Arrays.asList(from).contains(text(o, "status"))) throw new ApiError("400", "订单当前状态不能进行此操作");
        if (to != null) o.addProperty("status", to);
        return o;
    }

    /** The orders whose `field` is `owner`, of the status sent (all when none), newest first, paged. */
    private static JsonObject orderPage(MallServer s, Request r, String field, String owner) {
        String status = r.str("status");
        List<JsonObject> list = filter(s.table("orders"), o -> owner.equals(text(o, field)) && (status == null || status.equals(text(o, "status"))));
        list.sort(Comparator.comparing((JsonObject o) -> text(o, "createDate")).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : list) {
            JsonObject item = info(o);
            item.add("orderGoods", o.get("orderGoods"));
            items.add(item);
        }
        return page(items, r);
    }

    /** The order's own fields (no goods, members, express, address) with its amounts computed. */
    private static JsonObject info(JsonObject o) {
        JsonObject i = o.deepCopy();
        for (String f : new String[]{"orderGoods", "memberList", "orderExpress", "addressId", "memberId"}) i.remove(f);
        double goods = 0;
        int quantity = 0;
        for (JsonElement e : o.getAsJsonArray("orderGoods")) {
            goods += num(e.getAsJsonObject(), "price") * num(e.getAsJsonObject(), "quantity");
            quantity += (int) num(e.getAsJsonObject(), "quantity");
        }
        i.addProperty("goodsAmount", String.format("%.2f", goods));
        i.addProperty("goodsNum", quantity);
        i.addProperty("orderAmount", String.format("%.2f", goods + num(o, "expressFee") - num(o, "couponAmount") - num(o, "platformCouponAmount")));
        return i;
    }

    private static JsonObject details(MallServer s, JsonObject o) {
        JsonObject d = new JsonObject();
        d.add("orderInfo", info(o));
        JsonObject address = find(s.table("addresses"), "addressId", text(o, "addressId"));
        d.add("orderAddress", address == null ? JsonNull.INSTANCE : address);
        JsonElement express = o.get("orderExpress");
        // The tracking page of a shipped order is the page "track_<orderId>".
        if (express.isJsonObject()) (express = express.deepCopy()).getAsJsonObject().addProperty("url", pageUrl(s, "track_" + text(o, "orderId")));
        d.add("orderExpress", express);
        d.add("memberList", o.get("memberList"));
        d.add("orderGoods", o.get("orderGoods"));
        return d;
    }
}
