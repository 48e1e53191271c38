/*
 * Catalogue of the mall app's server endpoints and the common request parameters sent with them.
 * Every address is built on BASE_URL. The constants are plain compile-time URL strings. Each
 * function joins a fixed path to BASE_URL (one uses appUrl) and hands it, with the caller's
 * JsonObject, to sign, returning sign's string. createJsonParams extends the inherited base
 * parameters with city and device fields, while createJsonParamsCity builds a separate parameter
 * set from nothing. Shared state is only read here: the login token and selected city are taken
 * from JiaJiaLeApplication when a parameter object is built, so an object built before a login or
 * city change keeps the old values.
 */
package com.dorreria.mall.http

import android.os.Build
import com.google.gson.JsonObject
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.config.BaseHttpConfig

/**
 * A Kotlin object, so one shared instance serves every caller. The createJsonParams it overrides
 * comes from BaseHttpConfig.
 */
object HttpConfig : BaseHttpConfig() {

    /**
     * Every constant and function below derives from this one value, so changing host or port here
     * moves all of them except getAgreementUrlV2, which uses appUrl. Because it is const, the
     * concatenations below are folded into literal strings at compile time, and code in other
     * modules compiled against an old value keeps that value until it is recompiled.
     */
    const val BASE_URL = "https://mall-api.example:8461"

    /**
     * Constants like this one carry only the path, with no parameters attached, and are not passed
     * through sign anywhere in this object.
     */
    const val ForgetPassword = BASE_URL + "/api/Member/ForgetPassword"

    const val GetHomeHeader = BASE_URL + "/api/Goods/GetIndexAdvert"

    const val GetCateList = BASE_URL + "/api/Goods/GetCateList"

    const val EvaluateList = BASE_URL + "/api/Goods/GoodsCommentPageList"

    /**
     * Holds exactly the same string as GetRecommendGoodsPageList below, but the two are separate
     * constants, so editing one leaves the other unchanged.
     */
    const val RecommendCommodity = BASE_URL + "/api/Goods/GetRecommendGoodsPageList"

    const val GetBanner = BASE_URL + "/api/Common/GetBannerList"

    const val UpLoad = BASE_URL + "/api/Common/UploadFile"

    /**
     * The string-template form is equivalent to the + concatenation used above, and both are
     * constant expressions allowed in a const val.
     */
    const val GetProvinceCity = "$BASE_URL/api/Common/GetProvinceCity"

    const val GetCity = "$BASE_URL/api/Common/GetCity"

    const val SendVerifyCode = BASE_URL + "/api/Member/SendVerifyCode"

    const val Register = BASE_URL + "/api/Member/Register"

    const val Login = BASE_URL + "/api/Member/Login"

    /**
     * Points to Common/GetIndex. Do not confuse it with GetServiceIndex (Furniture/GetIndex) or
     * with the function getIndex near the end, which signs Expo/GetIndex.
     */
    const val GetIndex = BASE_URL + "/api/Common/GetIndex"

    const val GetRecommendIndex = BASE_URL + "/api/Goods/GetRecommendIndex"

    const val GetRecommendGoodsPageList = BASE_URL + "/api/Goods/GetRecommendGoodsPageList"

    const val GetCategoryCate = BASE_URL + "/api/Goods/GetGoodsCateList"

    const val GetCategoryTree = BASE_URL + "/api/Goods/GetGoodsCateTreeList"

    const val GetGeneralizeTreeCategory = BASE_URL + "/api/Goods/GetPromotionCateTreeList"

    /**
     * Points to Goods/GetGoodsPageList, while the constant GetGoodsPageList points to Furniture
     * and the function getGoodsPageList to Expo: three endpoints behind near-identical names.
     */
    const val GetCommodityList = BASE_URL + "/api/Goods/GetGoodsPageList"

    const val GetStyleList = BASE_URL + "/api/Furniture/GetStyleList"

    const val GetGoodsBrandList = BASE_URL + "/api/Goods/GetGoodsBrandList"

    const val GetGoodsPageList = BASE_URL + "/api/Furniture/GetGoodsPageList"

    const val GetServiceIndex = BASE_URL + "/api/Furniture/GetIndex"

    const val GetStyleIndex = BASE_URL + "/api/Furniture/GetStyleIndex"

    const val GetMarkeInfo = BASE_URL + "/api/Furniture/GetMarkeInfo"

    const val GetMainIndustry = BASE_URL + "/api/Common/GetMainIndustryList"

    const val GetMarketList = BASE_URL + "/api/Furniture/GetMarketList"

