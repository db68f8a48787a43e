/*
 * Builds NcHttpRequest objects for goods, subscription, purchase quota, warehouse and limit
 * endpoints. Each request method makes a SESSION NcAccessToken from its zone id and passes the
 * caller's listener straight into the request. Most methods that take a data map convert it with
 * Utils.mapToJson. When that throws JSONException, the error is logged under TAG and an empty
 * object is used instead, so every extra entry is dropped but the request is still built. Apart
 * from getGameGoodsParams, fixed fields are put after the extra data, so a caller's entry with the
 * same key is replaced.
 */
package com.sybenex.android.mop.apigate.requests

import android.text.TextUtils
import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.extensions.loge
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object ShopRequest {

    /**
     * Log tag for the JSONException fallbacks below. It resolves to "ShopRequest", the simple name
     * of this object's class.
     */
    private val TAG = ShopRequest::class.java.simpleName

    /**
     * Keys are joined with commas, so ["a", "b"] is sent as "a,b". When goodsKeys is null or
     * empty, pg_goods_keys is not sent; pg_id always is. Other data entries are put last and can
     * replace pg_goods_keys.
     */
    private fun getGameGoodsParams(pgId: Int, goodsKeys: List<String>?, data: MutableMap<String, Any>?): NcJSONObject {
        val params = NcJSONObject()
        if(!goodsKeys.isNullOrEmpty()) {
            params.put("pg_goods_keys", goodsKeys.joinToString(","))
        }
        params.put("pg_id", pgId)
        // "pg_id" from the extra data never overrides the one set above
        data?.filterKeys { it != "pg_id" }?.forEach { (k, v) ->
            params.put(k, v)
        }
        return params
    }

    /**
     * pg_id is the only parameter. It is appended to the URL through Utils.addParameterToUrl, and
     * the body argument is null.
     */
    @Suppress("FunctionName")
    internal fun getSubscriptions(
            pgId: Int,
            serviceZoneId: String?,
            listener: BaseHttpRequest.Listener): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)
        val params = NcJSONObject()
        params.put("pg_id", pgId)
        return NcHttpRequest(
                0,
                Utils.addParameterToUrl("/mpay/v1.0/subscription/policies", params),
                null,
                userToken,
                listener)
    }

    /**
     * Sends no query and no body. The request carries only the fixed path and the session token.
     */
    @Suppress("FunctionName")
    internal fun getMySubscriptions(
            serviceZoneId: String?,
            listener: BaseHttpRequest.Listener): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)
        return NcHttpRequest(
                0,
                "/mpay/v1.0/subscription/me/subscriptions",
                null,
                userToken,
                listener)
    }

    /**
     * goods_ids goes as a JSON array and currency_group_id as given. Both are put after the data
     * entries, so they replace same-named keys from data. getPaymentGoodsQuota uses the same path.
     */
    @Suppress("FunctionName")
    internal fun getGameGoodsQuota(
            goodsIds: List<String>?,
            currencyGroupId: String?,
            data: Map<String, Any>?,
            serviceZoneId: String?,
            listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)
        val params = try {
            NcJSONObject(Utils.mapToJson(data))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
            NcJSONObject()
        }

        params.put("goods_ids", JSONArray(goodsIds))
        params.put("currency_group_id", currencyGroupId)

        return NcHttpRequest(
                1,
                "/mobile_limit/v1.0/me/purchase_quota",
                params,
                userToken,
                listener)
    }

    /**
     * Unlike getGameGoodsQuota, pg_id is not a parameter but is read from NcEnvironment on each
     * call. The keys go as a JSON array under pg_goods_keys, not as the comma-joined string that
     * getGameGoodsParams builds.
     */
    @Suppress("FunctionName")
    internal fun getPaymentGoodsQuota(
            paymentGoodsKeys: List<String>?,
            data: Map<String, Any>?,
            serviceZoneId: String?,
            listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)
        val params = try {
            NcJSONObject(Utils.mapToJson(data))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
            NcJSONObject()
        }

        params.put("pg_id", NcEnvironment.get().getPgId())
        params.put("pg_goods_keys", JSONArray(paymentGoodsKeys))

        return NcHttpRequest(
                1,
                "/mobile_limit/v1.0/me/purchase_quota",
                params,
                userToken,
                listener)
    }

    /**
     * data is copied with toMutableMap before it reaches getGameGoodsParams, so the caller's map
     * is never modified. The built params are encoded into the URL query.
     */
    @Suppress("FunctionName")
    internal fun getMyGameGoodsPolicy(
            pgId: Int,
            serviceZoneId: String?,
            goodsKeys: List<String>?,
            data: Map<String, Any>?,
            listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)
        return NcHttpRequest(
                0,
                Utils.addParameterToUrl(
                        "/goods/v2.0/me/goods/policy",
                        getGameGoodsParams(pgId, goodsKeys, data?.toMutableMap())),
                null,
                userToken,
                listener)
    }

    /**
     * Builds the same query as getMyGameGoodsPolicy against /goods/v2.0/goods. The token here is
     * made from secureCardingTokenKey rather than a service zone id.
     */
    @Suppress("FunctionName")
    internal fun getGameGoodsList(
            pgId: Int,
            secureCardingTokenKey: String?,
            goodsKeys: List<String>?,
            data: Map<String, Any>?,
            listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, secureCardingTokenKey)
        return NcHttpRequest(
                0,
                Utils.addParameterToUrl(
                        "/goods/v2.0/goods",
                        getGameGoodsParams(pgId, goodsKeys, data?.toMutableMap())),
                null,
                userToken,
                listener)
    }

    /**
     * Both null data and a JSONException while wrapping it give an empty object. page_index and
     * page_size are put afterwards, so they override the same keys in data.
     */
    internal fun getMyWareHouseItems(data: JSONObject?, pageIndex: Int, pageSize: Int, serviceZoneId: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)
        val params = data?.let {
            try {
                NcJSONObject(it)
            } catch (e: JSONException) {
                loge(TAG, "JSONException", e)
                NcJSONObject()
            }
        } ?: NcJSONObject()
        params.put("page_index", pageIndex)
        params.put("page_size", pageSize)
        return NcHttpRequest(
                1,
                "/mobile_warehouse/v1.0/my/items",
                params,
                userToken,
                listener)
    }


    internal fun getMarketGoods(
            storeId: Int,
            serviceZoneId: String?,
            goodsKeys: List<String>?,
            data: Map<String, Any>?,
            listener: BaseHttpRequest.Listener): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)

        val params = try {
            NcJSONObject(Utils.mapToJson(data))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
            NcJSONObject()
        }

        // goodsKeys must not be null, since the !! throws NullPointerException. Unlike
        // getGameGoodsParams, an empty list is still sent, as an empty pg_goods_keys string; ["a",
        // "b"] becomes "a,b".
        params.put("pg_goods_keys", TextUtils.join(",", goodsKeys!!))

        // storeId is formatted into the path, so storeId 12 gives
        // "/mobile_goods/v1.0/stores/12/goods".
        return NcHttpRequest(0, Utils.addParameterToUrl(
                String.format("/mobile_goods/v1.0/stores/%s/goods", storeId),
                params),
                null,
                userToken,
                listener)
    }

    @Suppress("SpellCheckingInspection")
    internal fun getGoodsListForDisplay(chartId: String?,
                                        currencyGroupId: String?,
                                        data: Map<String, Any>?,
                                        serviceZoneId: String?,
                                        listener: BaseHttpRequest.Listener): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)

        val params = try {
            NcJSONObject(Utils.mapToJson(data))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
            NcJSONObject()
        }
        // chartId is sent under the display_key name. The same params object is then passed both
        // to the URL query and as the body argument.
        params.put("display_key", chartId)
        params.put("currency_group_id", currencyGroupId)

        return NcHttpRequest(
                0,
                Utils.addParameterToUrl(
                        "/mobile_goods/v1.0/display_policies/goods",
                        params),
                params,
                userToken,
                listener)
    }

    /**
     * Passes an empty NcJSONObject as the body argument, not null, and takes no extra data.
     */
    internal fun getLimits(serviceZoneId: String?,
                           listener: BaseHttpRequest.Listener): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)
        return NcHttpRequest(
                0,
                "/mobile_limit/v1.0/limits",
                NcJSONObject(),
                userToken,
                listener)
    }

    /**
     * game_account_id is put after the data entries and replaces any such key. Params go in the
     * body argument and are not added to the URL.
     */
    internal fun getMyLimit(gameAccountId: String?,
                            data: Map<String, Any>?,
                            serviceZoneId: String?,
                            listener: BaseHttpRequest.Listener): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)

        val params = try {
            NcJSONObject(Utils.mapToJson(data))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
            NcJSONObject()
        }

        params.put("game_account_id", gameAccountId)

        return NcHttpRequest(
                0,
                "/mobile_limit/v1.0/me/limits",
                params,
                userToken,
                listener)
    }

    /**
     * Uses the same path as getMyLimit but passes 1 and adds limit_id. Both ids are put after the
     * data entries and replace same-named keys.
     */
    internal fun registerMyLimit(gameAccountId: String?,
                                 limitId: String?,
                                 data: Map<String, Any>?,
                                 serviceZoneId: String?,
                                 listener: BaseHttpRequest.Listener): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)

        val params = try {
            NcJSONObject(Utils.mapToJson(data))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
            NcJSONObject()
        }

        params.put("limit_id", limitId)
        params.put("game_account_id", gameAccountId)

        return NcHttpRequest(
                1,
                "/mobile_limit/v1.0/me/limits",
                params,
                userToken,
                listener)
    }

    @Suppress("FunctionName")
    internal fun getRebillingCount(
            serviceZoneId: String?,
            listener: BaseHttpRequest.Listener): NcHttpRequest {
        val userToken = NcAccessToken(NcAccessToken.Type.SESSION, serviceZoneId)
        return NcHttpRequest(
                0,
                "/mpay/v1.0/payments/rebilling/count",
                null,
                userToken,
                listener)
    }

}
