package com.gs.sdk.net.module.data;

import java.util.Map;

/**
 * Reply of the legacy login verification, read with fastjson:
 * {"code": 0, "data": {"dataType": 0, "userType": 1, "channelId": 1, "gsData": {...}, ...}}.
 * Which of the account maps is filled depends on dataType.
 */
public class LoginResult extends BaseResult {

    private LoginData data;

    public LoginResult() {
    }

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }

    /**
     * The "data" object of the reply. The account maps hold their values as strings.
     */
    public static class LoginData {

        /**
         * 0 gsData, 1 topData, 2 anyData (with andExt), 3 openData.
         */
        private int dataType;
        /**
         * 1 marks a newly created account.
         */
        private int userType;
        private int channelId;
        /**
         * userId, userName, userNick, sign, extension.
         */
        private Map<String, String> gsData;
        /**
         * topUserName, token, sign, sdkUserID, sdkUserName, extension, platformID, timestamp.
         */
        private Map<String, String> topData;
        /**
         * sndaId, aId.
         */
        private Map<String, String> anyData;
        /**
         * data: a JSON string holding inputUserId.
         */
        private Map<String, String> openData;
        /**
         * Extra account data for dataType 2, passed on as JSON.
         */
        private Object andExt;

        public LoginData() {
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public Map<String, String> getGsData() {
            return gsData;
        }

        public void setGsData(Map<String, String> gsData) {
            this.gsData = gsData;
        }

        public Map<String, String> getTopData() {
            return topData;
        }

        public void setTopData(Map<String, String> topData) {
            this.topData = topData;
        }

        public Map<String, String> getAnyData() {
            return anyData;
        }

        public void setAnyData(Map<String, String> anyData) {
            this.anyData = anyData;
        }

        public Map<String, String> getOpenData() {
            return openData;
        }

        public void setOpenData(Map<String, String> openData) {
            this.openData = openData;
        }

        public Object getAndExt() {
            return andExt;
        }

        public void setAndExt(Object andExt) {
            this.andExt = andExt;
        }
    }
}
