package com.fenletix.core.oaid.common;

/**
 * Receives the result of one OaidApi lookup.
 */
public interface IOaidObserver {

    /**
     * @param oaid the source name and the id it gave ("" or null when it gave none)
     */
    void onOaidLoaded(Oaid oaid);

    /**
     * An id together with the name of the source that produced it.
     */
    class Oaid {
        private final String name;
        private final String oaid;

        public Oaid(String name, String oaid) {
            this.name = name;
            this.oaid = oaid;
        }

        public String getName() {
            return name;
        }

        public String getOaid() {
            return oaid;
        }
    }
}