    const val GetMarketStoreList = BASE_URL + "/api/Furniture/GetMarketStoreList"

    const val StoreHome = BASE_URL + "/api/StoreGoods/GetStoreIndex"

    /**
     * An alias initialised from BASE_URL, so the two names always hold the same value.
     */
    const val API_URL = BASE_URL

    /**
     * Every function from here on follows one pattern: it joins a fixed path to BASE_URL, passes
     * it with the caller's params to sign, and returns sign's result unchanged. None of them reads
     * or alters params, so whatever the caller built, for example with createJsonParams, is what
     * sign receives. This one targets Member/ShopLogin.
     */
    fun accountUpdate(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/ShopLogin", params)
    }

    /**
     * Uses the same path as interestSetting, so the two functions reach the same endpoint.
     */
    fun SetMemberInterest(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/SetMemberInterest", params)
    }

    fun GetMemberInterest(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetMemberInterest", params)
    }

    fun loadSharePictures(params: JsonObject): String {
        return sign("${BASE_URL}/api/Common/GetSharePicture", params)
    }

    fun loadHomeAdvert(params: JsonObject): String {
        return sign("${BASE_URL}/api/Common/GetIndexAds", params)
    }

    fun getAgreementUrl(params: JsonObject): String {
        return sign("${BASE_URL}/api/Common/GetAgreementUrl", params)
    }

    /**
     * The only function built on appUrl instead of BASE_URL, and on the Base controller rather
     * than Common, so it can reach a different host from getAgreementUrl.
     */
    fun getAgreementUrlV2(params: JsonObject): String {
        return sign("${appUrl}/api/Base/GetAgreementUrlV2", params)
    }

