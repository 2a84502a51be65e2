/*
 * Plain holder that fastjson fills by matching each public field name to a JSON key; nested
 * objects map to the static nested classes, an absent int key leaves 0 and an absent object or
 * array leaves null.
 */
package com.fenletix.supremesdk.model;

import java.util.List;

/**
 * The v1 login-switch config, parsed by fastjson:
 * {"data":{"free":{"login":0},"realname":1,"sms":{"sort":1,"login":0},
 * "pwd":{"sort":0,"login":0,"reg":0},"loginconfig":[{"id":312,"sort":2,"login":0}]}}.
 */
public class SdkLoginConfigModel {

    public DataDTO data;

    public static class DataDTO {
        public FreeDTO free;
        public int realname;
        public SmsDTO sms;
        public PwdDTO pwd;
        /**
         * One element per array entry; null when the key is missing, so readers check before
         * iterating.
         */
        public List<LoginconfigDTO> loginconfig;

        public static class FreeDTO {
            public int login;
        }

        public static class SmsDTO {
            public int sort;
            public int login;
        }

        public static class PwdDTO {
            public int sort;
            public int login;
            public int reg;
        }

        public static class LoginconfigDTO {
            public int id;
            public int sort;
            public int login;
        }
    }
}
