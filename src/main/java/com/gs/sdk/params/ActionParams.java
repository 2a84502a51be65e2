package com.gs.sdk.params;

/**
 * Payloads of the behaviour events sent through GSAction to the action plugin (type 11). The
 * whole object is the payload of a custom event; the nested classes are the payloads of the
 * user, role, purchase, buy and task events. Their content is defined by the plugin.
 */
public class ActionParams {

    public ActionParams() {
    }

    /**
     * User of a register or login event.
     */
    public static class User {

        public User() {
        }
    }

    /**
     * Role of a create-role, enter-game, level-up, purchase, buy or task event.
     */
    public static class Role {

        public Role() {
        }
    }

    /**
     * Product of a purchase event.
     */
    public static class Product {

        public Product() {
        }
    }

    /**
     * Item of a buy event.
     */
    public static class Buy {

        public Buy() {
        }
    }

    /**
     * Task of a task event.
     */
    public static class Task {

        public Task() {
        }
    }
}
