// Part of the API server stand-in: the catalogue (styles, categories, brands, goods, markets, stores, banners and
// advert groups, the home and style indexes, the filter groups) and following a store or collecting a goods.
// Banners, advert groups and shares carry a `position`: "1" the mall home, "2" the furniture home, "3" a style page.
package com.dorreria.server;

import static com.dorreria.server.MallServer.array;
import static com.dorreria.server.MallServer.byNumber;
import static com.dorreria.server.MallServer.filter;
import static com.dorreria.server.MallServer.find;
import static com.dorreria.server.MallServer.num;
import static com.dorreria.server.MallServer.page;
import static com.dorreria.server.MallServer.text;

import com.dorreria.server.MallServer.ApiError;
import com.dorreria.server.MallServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class CatalogRoutes {
    static void register(MallServer s) {
        s.route("/api/Furniture/GetStyleList", r -> s.table("styles"));
        // The furniture home: its first tab (the index page) and one tab per style, then the index's blocks
        // (the markets of the city sent, and the recommended stores of those markets).
        s.route("/api/Furniture/GetIndex", r -> {
            JsonObject out = new JsonObject(), first = new JsonObject();
            first.addProperty("name", "推荐");
            first.addProperty("value", "");
            JsonArray styles = new JsonArray();
            styles.add(first);
            styles.addAll(s.table("styles"));
            out.add("styleList", styles);
            JsonArray markets = array(markets(s, r));
            out.add("marketList", markets);
            out.add("storeList", array(cards(s, st -> "true".equals(text(st, "recommend"))
                    && find(markets, "marketId", text(st, "marketId")) != null)));
            out.add("cateList", array(level(s, "2")));
            out.add("pictureList", array(at(s, "advertGroups", "2")));
            out.add("bannerList", array(at(s, "banners", "2")));
            return out;
        });
        // One style page: the second-level categories and the brands of its goods, and its banner.
        s.route("/api/Furniture/GetStyleIndex", r -> {
            String style = r.str("style");
            if (style != null && find(s.table("styles"), "value", style) == null) throw new ApiError("404", "风格不存在");
            List<JsonObject> goods = filter(s.table("goods"), g -> style == null || style.equals(text(g, "style")));
            JsonObject out = new JsonObject();
            out.add("cateList", array(filter(s.table("categories"), c -> "2".equals(text(c, "levels")) && holds(s, c, goods))));
            out.add("brandList", array(filter(s.table("brands"), b -> used(goods, "brandId", text(b, "brandId")))));
            out.add("pictureList", at(s, "banners", "3").stream().filter(b -> style != null && style.equals(text(b, "style")))
                    .findFirst().orElse(null));
            return out;
        });
        s.route("/api/Furniture/GetMarketList", r -> markets(s, r));
        s.route("/api/Furniture/GetMarkeInfo", r -> withDistance(market(s, r), r));
        s.route("/api/Furniture/GetMarketStoreList", r -> {
            String id = text(market(s, r), "marketId");
            return cards(s, st -> id.equals(text(st, "marketId")));
        });
        s.route("/api/Furniture/GetGoodsPageList", r -> page(goods(s, r), r));
        s.route("/api/Goods/GetGoodsPageList", r -> page(goods(s, r), r));
        s.route("/api/Goods/GetIndexGoodsList", r -> {
            JsonObject out = new JsonObject();
            out.add("groupList", array(filter(s.table("goods"), g -> "1".equals(text(g, "salesModel")))));
            return out;
        });
        s.route("/api/Goods/SearchGoodsList", r -> page(goods(s, r), r));
        // One goods (`goodsId`) with its picture and its store's name as platformName.
        s.route("/api/Goods/GoodsInfo", r -> {
            JsonObject g = find(s.table("goods"), "goodsId", r.str("goodsId")), out = new JsonObject(), pic = new JsonObject();
            if (g == null) throw new ApiError("404", "商品不存在");
            JsonObject model = g.deepCopy();
            model.addProperty("platformName", text(store(s, text(g, "storeId")), "storeName"));
            out.add("goodsModel", model);
            pic.add("picture", g.get("picture"));
            JsonArray pictures = new JsonArray();
            pictures.add(pic);
            out.add("pictureList", pictures);
            return out;
        });
        // One group buy (`assembleId`) from the order that holds it: its goods, members and how many are still needed.
        s.route("/api/Order/GetAssembleOrderInfo", r -> {
            JsonObject order = find(s.table("orders"), "assembleId", r.str("assembleId"));
            if (order == null) throw new ApiError("404", "拼团不存在");
            JsonObject line = order.getAsJsonArray("orderGoods").get(0).getAsJsonObject();
            JsonObject out = find(s.table("goods"), "goodsId", text(line, "goodsId")).deepCopy();
            out.add("assembleId", order.get("assembleId"));
            out.add("attributeText", line.get("attributeText"));
            out.add("lessNumber", order.get("lessNumber"));
            JsonArray members = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("memberList")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.add("realName", m.remove("nickName"));
                members.add(m);
            }
            out.add("memberList", members);
            return out;
        });
        // The categories of one level (`cate`, default 1), without their children.
        s.route("/api/Goods/GetGoodsCateList", r -> level(s, String.valueOf(r.integer("cate", 1))));
        // The tree under `parentId` (the whole tree without one), each category with its children.
        s.route("/api/Goods/GetGoodsCateTreeList", r -> {
            String parent = r.str("parentId");
            if (parent != null && find(s.table("categories"), "goodsCateId", parent) == null) throw new ApiError("404", "分类不存在");
            List<JsonObject> tree = tree(s, parent == null ? "0" : parent, c -> true);
            if (tree.isEmpty()) throw new ApiError("404", "该分类下暂无子分类");
            return tree;
        });
        // The filter groups of the goods whose name holds `keyword`: their categories, brands and styles.
        s.route("/api/Goods/GetChooseCateList", r -> {
            String word = r.str("keyword");
            List<JsonObject> goods = filter(s.table("goods"), g -> word == null || text(g, "name").contains(word.trim()));
            JsonArray groups = new JsonArray();
            groups.add(group("分类", "CateId", filter(s.table("categories"), c -> "3".equals(text(c, "levels")) && holds(s, c, goods)), "goodsCateId"));
            groups.add(group("品牌", "BrandId", filter(s.table("brands"), b -> used(goods, "brandId", text(b, "brandId"))), "brandId"));
            groups.add(group("风格", "style", filter(s.table("styles"), st -> used(goods, "style", text(st, "value"))), "value"));
            return groups;
        });
        s.route("/api/Common/GetIndex", r -> {
            JsonObject out = new JsonObject();
            out.add("shareInfo", find(s.table("shares"), "position", "1"));
            out.add("bannerList", array(at(s, "banners", "1")));
            out.add("pictureList", array(at(s, "advertGroups", "1")));
            return out;
        });
        s.route("/api/Common/GetBannerList", r -> at(s, "banners", r.str("bannerCate")));
        s.route("/api/Common/GetIndexAds", r -> at(s, "advertGroups", "1"));
        // A store's page, with isCollection "1" when the member who asks follows it.
        s.route("/api/StoreGoods/GetFurnitureStoreIndex", r -> followed(s, r));
        // A store's information: the page's fields (without its banners), its market's address and its goods count.
        s.route("/api/Store/StoreInfo", r -> {
            JsonObject store = followed(s, r);
            store.remove("banner");
            store.addProperty("address", text(find(s.table("markets"), "marketId", text(store, "marketId")), "address"));
            store.addProperty("goodsNum", String.valueOf(filter(s.table("goods"), g -> text(store, "storeId").equals(text(g, "storeId"))).size()));
            return store;
        });
        // The store's second-level categories that hold its goods, each with its third-level ones that do.
        s.route("/api/StoreGoods/GetStoreGoodsCateTreeList", r -> {
            String id = text(store(s, r.str("id")), "storeId");
            List<JsonObject> goods = filter(s.table("goods"), g -> id.equals(text(g, "storeId")));
            return filter(s.table("categories"), c -> "2".equals(text(c, "levels")) && holds(s, c, goods)).stream()
                    .map(c -> withChildren(s, c, k -> holds(s, k, goods))).collect(Collectors.toList());
        });
        s.route("/api/StoreGoods/SearchGoodsList", r -> {
            store(s, r.str("storeId"));
            return page(goods(s, r), r);
        });
        // Follows (type "2") a store or collects (type "1") a goods, or undoes it; a store's follower count follows.
        // The rows live in the member area's "collections" table, which its collection lists read.
        s.route("/api/Member/SetCollections", r -> {
            String me = text(r.member(), "memberId"), type = r.str("type"), id = r.str("headerId");
            JsonObject target = MemberRoutes.STORE.equals(type) ? find(s.table("stores"), "storeId", id)
                    : MemberRoutes.GOODS.equals(type) ? find(s.table("goods"), "goodsId", id) : null;
            if (target == null) throw new ApiError("404", "收藏对象不存在");
            JsonObject row = collection(s, me, type, id);
            boolean on = row == null;
            if (on) {
                row = new JsonObject();
                row.addProperty("memberId", me);
                row.addProperty("type", type);
                row.addProperty("headerId", id);
                s.table("collections").add(row);
            } else {
                s.table("collections").remove(row);
            }
            JsonObject out = new JsonObject();
            out.addProperty("isCollection", on ? "1" : "0");
            if (MemberRoutes.STORE.equals(type)) {
                target.addProperty("collectionNum", (int) num(target, "collectionNum") + (on ? 1 : -1));
                out.addProperty("collectionNum", text(target, "collectionNum"));
            }
            return out;
        });
    }

    /**
     * The goods matching what was sent: salesModel, cateId (or "jx", the featured ones), brandId, style, storeId,
     * marketId, keyword (in the name, or the name of the goods' brand) and the minPrice..maxPrice range; sorted by sortMode "1" price (goodsSortType
     * "0" low to high, "1" high to low) or "2" sales, most first; otherwise in catalogue order.
     */
    private static List<JsonObject> goods(MallServer s, Request r) {
        String model = r.str("salesModel"), cate = r.str("cateId"), market = r.str("marketId"), word = r.str("keyword");
        Double min = r.number("minPrice"), max = r.number("maxPrice");
        List<JsonObject> list = filter(s.table("goods"), g -> (model == null || model.equals(text(g, "salesModel")))
                && (cate == null || ("jx".equals(cate) ? "true".equals(text(g, "recommend")) : under(s, text(g, "cateId"), cate)))
                && same(r, g, "brandId") && same(r, g, "style") && same(r, g, "storeId")
                && (market == null || market.equals(text(find(s.table("stores"), "storeId", text(g, "storeId")), "marketId")))
                && (word == null || text(g, "name").contains(word.trim())
                    || word.trim().equals(text(find(s.table("brands"), "brandId", text(g, "brandId")), "name")))
                && (min == null || num(g, "salesPrice") >= min) && (max == null || num(g, "salesPrice") <= max));
        String sort = r.str("sortMode");
        if ("1".equals(sort)) list.sort("1".equals(r.str("goodsSortType")) ? byNumber("salesPrice").reversed() : byNumber("salesPrice"));
        if ("2".equals(sort)) list.sort(byNumber("salesQuantity").reversed());
        return list;
    }

    private static boolean same(Request r, JsonObject row, String field) {
        return r.str(field) == null || r.str(field).equals(text(row, field));
    }

    /** True when category `cateId` is `ancestor` or lies under it. */
    private static boolean under(MallServer s, String cateId, String ancestor) {
        for (String id = cateId; id != null && !"0".equals(id); id = text(find(s.table("categories"), "goodsCateId", id), "parentId")) {
            if (id.equals(ancestor)) return true;
        }
        return false;
    }

    private static boolean holds(MallServer s, JsonObject cate, List<JsonObject> goods) {
        return goods.stream().anyMatch(g -> under(s, text(g, "cateId"), text(cate, "goodsCateId")));
    }

    private static boolean used(List<JsonObject> goods, String field, String value) {
        return goods.stream().anyMatch(g -> value != null && value.equals(text(g, field)));
    }

    private static List<JsonObject> level(MallServer s, String levels) {
        return filter(s.table("categories"), c -> levels.equals(text(c, "levels")));
    }

    private static List<JsonObject> tree(MallServer s, String parentId, Predicate<JsonObject> keep) {
        return filter(s.table("categories"), c -> parentId.equals(text(c, "parentId")) && keep.test(c)).stream()
                .map(c -> withChildren(s, c, keep)).collect(Collectors.toList());
    }

    private static JsonObject withChildren(MallServer s, JsonObject cate, Predicate<JsonObject> keep) {
        JsonObject copy = cate.deepCopy();
        copy.add("children", array(tree(s, text(cate, "goodsCateId"), keep)));
        return copy;
    }

    private static JsonObject group(String name, String value, List<JsonObject> rows, String idField) {
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.addProperty("value", value);
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject choose = new JsonObject();
            choose.addProperty("id", text(row, idField));
            choose.addProperty("name", text(row, "name"));
            list.add(choose);
        }
        group.add("list", list);
        return group;
    }

    /** The rows of a banner or advert table shown at one position. */
    private static List<JsonObject> at(MallServer s, String table, String position) {
        return filter(s.table(table), b -> position != null && position.equals(text(b, "position")));
    }

    /** A copy of the store `id` sent, with isCollection "1" when the member who asks follows it. */
    private static JsonObject followed(MallServer s, Request r) {
        JsonObject store = store(s, r.str("id")).deepCopy(), me = r.memberOrNull();
        boolean on = me != null && collection(s, text(me, "memberId"), MemberRoutes.STORE, text(store, "storeId")) != null;
        store.addProperty("isCollection", on ? "1" : "0");
        return store;
    }

    private static JsonObject store(MallServer s, String id) {
        JsonObject store = find(s.table("stores"), "storeId", id);
        if (store == null) throw new ApiError("404", "店铺不存在");
        return store;
    }

    /** Stores as the store blocks show them: with the pictures of their first goods (`goodsList`). */
    private static List<JsonObject> cards(MallServer s, Predicate<JsonObject> keep) {
        return filter(s.table("stores"), keep).stream().map(st -> {
            JsonObject card = st.deepCopy();
            JsonArray pictures = new JsonArray();
            filter(s.table("goods"), g -> text(st, "storeId").equals(text(g, "storeId"))).stream().limit(3)
                    .forEach(g -> pictures.add(text(g, "picture")));
            card.add("goodsList", pictures);
            return card;
        }).collect(Collectors.toList());
    }

    private static JsonObject collection(MallServer s, String memberId, String type, String headerId) {
        return filter(s.table("collections"), c -> memberId.equals(text(c, "memberId")) && type.equals(text(c, "type"))
                && headerId.equals(text(c, "headerId"))).stream().findFirst().orElse(null);
    }

    private static JsonObject market(MallServer s, Request r) {
        JsonObject market = find(s.table("markets"), "marketId", r.str("marketId"));
        if (market == null) throw new ApiError("404", "市场不存在");
        return market;
    }

    /** The markets of the city sent (`cityId`, or the name as `city`), nearest first when lng/lat were sent. */
    private static List<JsonObject> markets(MallServer s, Request r) {
        String cityId = r.str("cityId"), name = r.str("city");
        if (cityId == null && name != null) {
            JsonObject city = find(s.table("cities"), "areaName", name);
            cityId = city == null ? name : text(city, "areaId");
        }
        String id = cityId;
        return filter(s.table("markets"), m -> id == null || id.equals(text(m, "cityId"))).stream()
                .sorted(Comparator.comparingDouble(m -> meters(m, r))).map(m -> withDistance(m, r)).collect(Collectors.toList());
    }

    /** A copy of the market with its distance from the lng/lat sent ("850m", "12.3km"; null without them). */
    private static JsonObject withDistance(JsonObject market, Request r) {
        JsonObject copy = market.deepCopy();
        double meters = meters(market, r);
        copy.addProperty("distance", meters < 0 ? null : meters < 1000 ? Math.round(meters) + "m" : String.format("%.1fkm", meters / 1000));
        return copy;
    }

    /** Meters from the lng/lat sent to the market; -1 without them. */
    private static double meters(JsonObject market, Request r) {
        Double lng = r.number("lng"), lat = r.number("lat");
        if (lng == null || lat == null) return -1;
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(num(market, "lat"));
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(num(market, "lng") - lng) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
