/*
 * Decodes server JSON replies into one mutable result object. Each parse method reads one reply
 * shape and writes into the shared public fields, and the caller then reads the fields it needs.
 * The methods share a pattern but not their keys: code comes from "z" in most and from "code" in
 * the notice, GFWX and discount replies, and "b" and "c" map to msg, data, url or orderid
 * differently per method. A JSONException stops the method and is only printed, so fields assigned
 * before the failing key keep their new values and the rest keep whatever they held. Nothing
 * resets fields between calls, and this class only appends to its two lists.
 */
package com.fendevio.sdk.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.fendevio.sdk.model.Msg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultCode implements JsonParseInterface {
    /**
     * Only parseLoginJson sets this, and only when the reply has a non-null "sdk_url"; otherwise
     * it keeps its earlier value, which is null on a new object.
     */
    public LoginUrl sdk_url;//获取到的自定义地址
    public int code;
    public String username;
    public String password;
    public String msg;
    public String sign;
    public long logintime;
    public String paysucpic;
    public String paysucpicurl;
    public String severid;
    /**
     * Created up front so parseTrumpetJson can call its setters without a null check; each trumpet
     * parse overwrites code and msg on this same instance.
     */
    public TrumpetResult datas =new TrumpetResult();//喇叭的消息
    /**
     * parseTrumpetJson appends one entry per array item without clearing first, so parsing two
     * replies into one object keeps the entries from both.
     */
    public List<TrumpetResult.DataBean> mdatas = new ArrayList<>();
    /**
     * parseDeductionJson appends to this list in the same way, one DeductionInfo per item, and
     * never clears it.
     */
    public List<DeductionInfo> Dedumdatas = new ArrayList<>();
    public Msg loginMsg;
    public String data;
    /**
     * Distinct from msg only by case. parseSFTWXJson fills it from "MsgSender", and
     * parseWXH5payJson stores the reply's "code" value here as text.
     */
    public String Msg;
    public String notiurl;
    public String md5;
    public String orderid;
    /**
     * Set only by parseDiscountJson; it is 0 on a new object and becomes 1 when the reply's "data"
     * is null or missing.
     */
    public double discount;//折扣
    public String rz;


    @Override
    public String getShotName() {
        return null;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // gives 0 here instead of an exception.
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            username = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            password = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            sign = jsonObject.isNull("d") ? "" : jsonObject.getString("d");
            // Three cases: absent or null gives 0, an empty string gives 0, and anything else goes
            // through getLong, which accepts a number or a numeric string such as "42" giving 42.
            // A non-numeric string throws, so msg below is not read.
            logintime = jsonObject.isNull("e") ? 0 : "".equals(jsonObject.getString("e")) ? 0 : jsonObject.getLong("e");
            msg = jsonObject.isNull("f") ? "" : jsonObject.getString("f");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same keys as parseJson except "f"; here msg is taken from "d".
     */
    public void regJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            username = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            password = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            msg = jsonObject.isNull("d") ? "" : jsonObject.getString("d");
            sign = jsonObject.isNull("d") ? "" : jsonObject.getString("d");
            logintime = jsonObject.isNull("e") ? 0 : "".equals(jsonObject.getString("e")) ? 0
                    : jsonObject.getLong("e");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortest login-style variant: only code, username and msg, with msg from "c", so password,
     * sign and logintime keep their earlier values.
     */
    public void oneregJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            username = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            msg = jsonObject.isNull("c") ? "" : jsonObject.getString("c");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * msg comes from "c", and "b" is read as a nested object; getJSONObject throws if "b" holds a
     * non-object, which skips the two picture fields.
     */
    public void parsePayResultJson(JSONObject jsonObject) {

        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            msg = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            JSONObject picture = jsonObject.isNull("b") ? null : jsonObject.getJSONObject("b");
            // When "b" is missing or null, paysucpic and paysucpicurl are left as they were (null
            // on a new object) rather than being set to "".
            if (picture != null) {
                paysucpic =picture.isNull("paysucpic") ? "" : picture.getString("paysucpic");
                paysucpicurl = picture.isNull("paysucpicurl") ? "" : picture.getString("paysucpicurl");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Widest reply: besides the parseJson keys, it reads orderid from "h", rz from "rz" and
     * severid from "sid", and takes msg from "x" rather than "f".
     */
    public void parseLoginJson(JSONObject jsonObject) {//登录
        try {

            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            username = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            password = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            sign = jsonObject.isNull("d") ? "" : jsonObject.getString("d");
            orderid = jsonObject.isNull("h") ? "" : jsonObject.getString("h");
            rz = jsonObject.isNull("rz") ? "" : jsonObject.getString("rz");
            severid = jsonObject.isNull("sid") ? "" : jsonObject.getString("sid");
            logintime = jsonObject.isNull("e") ? 0 : "".equals(jsonObject.getString("e")) ? 0 :
                    jsonObject.getLong("e");
            msg = jsonObject.isNull("x") ? "" : jsonObject.getString("x");


            // getString returns the JSON text whether the value is a nested object or a string,
            // and Gson maps that text onto LoginUrl. Malformed text makes Gson throw its own
            // unchecked exception, which the JSONException catch below does not cover.
            if (!jsonObject.isNull("sdk_url")) {
                Gson gson = new Gson();
                sdk_url = gson.fromJson(jsonObject.getString("sdk_url"), LoginUrl.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only code and msg are read, with msg from "b".
     */
    public void loginoutJson(JSONObject jsonObject) {
        try {

            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like regJson without sign and logintime: username from "b", password from "c" and msg from
     * "d".
     */
    public void parseVisitorBindingJson(JSONObject jsonObject) {//游客绑定
        try {

            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            username = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            password = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            msg = jsonObject.isNull("d") ? "" : jsonObject.getString("d");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the long key names "code", "data" and "msg", and rebuilds loginMsg from the data text
     * on every call.
     */
    public void parseNoticeBoardJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("code") ? 0 : jsonObject.getInt("code");
            data = jsonObject.isNull("data") ? "" : jsonObject.getString("data");
            msg = jsonObject.isNull("msg") ? "" : jsonObject.getString("msg");
            // When "data" is missing, data is "" and the Gson result for that input replaces any
            // earlier loginMsg. Text that is not valid JSON makes Gson throw an unchecked
            // exception that escapes this method.
            loginMsg = new Gson().fromJson(data, Msg.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Strict variant: getString and getJSONArray throw on any missing key, so a reply without
     * "code" changes nothing. An item missing any of its five keys ends the loop, and items added
     * before it stay in mdatas.
     */
    public void parseTrumpetJson(JSONObject jsonObject) {
        try {

            datas.setCode(jsonObject.getString("code"));
            datas.setMsg(jsonObject.getString("msg"));
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                TrumpetResult.DataBean dataBean = new TrumpetResult.DataBean();
                dataBean.setUsername(item.getString("username"));
                dataBean.setNickname(item.getString("nickname"));
                dataBean.setSign(item.getString("sign"));
                dataBean.setLogin_time(item.getString("login_time"));
                dataBean.setStatus(item.getString("status"));
                mdatas.add( dataBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parsegCouponsNumJson(JSONObject jsonObject) {
        try {

            JSONObject counts = jsonObject.getJSONObject("data");
            String all_count = counts.getString("all_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * msg comes from "b" and data from "c"; parseWPJson reads the same keys in the same way.
     */
    public void parseAlipayJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            data = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The only method that assigns url; orderid comes from "d".
     */
    public void parseCFTJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            url = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            msg = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            orderid = jsonObject.isNull("d") ? "" : jsonObject.getString("d");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Here "b" goes to orderid and "c" to msg, whereas parseAlipayJson reads msg from "b".
     */
    public void parseTTBJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            orderid= jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            msg = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Declared among the methods; only parseCFTJson assigns it.
     */
    public String url;

    /**
     * data comes from "b" and msg from "c", the reverse of parseGFJson and parseWXJson.
     */
    public void parseBalanceJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            data= jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            msg = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    /**
     * Same mapping as parseWXJson: data from "c" and msg from "b".
     */
    public void parseGFJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            data = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Long-key form with the same keys as parseNoticeBoardJson, but it does not build loginMsg.
     */
    public void parseGFWXJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("code") ? 0 : jsonObject.getInt("code");
            data = jsonObject.isNull("data") ? "" : jsonObject.getString("data");
            msg = jsonObject.isNull("msg") ? "" : jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "c" twice: first as JSON text into data, then as an object whose MsgSender,
     * SHENGURLWX_NOTIFY_URL and SHENGURL_MD5_KEY keys fill Msg, notiurl and md5. Each of those
     * getString calls also throws on a missing key.
     */
    public void parseSFTWXJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            data = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            // Unlike the line above, this throws when "c" is missing, null or not an object, and msg
            // is then left unchanged.
            JSONObject payData = jsonObject.getJSONObject("c");
            Msg = payData.getString("MsgSender");
            notiurl = payData.getString("SHENGURLWX_NOTIFY_URL");
            md5 = payData.getString("SHENGURL_MD5_KEY");
            msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves code untouched, so it keeps its earlier value (0 on a new object); the reply's "code"
     * value is stored as text in Msg.
     */
    public void parseWXH5payJson(JSONObject jsonObject) {
        try {
            Msg = jsonObject.isNull("code") ? "" : jsonObject.getString("code");

            data = jsonObject.isNull("data")?"":jsonObject.getString("data");
            msg = jsonObject.isNull("msg")?"":jsonObject.getString("msg");



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseWXJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            data = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseWPJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            data = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code and msg (from "b") are read; orderid keeps its earlier value.
     */
    public void parseOrderidJson(JSONObject jsonObject) {
        try {
            code = jsonObject.isNull("z") ? 0 : jsonObject.getInt("z");
            msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one DeductionInfo per array item from fifteen string keys. getString throws on any
     * missing key, which ends the loop with earlier items already in Dedumdatas. code and msg are
     * not read.
     */
    public void parseDeductionJson(JSONObject jsonObject) {
        try {

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                DeductionInfo deductionInfo = new DeductionInfo();
                deductionInfo.setAgent(item.getString("agent"));
                deductionInfo.setCoupon_money(item.getString("coupon_money"));
                deductionInfo.setCoupon_name(item.getString("coupon_name"));
                deductionInfo.setEnd_time(item.getString("end_time"));
                deductionInfo.setGamename(item.getString("gamename"));
                deductionInfo.setGid(item.getString("gid"));
                deductionInfo.setId(item.getString("id"));
                deductionInfo.setPay_money(item.getString("pay_money"));
                deductionInfo.setStart_time(item.getString("start_time"));
                deductionInfo.setStatus(item.getString("status"));
                deductionInfo.setAv_time(item.getString("av_time"));
                deductionInfo.setAv(item.getString("av"));
                deductionInfo.setType(item.getString("type"));
                deductionInfo.setAmount(item.getString("amount"));
                deductionInfo.setRest_time(item.getString("rest_time"));
                Dedumdatas.add(deductionInfo);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseDiscountJson(JSONObject jsonObject) {//获取折扣
        try {
            code = jsonObject.isNull("code") ? 0 : jsonObject.getInt("code");
            // A null or missing "data" means 1, not 0. getDouble accepts a number or a numeric
            // string, so 0.8 or "0.8" both give 0.8, and anything else throws, leaving msg as it
            // was.
            discount = jsonObject.isNull("data") ? 1d : jsonObject.getDouble("data");
            msg = jsonObject.isNull("msg") ? "" : jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject buildJson(Context context) {
        return null;
    }
}