    fun getStoreBannerPageList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Store/GetStoreBannerPageList", params)
    }

    /**
     * Signs Member/GetSetting, the same path getServicePhone uses.
     */
    fun GetMallPhone(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetSetting", params)
    }

    fun homeSpellList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Goods/GetIndexGoodsList", params)
    }

    fun discountCouponList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Coupon/GetCouponList", params)
    }

    fun mineBuyerInfo(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetMemberIndex", params)
    }

    fun mineSellerInfo(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetStoreMemberIndex", params)
    }

    fun adPicture(params: JsonObject): String {
        return sign("${BASE_URL}/api/Common/GetAdsPictures", params)
    }

    fun outLogin(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/LoginOut", params)
    }

    fun myData(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetMemberInfo", params)
    }

    fun saveData(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/EditMemberInfo", params)
    }

    fun interestSetting(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/SetMemberInterest", params)
    }

    fun mineAvatarUpdate(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/SetHeadIcon", params)
    }

    fun platformCouponList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Coupon/GetPlatformCouponList", params)
    }

    fun commodityDetails(params: JsonObject): String {
        return sign("${BASE_URL}/api/Goods/GoodsInfo", params)
    }

    fun addShopCar(params: JsonObject): String {
        return sign("${BASE_URL}/api/Carts/AddGoods", params)
    }

    fun delShopCar(params: JsonObject): String {
        return sign("${BASE_URL}/api/Carts/DelGoods", params)
    }

    fun setShopCarNum(params: JsonObject): String {
        return sign("${BASE_URL}/api/Carts/SetGoodsNum", params)
    }

    fun shopCarList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Carts/GetCartsList", params)
    }

    fun makeDiscountCoupon(params: JsonObject): String {
        return sign("${BASE_URL}/api/Coupon/ReceiveCoupon", params)
    }

    fun searchMatching(params: JsonObject): String {
        return sign("${BASE_URL}/api/Goods/SearchAllList", params)
    }

    fun searchMatchingStore(params: JsonObject): String {
        return sign("${BASE_URL}/api/Store/GetStoreDefault", params)
    }

    fun searchStoreList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Store/SearchStoreList", params)
    }

    fun searchHistory(params: JsonObject): String {
        return sign("${BASE_URL}/api/Goods/SearchLogList", params)
    }

    fun searchHotKey(params: JsonObject): String {
        return sign("${BASE_URL}/api/Goods/HotSearchList", params)
    }

    fun searchFilter(params: JsonObject): String {
        return sign("${BASE_URL}/api/Goods/GetChooseCateList", params)
    }

    fun deleteHistory(params: JsonObject): String {
        return sign("${BASE_URL}/api/Goods/RemoveLog", params)
    }

    fun searchCommodity(params: JsonObject): String {
        return sign("${BASE_URL}/api/Goods/SearchGoodsList", params)
    }

    /**
     * orderCreate (Order/AddOrder) and orderFromShoppingCar (Carts/CartToOrder) are separate entry
     * points. These functions only build URLs and impose no call order, so any sequence the server
     * expects has to be kept by the callers.
     */
    fun orderCreate(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/AddOrder", params)
    }

    fun orderFromShoppingCar(params: JsonObject): String {
        return sign("${BASE_URL}/api/Carts/CartToOrder", params)
    }

    fun orderInfo(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/GetOrderInfo", params)
    }

    fun setOrderGoodsNum(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/SetOrderGoodsNum", params)
    }

    fun orderDetails(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/GetOrderDetail", params)
    }

    fun GetMyCouponList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Coupon/GetMyCouponList", params)
    }

    fun orderList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/GetOrderList", params)
    }

    fun sellerOrderList(params: JsonObject): String {
        return sign("${BASE_URL}/api/StoreOrder/GetOrderPageList", params)
    }

    fun orderDelete(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/DelOrder", params)
    }

    fun orderCancel(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/CloseOrder", params)
    }

    fun orderReceived(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/ConfirmReceived", params)
    }

    fun orderRefund(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/OrderRefund", params)
    }

    fun orderReturnGoods(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/ReturnGoods", params)
    }

    fun orderAddressUpdate(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/SetOrderAddressByMid", params)
    }

    fun orderCouponUpdate(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/SetCoupon", params)
    }

    fun orderInvoiceUpdate(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/SetOrderInvoice", params)
    }

    fun orderSave(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/SaveOrder", params)
    }

    fun orderPayInfo(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/GetPayInfo", params)
    }

    fun orderBalancePay(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/BalancePay", params)
    }

    fun invoiceContentList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/InvoiceContentList", params)
    }

    fun addressList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/AddressList", params)
    }

    fun addressEdit(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/EditAddress", params)
    }

    fun addressDelete(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/DelAddress", params)
    }

    fun storeCouponList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Coupon/GetStoreCouponList", params)
    }

    fun storeCollectAndSubscribe(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/SetCollections", params)
    }

    fun storeCategory(params: JsonObject): String {
        return sign("${BASE_URL}/api/StoreGoods/GetStoreGoodsCateTreeList", params)
    }

    /**
     * StoreOrder paths, used here and by sellerOrderList, are separate from the Order paths used
     * by orderDetails and orderList.
     */
    fun storeOrderDetails(params: JsonObject): String {
        return sign("${BASE_URL}/api/StoreOrder/GetOrderDetail", params)
    }

    fun storeDetails(params: JsonObject): String {
        return sign("${BASE_URL}/api/Store/StoreInfo", params)
    }

    /**
     * Signs StoreGoods/GetFurnitureStoreIndex, a different path from the StoreHome constant
     * (StoreGoods/GetStoreIndex), which never goes through sign here.
     */
    fun getFurnitureStoreIndex(params: JsonObject): String {
        return sign("${BASE_URL}/api/StoreGoods/GetFurnitureStoreIndex", params)
    }

    fun storeCommoditySearch(params: JsonObject): String {
        return sign("${BASE_URL}/api/StoreGoods/SearchGoodsList", params)
    }

    fun myCollectCommodity(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetCollectionsGoodsPageList", params)
    }

    fun myCollectStore(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetCollectionsStorePageList", params)
    }

    fun getGeneralizeStore(params: JsonObject): String {
        return sign("${BASE_URL}/api/Goods/GetStorePageList", params)
    }

    fun messageSystemNum(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/GetMessage", params)
    }

    fun messageSystemList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/GetMessageGroupList", params)
    }

    fun messageSubscribeRead(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/SetArticleRead", params)
    }

    fun messageRead(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/SetMessageRead", params)
    }

    fun messageDelete(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/DelMessage", params)
    }

    fun messageEmailInfo(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/GetMessageInfo", params)
    }

    fun subscribeArticlesList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/GetArticlePageList", params)
    }

    fun messageSystemSingleList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/GetMessagePageList", params)
    }

    fun messageContacts(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/GetAddressBookList", params)
    }

    fun messageCreateTeam(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/CreateTeam", params)
    }

    fun messageUpdateTeam(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/UpdateTeam", params)
    }

    fun messageQuitTeam(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/QuitTeam", params)
    }

    fun messageTeamMemberAdd(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/AddTeamUser", params)
    }

    fun messageTeamMemberRemove(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/DelTeamUser", params)
    }

    /**
     * Uses the Member controller (GetMemberCard), unlike the Message-controller functions around
     * it, so a search by controller name will not find it among them.
     */
    fun messageContactInfo(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetMemberCard", params)
    }

    fun messageSearchContact(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/SearchMemberList", params)
    }

    fun messageAddFriend(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/AddFriend", params)
    }

    fun messageDeleteFriend(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/DelFriend", params)
    }

    fun messageNewFriendList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/NewFriendList", params)
    }

    fun messageNewFriendAccept(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/ProcessFriend", params)
    }

    fun sendEmail(params: JsonObject): String {
        return sign("${BASE_URL}/api/Message/SendMail", params)
    }

    fun sendEvaluate(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/CommentOrder", params)
    }

    fun storeBrochure(params: JsonObject): String {
        return sign("${BASE_URL}/api/Store/GetStoreBrochurePageList", params)
    }

    fun myBrochure(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetBrochurePageList", params)
    }

    fun readBrochure(params: JsonObject): String {
        return sign("${BASE_URL}/api/Store/LookBrochurInfo", params)
    }

    fun getServicePhone(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetSetting", params)
    }

    fun deleteMyCollect(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/DelCollections", params)
    }

    fun updateEmail(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/AddMailOrder", params)
    }

    fun emailPayInfo(params: JsonObject): String {
        return sign("${BASE_URL}/api/Member/GetMailPayInfo", params)
    }

    fun storeHistory(params: JsonObject): String {
        return sign("${BASE_URL}/api/Goods/SearchHistoryGoodsShareList", params)
    }

    fun spellInfo(params: JsonObject): String {
        return sign("${BASE_URL}/api/Order/GetAssembleOrderInfo", params)
    }

    fun getHelpList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Common/GetProblemPageList", params)
    }

    /**
     * The functions from here to the end all target the Expo controller, even though getIndex and
     * getGoodsPageList share names with constants or functions above that hit Common, Goods or
     * Furniture. Choose by path, not by name.
     */
    fun getGoodsCateList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Expo/GetGoodsCateList", params)
    }

    fun getRecommendPageList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Expo/GetRecommendPageList", params)
    }

    fun getIndex(params: JsonObject): String {
        return sign("${BASE_URL}/api/Expo/GetIndex", params)
    }

    fun getAreaIndex(params: JsonObject): String {
        return sign("${BASE_URL}/api/Expo/GetAreaIndex", params)
    }

    fun getCityIndex(params: JsonObject): String {
        return sign("${BASE_URL}/api/Expo/GetCityIndex", params)
    }

    fun getSpecialtyCate(params: JsonObject): String {
        return sign("${BASE_URL}/api/Expo/GetSpecialtyCate", params)
    }

    fun getGoodsPageList(params: JsonObject): String {
        return sign("${BASE_URL}/api/Expo/GetGoodsPageList", params)
    }

    /** 在基础参数上加入城市和设备信息 */
    override fun createJsonParams(): JsonObject {
        // super is called first so the base fields already exist. Gson's addProperty replaces the
        // value of a key that is already present, so these five fields win over any base field
        // with the same name.
        return super.createJsonParams().apply {
            // If no city is selected, or the city has no areaId, cityId is sent as an empty string
            // rather than left out, so the key is always present.
            addProperty("cityId", JiaJiaLeApplication.city?.areaId ?: "")
            // platform is sent as the number 1, not a string, and createJsonParamsCity sends the
            // same value.
            addProperty("platform", 1)
            // Brand, model and OS release are read from android.os.Build on every call. For
            // example, a device whose Build.VERSION.RELEASE is 13 sends systemVersion "13".
            addProperty("brand", Build.BRAND)
            addProperty("models", Build.MODEL)
            addProperty("systemVersion", Build.VERSION.RELEASE)
        }
    }

    /**
     * Builds a fresh object instead of extending super.createJsonParams, so none of the inherited
     * base fields are included. It sends the city name in place of cityId and adds token, client
     * and appVersion itself.
     */
    fun createJsonParamsCity(): JsonObject{
        return JsonObject().apply{
            // When nobody is logged in, loginData is null, so addProperty receives null and Gson
            // stores a JSON null. The token key is then present with a null value rather than
            // missing. The same holds for city on the next line when no city is set or its
            // areaName is null.
            addProperty("token", JiaJiaLeApplication.loginData?.token)
            addProperty("city", JiaJiaLeApplication.city?.areaName)
            // client is sent as the number 1, the same value platform gets.
            addProperty("client", 1)
            // appVersion is a fixed literal, not read from the installed package, so it changes
            // only when this line is edited.
            addProperty("appVersion", "2.17")
            addProperty("platform", 1)
            addProperty("brand", Build.BRAND)
            addProperty("models", Build.MODEL)
            addProperty("systemVersion", Build.VERSION.RELEASE)
        }
    }
}
