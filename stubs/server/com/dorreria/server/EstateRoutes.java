// Part of the API server stand-in: the estate endpoints (modules, filters, key values, communities,
// recommended houses, and the find-house and rental forms, each kept in a table as it arrived).
package com.dorreria.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.stream.Collectors;

final class EstateRoutes {
    static void register(MallServer server) {
        server.route("/api/Other/GetModule", r -> server.table("estateModules"));
        server.route("/api/Other/GetKeyValues", r -> server.table("estateKeyValues"));

        // The filters of one house type (HouseType.status sent as `type`), without their type list.
        server.route("/api/Other/GetHouseFilter", r -> {
            int type = r.integer("type", 0);
            if (type < 1 || type > 9) throw new MallServer.ApiError("400", "房源类型错误");
            return MallServer.filter(server.table("estateFilters"), f -> hasType(f, type)).stream()
                    .map(f -> {
                        JsonObject copy = f.deepCopy();
                        copy.remove("types");
                        return copy;
                    }).collect(Collectors.toList());
        });

        server.route("/api/House/SearchBuilding", r -> {
            String word = r.str("keyword");
            if (word == null) throw new MallServer.ApiError("400", "请输入小区名称");
            return MallServer.filter(server.table("estateBuildings"), b -> MallServer.text(b, "name").contains(word.trim()));
        });

        // Recommended houses of one module; no type: those of every module.
        server.route("/api/House/GetRecommendList", r -> {
            String type = r.str("type");
            if (type != null && MallServer.find(server.table("estateModules"), "value", type) == null) {
                throw new MallServer.ApiError("400", "房源类型错误");
            }
            return MallServer.filter(server.table("estateHouses"), h -> "true".equals(MallServer.text(h, "recommend"))
                    && (type == null || type.equals(MallServer.text(h, "type"))));
        });

        server.route("/api/House/PostFindHouse", r -> {
            int type = r.integer("type", 0);
            require(r, "city", "请选择区域", "priceInfo", "请选择价格预算", "type", "请选择找房类型",
                    "customerName", "请输入您的称呼", "customerTel", "请输入您的手机号");
            if (type == 3) require(r, "renfInfo", "请选择出租方式");
            if (type == 1 || type == 2 || type == 3) require(r, "roomInfo", "请选择户型");
            checkMobile(r.str("customerTel"));
            return store(server, "estateFindHouseForms", r);
        });

        server.route("/api/House/PostRentalHouse", r -> {
            require(r, "buildingId", "请选择小区", "roomType", "请选择户型", "curFloorNum", "请输入所在层",
                    "totalFloorNum", "请输入总楼层", "houseArea", "请输入面积", "rentAmount", "请输入租金",
                    "info", "请输入房源描述信息", "memberName", "请输入您的称呼", "memberTel", "请输入您的手机号",
                    "pictures", "请选择图片");
            if (MallServer.find(server.table("estateBuildings"), "id", r.str("buildingId")) == null) {
                throw new MallServer.ApiError("400", "小区不存在");
            }
            if (r.integer("curFloorNum", 0) > r.integer("totalFloorNum", 0)) {
                throw new MallServer.ApiError("400", "所在层不能大于总楼层");
            }
            checkMobile(r.str("memberTel"));
            return store(server, "estateRentalForms", r);
        });
    }

    private static boolean hasType(JsonObject filter, int type) {
        for (JsonElement t : filter.getAsJsonArray("types")) if (t.getAsInt() == type) return true;
        return false;
    }

    /** Pairs of field and message: refuses the form with the message of the first field missing. */
    private static void require(MallServer.Request r, String... fieldsAndMessages) {
        for (int i = 0; i < fieldsAndMessages.length; i += 2) {
            if (r.str(fieldsAndMessages[i]) == null) throw new MallServer.ApiError("400", fieldsAndMessages[i + 1]);
        }
    }

    private static void checkMobile(String phone) {
        if (!phone.trim().matches("1[3-9]\\d{9}")) throw new MallServer.ApiError("400", "请输入正确的手机号");
    }

    /** Keeps the posted form (with an id and the sender, if signed in) and answers its id. */
    private static JsonObject store(MallServer server, String table, MallServer.Request r) {
        JsonObject form = r.body.deepCopy();
        form.remove("token");
        JsonObject member = r.memberOrNull();
        form.addProperty("id", table + "-" + (server.table(table).size() + 1));
        form.addProperty("memberId", MallServer.text(member, "memberId"));
        server.table(table).add(form);
        JsonObject out = new JsonObject();
        out.addProperty("id", MallServer.text(form, "id"));
        return out;
    }
}
