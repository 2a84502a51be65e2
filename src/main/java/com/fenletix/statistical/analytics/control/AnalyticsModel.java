/*
 * A serializable configuration model with a fetch strategy string, a debug flag, a list of
 * per-media entries and a list of strategy entries. Each media entry has a type, a list of convert
 * ids and a MediaEventBean that groups per-event lists under field names equal to the event codes
 * in Constants. Every event element carries its own convert_id, and order events add payment
 * details. Each class is a plain holder of getters and setters, with no validation, defaults
 * derivation or copying.
 */
package com.fenletix.statistical.analytics.control;

import java.io.Serializable;
import java.util.List;

public class AnalyticsModel implements Serializable {

    /**
     * Stored as free text; nothing here parses or checks it, and it stays null until set.
     */
    private String fetch_strategy;
    /**
     * Defaults to false when never set.
     */
    private boolean debug;

    /**
     * Both lists are null until set, and the setters keep the caller's list itself, so later
     * changes to that list show through the getters.
     */
    private List<MediaDataBean> media_data;
    private List<StrategyDataBean> strategy_data;

    public String getFetch_strategy() {
        return fetch_strategy;
    }

    public void setFetch_strategy(String fetch_strategy) {
        this.fetch_strategy = fetch_strategy;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public List<MediaDataBean> getMedia_data() {
        return media_data;
    }

    public void setMedia_data(List<MediaDataBean> media_data) {
        this.media_data = media_data;
    }

    public List<StrategyDataBean> getStrategy_data() {
        return strategy_data;
    }

    public void setStrategy_data(List<StrategyDataBean> strategy_data) {
        this.strategy_data = strategy_data;
    }

    /**
     * Describes one media channel: media_type names it, convert_ids lists ids for it, and
     * media_event holds the event lists; any of the three may be null.
     */
    public static class MediaDataBean {

        private String media_type;
        private MediaEventBean media_event;
        private List<String> convert_ids;

        public String getMedia_type() {
            return media_type;
        }

        public void setMedia_type(String media_type) {
            this.media_type = media_type;
        }

        public MediaEventBean getMedia_event() {
            return media_event;
        }

        public void setMedia_event(MediaEventBean media_event) {
            this.media_event = media_event;
        }

        public List<String> getConvert_ids() {
            return convert_ids;
        }

        public void setConvert_ids(List<String> convert_ids) {
            this.convert_ids = convert_ids;
        }

        /**
         * Each list is looked up by the event code that is its field name, for example
         * Constants.pay gives d_c_order_i; a list may be null or empty, and several elements may
         * share a convert_id.
         */
        public static class MediaEventBean {
            private List<DCEffIBean> d_c_eff_i;
            private List<DCInitIBean> d_c_init_i;
            private List<DCOrderIBean> d_c_order_i;
            private List<DCNeverInitIBean> d_c_never_init_i;
            /**
             * Its element type is left open, so a reader must cast each element to whatever shape
             * it needs.
             */
            private List<?> d_c_reg_i;

            public List<?> getD_c_reg_i() {
                return d_c_reg_i;
            }

            public void setD_c_reg_i(List<?> d_c_reg_i) {
                this.d_c_reg_i = d_c_reg_i;
            }

            public List<DCOrderIBean> getD_c_order_i() {
                return d_c_order_i;
            }

            public void setD_c_order_i(List<DCOrderIBean> d_c_order_i) {
                this.d_c_order_i = d_c_order_i;
            }

            public List<DCEffIBean> getD_c_eff_i() {
                return d_c_eff_i;
            }

            public void setD_c_eff_i(List<DCEffIBean> d_c_eff_i) {
                this.d_c_eff_i = d_c_eff_i;
            }

            public List<DCInitIBean> getD_c_init_i() {
                return d_c_init_i;
            }

            public void setD_c_init_i(List<DCInitIBean> d_c_init_i) {
                this.d_c_init_i = d_c_init_i;
            }

            public List<DCNeverInitIBean> getD_c_never_init_i() {
                return d_c_never_init_i;
            }

            public void setD_c_never_init_i(List<DCNeverInitIBean> d_c_never_init_i) {
                this.d_c_never_init_i = d_c_never_init_i;
            }

            /**
             * Carries only a convert_id, with no name unlike the init and custom event entries.
             */
            public static class DCNeverInitIBean {
                private String convert_id;

                public String getConvert_id() {
                    return convert_id;
                }

                public void setConvert_id(String convert_id) {
                    this.convert_id = convert_id;
                }
            }

            /**
             * Same shape as DCEffIBean, a name and a convert_id, but kept as a separate type for
             * the init event list.
             */
            public static class DCInitIBean {
                private String name;
                private String convert_id;

                public String getConvert_id() {
                    return convert_id;
                }

                public void setConvert_id(String convert_id) {
                    this.convert_id = convert_id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }

            /**
             * Entry of the custom event list; name distinguishes one custom event from another
             * that may share the same convert_id.
             */
            public static class DCEffIBean {
                private String name;
                private String convert_id;

                public String getConvert_id() {
                    return convert_id;
                }

                public void setConvert_id(String convert_id) {
                    this.convert_id = convert_id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

            }

            /**
             * Every field, including amount and is_virtual_currency, is a String, so any numeric
             * or yes/no use must be parsed by the caller, who also has to handle null or malformed
             * text.
             */
            public static class DCOrderIBean {
                private String amount;
                private String order_id;
                private String content_type;
                private String id;
                private String name;
                private String currency_type;
                /**
                 * Holds text, not a boolean; virtual_currency_type below is just another String,
                 * and nothing here makes one field depend on the other.
                 */
                private String is_virtual_currency;
                private String virtual_currency_type;
                private String convert_id;

                public String getAmount() {
                    return amount;
                }

                public void setAmount(String amount) {
                    this.amount = amount;
                }

                public String getOrder_id() {
                    return order_id;
                }

                public void setOrder_id(String order_id) {
                    this.order_id = order_id;
                }

                public String getContent_type() {
                    return content_type;
                }

                public void setContent_type(String content_type) {
                    this.content_type = content_type;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getCurrency_type() {
                    return currency_type;
                }

                public void setCurrency_type(String currency_type) {
                    this.currency_type = currency_type;
                }

                public String getIs_virtual_currency() {
                    return is_virtual_currency;
                }

                public void setIs_virtual_currency(String is_virtual_currency) {
                    this.is_virtual_currency = is_virtual_currency;
                }

                public String getVirtual_currency_type() {
                    return virtual_currency_type;
                }

                public void setVirtual_currency_type(String virtual_currency_type) {
                    this.virtual_currency_type = virtual_currency_type;
                }

                public String getConvert_id() {
                    return convert_id;
                }

                public void setConvert_id(String convert_id) {
                    this.convert_id = convert_id;
                }

            }
        }
    }


    /**
     * Unlike the other beans, both fields start as the empty string, so the getters return ""
     * rather than null until set, though the setters still accept null.
     */
    public static class StrategyDataBean {

        private String media_id = "";
        private String strategy_type = "";

        public String getMedia_id() {
            return media_id;
        }

        public void setMedia_id(String media_id) {
            this.media_id = media_id;
        }

        public String getStrategy_type() {
            return strategy_type;
        }

        public void setStrategy_type(String strategy_type) {
            this.strategy_type = strategy_type;
        }
    }
}
