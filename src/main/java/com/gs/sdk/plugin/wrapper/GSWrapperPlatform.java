/*
 * Routes game calls, mostly passed as string maps, to the SDK's singleton plugins: GSUser for
 * account and role work, GSPay and GSSpecialPay for payment, GSAnalytics for events, GSEvaluate
 * for ratings. Unsupported features and bad input are reported through the FENLETIX fail listener.
 * Role calls build a RoleParams from the map plus fixed values, keep it in a shared field and
 * upload it. pay instead reloads the role from GSUser before turning the price into an integer
 * amount. selectAccount maps account JSON into a UTResult by data type and feeds anti-addiction;
 * restartApp relaunches the top activity's package and then ends the process.
 */
package com.gs.sdk.plugin.wrapper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.net.module.fenletix.GSGroupRequest;
import com.gs.sdk.params.PayParams;
import com.gs.sdk.params.RoleParams;
import com.gs.sdk.params.UTResult;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.plugin.GSAntiAddiction;
import com.gs.sdk.plugin.GSEvaluate;
import com.gs.sdk.plugin.GSPay;
import com.gs.sdk.plugin.GSSpecialInterface;
import com.gs.sdk.plugin.GSSpecialPay;
import com.gs.sdk.plugin.GSUser;
import com.gs.sdk.plugin.api.ISpecialInterface;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.ReflectUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.gson.GsonUtils;
import com.fenletix.core.util.pack.PackUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class GSWrapperPlatform {

    /**
     * The last role built or fetched by this wrapper. levelUp, createRole, enterGame and
     * updateRole each replace it with a new object, and pay overwrites it with GSUser's role, so
     * nothing carries over between calls.
     */
    private RoleParams roleParams = new RoleParams();


    /**
     * The map is serialized to JSON and passed on only when it contains "timeOut". Without that
     * key, every other entry is ignored and the no-argument login runs. A null map throws at
     * containsKey.
     */
    public void login(Map<String, String> params){
        if(params.containsKey("timeOut")){
            GSUser.getInstance().login(JSON.toJSONString(params));
        }else{
            GSUser.getInstance().login();
        }

    }

    public void login(){
        GSUser.getInstance().login();
    }

    /**
     * A shape check, not a parse: after trimming, the text must start with "{", end with "}" and
     * hold a colon between them. "{\"a\":1}" matches, while "{}" and "12345" do not. Without
     * DOTALL, "." skips line breaks, so multi-line JSON fails the match.
     */
    private static final Pattern JSON_PATTERN = Pattern.compile("^\\s*\\{.*\\:.*\\}\\s*$");

    public boolean isJsonObject(String content) {
        return content != null && JSON_PATTERN.matcher(content).matches();
    }

    //选择用户登录
    public boolean selectAccount(String userId){
        JSONObject accountData;
        // Text that looks like a JSON object is used directly as account data. Anything else is
        // treated as an id, and GSGroupRequest's lookup result is turned into text with
        // String.valueOf and then parsed.
        if (isJsonObject(userId)) {
            accountData = JSON.parseObject(userId);
        }else {
            accountData = JSON.parseObject(String.valueOf(GSGroupRequest.getInstance().selectAccount(userId)));            
        }
        // Only this failure calls the listener (code 1); the null case after unwrapping just logs
        // and returns false.
        if(accountData == null){
            FENLETIX.getInstance().onFailListenerResult(1,"method_login","登录失败，账号不存在");
            return false;
        }
        // A response envelope holding both "code" and "data" is unwrapped to its "data" object. If
        // "data" is not an object, the result is null and is caught by the next check.
        if(accountData.containsKey("code") && accountData.containsKey("data")){
            accountData = accountData.getJSONObject("data");
        }
        if (accountData == null) {
            // The id is masked before logging, so the raw value never reaches the log.
            String maskedId = LogUtils.mask(userId);
            LogUtils.eF("[wrapper] selectAccount: loginData is null for userId=%s", maskedId);
            return false;
        }
        UTResult utResult = new UTResult();
        // When "userAge" is absent, age defaults to 20. Every account selected here is marked as
        // not new.
        if(accountData.containsKey("userAge")){
            utResult.setUserAge(accountData.getInteger("userAge"));
        }else{
            utResult.setUserAge(20);
        }
        utResult.setNewAccount(false);
        // The data type decides which JSON keys fill the result. For example, type 0 reads userId,
        // userName, userNick and sign, and type 2 reads only sndaId and inputUserId. Any other
        // value leaves just age, the new-account flag and the login data set.
        int dataType = GSGroupRequest.getInstance().getDataType();
        if(dataType == 0){
            utResult.setUserId(accountData.getString("userId"));
            utResult.setUserName(accountData.getString("userName"));
            utResult.setSdkUserName(accountData.getString("userNick"));
            utResult.setSign(accountData.getString("sign"));
            utResult.setSdkUserID(accountData.getString("userName"));
            utResult.setExtension(accountData.getString("extension"));
        }else if(dataType == 1){
            // For type 1, both the user name and the user id come from "topUserName"; platformID
            // and timestamp are read only in this branch.
            utResult.setUserName(accountData.getString("topUserName"));
            utResult.setUserId(accountData.getString("topUserName"));
            utResult.setToken(accountData.getString("token"));
            utResult.setSign(accountData.getString("sign"));
            utResult.setSdkUserID(accountData.getString("sdkUserID"));
            utResult.setSdkUserName(accountData.getString("sdkUserName"));
            utResult.setExtension(accountData.getString("extension"));
            utResult.setPlatformID(accountData.getInteger("platformID"));
            utResult.setTimestamp(accountData.getString("timestamp"));
        }else if(dataType == 2){
            utResult.setUserId(accountData.getString("sndaId"));
            utResult.setSdkUserID(accountData.getString("inputUserId"));
        }else if(dataType == 3){
            utResult.setUserId(accountData.getString("userId"));
            utResult.setSdkUserID(accountData.getString("userName"));
            // For type 3, only "access_token" is taken from the nested "data" object and stored as
            // the JSON extension {"access_token":"…"}. If that key is missing, the extension stays
            // unset.
            JSONObject data = accountData.getJSONObject("data");
            if(data != null && data.containsKey("access_token")){
                Map map = new HashMap();
                map.put("access_token",data.getString("access_token"));
                utResult.setExtension(JSON.toJSONString(map));
            }
        }
        // The login data is the whole account object after any unwrapping, not the caller's
        // original text.
        utResult.setLoginData(accountData.toString());
        // Wraps the account in a success envelope (code 0) together with the current data type and
        // group-account flag. The UTResult is stored on FENLETIX before this envelope goes to the
        // anti-addiction update.
        JSONObject finalData = new JSONObject();
        finalData.put("code",0);
        finalData.put("msg","success");
        finalData.put("data",accountData);
        finalData.put("dataType", GSGroupRequest.getInstance().getDataType());
        finalData.put("groupAccount", GSGroupRequest.getInstance().hasGroupAccount());
        FENLETIX.getInstance().setUtResult(utResult);
        GSAntiAddiction.getInstance().updateGroupAntiAddiction(String.valueOf(finalData));
        return true;
    }

    // selectAccount with Map params, looks up the userid field case-insensitively
    public boolean selectAccount(Map<String, String> params) {
        if (params == null) {
            LogUtils.e("[wrapper] selectAccount: params is null");
            return false;
        }
        // The key match ignores case, so "userId", "UserID" and "userid" all work. If several keys
        // differ only in case, the first one in map iteration order wins.
        String userId = findIgnoreCase(params, "userid");
        if (userId == null) {
            LogUtils.eF("[wrapper] selectAccount: userid not found in params, keys=%s", params.keySet());
            return false;
        }
        return selectAccount(userId);
    }

    public void logout(){
        GSUser.getInstance().logout();
    }

    public void exitApp(){
        // Code 9999 with "功能不被支持" is the shared "feature not supported" reply, used by exit, bind,
        // user center, delete account, citation code and product queries.
        if(GSUser.getInstance().isSupport("exit")){
            GSUser.getInstance().exit();
        }else {
            FENLETIX.getInstance().onFailListenerResult(9999, "method_exit", "功能不被支持");
        }

    }

    public void bindAccount(){
        if(GSUser.getInstance().isSupport("bindUser")){
            GSUser.getInstance().bindUser();
        }else {
            FENLETIX.getInstance().onFailListenerResult(9999, "method_bind", "功能不被支持");
        }

    }

    public void switchAccount(){
        // Unlike the other optional features, a missing switchUser capability does not fail: it
        // falls back to a plain logout.
        if(GSUser.getInstance().isSupport("switchUser")){
            GSUser.getInstance().switchUser();
        }else {
            GSUser.getInstance().logout();
        }

    }

    public void openUserCenter(){
        if(GSUser.getInstance().isSupport("openAccountCenter")){
            GSUser.getInstance().openAccountCenter();
        }else {
            FENLETIX.getInstance().onFailListenerResult(9999, "openUserCenter", "功能不被支持");
        }

    }

    public void openUserCenter(Map<String,String> userCenterData){
        if(GSUser.getInstance().isSupport("openAccountCenter")){
            // A non-null map is forwarded as JSON text; a null map opens the default account
            // center.
            if(userCenterData != null){
                GSUser.getInstance().openAccountCenter(JSON.toJSONString(userCenterData));
            }else {
                GSUser.getInstance().openAccountCenter();
            }
        }else {
            FENLETIX.getInstance().onFailListenerResult(9999, "openUserCenter", "功能不被支持");
        }

    }

    public void openDeleteAccount(){
        if(GSUser.getInstance().isSupport("openDeleteAccount")){
            // The delete-account screen is opened through openAccountCenter, with the literal
            // "openDeleteAccount" as its argument.
            GSUser.getInstance().openAccountCenter("openDeleteAccount");
        }else {
            FENLETIX.getInstance().onFailListenerResult(9999, "openDeleteAccount", "功能不被支持");
        }

    }

    public void genCitationCode(Map<String,String> userCenterData){
        if(GSUser.getInstance().isSupport("genCitationCode")){
            // A missing "password" key reports code 42. A key that is present but mapped to null
            // is still passed through.
            if(userCenterData !=null && userCenterData.containsKey("password")){
                String password = userCenterData.get("password");
                GSUser.getInstance().genCitationCode(password);
            }else {
                FENLETIX.getInstance().onFailListenerResult(42, "method_peramble_code", "引继码密码参数有误");
            }
        }else {
            FENLETIX.getInstance().onFailListenerResult(9999, "method_peramble_code", "功能不被支持");
        }
    }

    /**
     * Upload type 4 marks a level-up. Each of the six map keys is optional. serverId and
     * createTime go through Long.parseLong, so non-numeric text throws NumberFormatException out
     * of this method. The remaining fields are fixed values, and the level-up time is the current
     * clock.
     */
    public void levelUp(Map<String,String> params){
        roleParams = new RoleParams();
        roleParams.setDataType(4);
        if(params.containsKey("serverId"))
            roleParams.setServerID(Long.parseLong(params.get("serverId")));
        if(params.containsKey("serverName"))
            roleParams.setServerName(params.get("serverName"));
        if(params.containsKey("roleId"))
            roleParams.setRoleID(params.get("roleId"));
        if(params.containsKey("roleName"))
            roleParams.setRoleName(params.get("roleName"));
        if(params.containsKey("roleLevel"))
            roleParams.setRoleLevel(params.get("roleLevel"));
        if(params.containsKey("createTime"))
            roleParams.setRoleCreateTime(Long.parseLong(params.get("createTime")));

        roleParams.setMoneyNum(0);
        String partyId = "9999";
        roleParams.setPartyID(partyId);
        String partyMasterId = "9999";
        roleParams.setPartyMasterID(partyMasterId);
        roleParams.setPartyMasterName("SDKMasterName");
        roleParams.setPartyName("SDKPartyName");
        roleParams.setPower("0");
        String profession = "9999";
        roleParams.setProfessionID(profession);
        roleParams.setVip("1");
        roleParams.setRoleLevelUpTime(System.currentTimeMillis());
        roleParams.setRoleGender(0);
        String professionName = "SDKProfessionName";
        roleParams.setProfessionName(professionName);
        GSUser.getInstance().uploadRole(roleParams);
        // Analytics receives the role level exactly as stored, which is set only when the map had
        // "roleLevel".
        GSAnalytics.getInstance().levelUp(((RoleParams) roleParams).getRoleLevel());
    }

    public void createRole(Map<String,String> params){
        roleParams = new RoleParams();
        // Same construction as levelUp but with upload type 2; afterwards a creation event goes to
        // analytics.
        roleParams.setDataType(2);
        if(params.containsKey("serverId"))
            roleParams.setServerID(Long.parseLong(params.get("serverId")));
        if(params.containsKey("serverName"))
            roleParams.setServerName(params.get("serverName"));
        if(params.containsKey("roleId"))
            roleParams.setRoleID(params.get("roleId"));
        if(params.containsKey("roleName"))
            roleParams.setRoleName(params.get("roleName"));
        if(params.containsKey("roleLevel"))
            roleParams.setRoleLevel(params.get("roleLevel"));
        if(params.containsKey("createTime"))
            roleParams.setRoleCreateTime(Long.parseLong(params.get("createTime")));

        roleParams.setMoneyNum(0);
        String partyId = "9999";
        roleParams.setPartyID(partyId);
        String partyMasterId = "9999";
        roleParams.setPartyMasterID(partyMasterId);
        roleParams.setPartyMasterName("SDKMasterName");
        roleParams.setPartyName("SDKPartyName");
        roleParams.setPower("0");
        String profession = "9999";
        roleParams.setProfessionID(profession);
        roleParams.setVip("1");
        roleParams.setRoleLevelUpTime(System.currentTimeMillis());
        roleParams.setRoleGender(0);
        String professionName = "SDKProfessionName";
        roleParams.setProfessionName(professionName);
        GSUser.getInstance().uploadRole(roleParams);
        GSAnalytics.getInstance().create();
    }


    public void enterGame(Map<String,String> params){
        roleParams = new RoleParams();
        // Upload type 3, followed by an "enterGame" analytics event with an empty attribute map.
        roleParams.setDataType(3);
        if(params.containsKey("serverId"))
            roleParams.setServerID(Long.parseLong(params.get("serverId")));
        if(params.containsKey("serverName"))
            roleParams.setServerName(params.get("serverName"));
        if(params.containsKey("roleId"))
            roleParams.setRoleID(params.get("roleId"));
        if(params.containsKey("roleName"))
            roleParams.setRoleName(params.get("roleName"));
        if(params.containsKey("roleLevel"))
            roleParams.setRoleLevel(params.get("roleLevel"));
        if(params.containsKey("createTime"))
            roleParams.setRoleCreateTime(Long.parseLong(params.get("createTime")));

        roleParams.setMoneyNum(0);
        String partyId = "9999";
        roleParams.setPartyID(partyId);
        String partyMasterId = "9999";
        roleParams.setPartyMasterID(partyMasterId);
        roleParams.setPartyMasterName("SDKMasterName");
        roleParams.setPartyName("SDKPartyName");
        roleParams.setPower("0");
        String profession = "9999";
        roleParams.setProfessionID(profession);
        roleParams.setVip("1");
        roleParams.setRoleLevelUpTime(System.currentTimeMillis());
        roleParams.setRoleGender(0);
        String professionName = "SDKProfessionName";
        roleParams.setProfessionName(professionName);

        GSUser.getInstance().uploadRole(roleParams);
        GSAnalytics.getInstance().event("enterGame",new HashMap<String, String>());
    }


    public void pay(Map<String,String> params){

        // The SDK config flag defaults to true. When it is false, the game builds its own orders
        // and this method returns before doing anything.
        boolean isNeed = PackUtils.getInstance().getSDKParams().getBoolean("gs_is_need_create_order_in_common",
                true);// 是否自行构建订单，true-不自行构建，交由SDK构建；false-自行构建订单
        if (!isNeed) {
            LogUtils.d("[wrapper] no need FENLETIX create order");
            return;
        }
        // While a payment is in progress, a second request is dropped, so repeated taps do not
        // start parallel orders.
        if (GSPay.getInstance().isPaying()) {
            LogUtils.d("[wrapper] duplicate pay event, ignored");
            return;
        }
        // The show_dialog notice (code 20000, carrying the caller's map) and the waiting state
        // start before any role or price validation.
        FENLETIX.getInstance().onSuccessListenerResult(20000,"show_dialog",params);
        GSPay.getInstance().startWaitting();
        // 从SDK获取角色信息
        roleParams = GSUser.getInstance().getRoleParams();
        // A role id and a server name are required. If either is missing, the payment fails with
        // code 3.
        if(roleParams == null || TextUtils.isEmpty(roleParams.getRoleID()) || TextUtils.isEmpty(roleParams.getServerName())){
            FENLETIX.getInstance().onFailListenerResult(3,"method_pay","角色信息参数不完整");
            return;
        }
        LogUtils.dF("[wrapper] role params: %s", LogUtils.secureJson(roleParams));
        PayParams payParams = new PayParams();
        if(params.containsKey("price")){
            String price = params.get("price");
            LogUtils.dF("[wrapper] current pay price: %s", price);
            if (price != null && !price.isEmpty()) {
                try {
                    // The price is stored as an integer. With currencyUnit "0" it is read as a
                    // float, multiplied by 100 and rounded: "6.99" gives 698.99994…, which rounds
                    // to 699. With "1", any other unit or no unit, the text must already be an
                    // integer: "699" stays 699, while "6.99" throws and reports code 3 with the
                    // price text. If the price is absent or empty, no price is set.
                    if(params.containsKey("currencyUnit")){
                        payParams.setCurrencyUnit(params.get("currencyUnit"));
                        if (Objects.equals(params.get("currencyUnit"), "0")) { //元
                            payParams.setPrice((int) Math.round(Float.parseFloat(price) * 100));  //取整
                        }else if(Objects.equals(params.get("currencyUnit"), "1")){ //分
                            payParams.setPrice(Integer.parseInt(price));
                        }else {
                            payParams.setPrice(Integer.parseInt(price));
                        }

                    }else {
                        payParams.setPrice(Integer.parseInt(price));
                    }
                } catch (Throwable e) {
                    FENLETIX.getInstance().onFailListenerResult(3,"method_pay","价格参数格式不正确: " + price);
                    return;
                }
            }

        }
        if(params.containsKey("productId")){
            payParams.setProductId(params.get("productId"));
        }
        if(params.containsKey("productName")){
            payParams.setProductName(params.get("productName"));
        }
        if(params.containsKey("productDesc")){
            payParams.setProductDesc(params.get("productDesc"));
        }
        if(params.containsKey("extension")){
            payParams.setExtension(params.get("extension"));
        }
        if(params.containsKey("currencyCode")){
            payParams.setCurrencyCode(params.get("currencyCode"));
        }else {
            // Without "currencyCode", the currency defaults to CNY.
            payParams.setCurrencyCode("CNY");//默认：人民币
        }
        if(params.containsKey("notifyUrl")){
            payParams.setPayNotifyUrl(params.get("notifyUrl"));
        }
        // The ratio is set to 100 for every order, whatever the currency unit.
        payParams.setRatio(100); // 固定写成100
        if (roleParams != null) {
            payParams.setServerName(roleParams.getServerName());
            payParams.setServerId(String.valueOf(roleParams.getServerID()));

            payParams.setRoleName(roleParams.getRoleName());
            payParams.setRoleId(roleParams.getRoleID());
            // A non-numeric or null role level such as "Lv5" becomes level 1 rather than failing
            // the payment.
            try{
                payParams.setRoleLevel(Integer.parseInt(roleParams.getRoleLevel()));
            }catch (Exception e){
                payParams.setRoleLevel(1);
            }
        }
        LogUtils.dF("[wrapper] pay params: %s", LogUtils.secureJson(payParams));
        GSPay.getInstance().pay(payParams);
    }


    public void updateRole(Map<String,String> params){
        roleParams = new RoleParams();
        // Same fields as enterGame, including upload type 3, but no analytics event is sent.
        roleParams.setDataType(3);
        if(params.containsKey("serverId"))
            roleParams.setServerID(Long.parseLong(params.get("serverId")));
        if(params.containsKey("serverName"))
            roleParams.setServerName(params.get("serverName"));
        if(params.containsKey("roleId"))
            roleParams.setRoleID(params.get("roleId"));
        if(params.containsKey("roleName"))
            roleParams.setRoleName(params.get("roleName"));
        if(params.containsKey("roleLevel"))
            roleParams.setRoleLevel(params.get("roleLevel"));
        if(params.containsKey("createTime"))
            roleParams.setRoleCreateTime(Long.parseLong(params.get("createTime")));

        roleParams.setMoneyNum(0);
        String partyId = "9999";
        roleParams.setPartyID(partyId);
        String partyMasterId = "9999";
        roleParams.setPartyMasterID(partyMasterId);
        roleParams.setPartyMasterName("SDKMasterName");
        roleParams.setPartyName("SDKPartyName");
        roleParams.setPower("0");
        String profession = "9999";
        roleParams.setProfessionID(profession);
        roleParams.setVip("1");
        roleParams.setRoleLevelUpTime(System.currentTimeMillis());
        roleParams.setRoleGender(0);
        String professionName = "SDKProfessionName";
        roleParams.setProfessionName(professionName);
        GSUser.getInstance().uploadRole(roleParams);
    }


    /**
     * 查询商品详情
     */
    public void queryProductDetails(Map<String,String> params){
        if (GSPay.getInstance().isSupport("querySkuDetails")) {
            // "products" must hold a JSON array of product ids, such as ["a","b"]. The loop only
            // builds a log message with each id bracketed on its own line before the list is
            // queried.
            List<String> products = GsonUtils.fromJson(params.get("products"), List.class);
            StringBuilder logStr = new StringBuilder("查询商品列表：");
            logStr.append("\n");
            for (String product : products) {
                logStr.append("【");
                logStr.append(product);
                logStr.append("】");
                logStr.append("\n");
            }
            LogUtils.d(logStr.toString());
            GSSpecialPay.getInstance().querySkuDetails(products);
        } else {
            FENLETIX.getInstance().onFailListenerResult(9999,"method_pay","功能不被支持");
        }
    }


    //查询账号信息，自定义方法
    public void getAccountInfo(Map<String,String> params){

        try {
            // The special-interface class is loaded by name and instantiated through reflection,
            // cast to ISpecialInterface and registered with GSSpecialInterface. The
            // "platform:accountInfo" call then runs with the app context and developer params. Any
            // exception along the way, such as a missing class or a failed cast, is only logged.
            ReflectUtils reflectUtils = ReflectUtils.reflect("com.fenletix.pbsdk.GSPbSpecial").newInstance();
            LogUtils.dF("[wrapper] GSWrapperPlatform reflectUtils: %s", reflectUtils);
            if(reflectUtils != null){
                ISpecialInterface iSpecialInterface = (ISpecialInterface)reflectUtils.get();
                GSSpecialInterface.getInstance().setSpecialInterface(iSpecialInterface);
                GSSpecialInterface.getInstance().callSpecailFunc(FENLETIX.getInstance().getContext(),"platform:accountInfo",FENLETIX.getInstance().getDevelopParams());
            }

        } catch (Exception e) {
            LogUtils.eF("[wrapper] get account info failed: %s", e.getMessage());
        }

    }


    public boolean hasEvaluateEnable(){
        return GSEvaluate.getInstance().isSupport();
    }

    public void showEvaluate(){
        GSEvaluate.getInstance().showEvaluate();
    }

    public void getAccountInfo(){
        // Delegates with an empty map.
        getAccountInfo(new HashMap<String, String>());
    }

    /**
     * 应用内重啟
     */
    public void restartApp(){
        // The toast shows at once, and the relaunch runs 500 ms later. new Handler() binds to the
        // calling thread's looper, so this must be called on a thread that has one, such as the
        // main thread.
        Toast.makeText(FENLETIX.getInstance().getContext(),"重启中...",Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The launch intent is built for the top activity's own package, and CLEAR_TOP
                // clears activities above it. The intent is started before System.exit(0) ends the
                // current process, so the app comes back up fresh.
                Intent intent = GSActivityUtils.getTopActivity().getPackageManager()
                        .getLaunchIntentForPackage(GSActivityUtils.getTopActivity().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GSActivityUtils.getTopActivity().startActivity(intent);
                System.exit(0);
            }
        }, 500);
    }

    // case-insensitive lookup helper
    private static String findIgnoreCase(Map<String, String> m, String key) {
        // A null map or key gives null, the same result as a missing key. The lookup scans every
        // entry linearly instead of hashing.
        if (m == null || key == null) return null;
        for (java.util.Map.Entry<String, String> e : m.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
        }
        return null;
    }
}
