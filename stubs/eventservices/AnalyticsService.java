/*
 * Every IAnalytics overload prints under the same method name whether or not it takes a userId,
 * serverId or payType. The number of values on a line therefore shows which overload ran.
 */
package eventservices;

import com.gs.sdk.plugin.api.IAnalytics;

/**
 * Stand-in for the analytics and attribution services (plugin type 5), which can't be had here:
 * prints each event as "[analytics] ...".
 */
public class AnalyticsService extends EventService implements IAnalytics {

    public AnalyticsService() {
        super("analytics");
    }

    @Override public void event(String event, String value) { print("event", event, value); }
    @Override public void login() { print("login"); }
    @Override public void login(String userId) { print("login", userId); }
    @Override public void logout() { print("logout"); }
    @Override public void logout(String userId) { print("logout", userId); }
    @Override public void exitGame() { print("exitGame"); }
    @Override public void create() { print("create"); }
    @Override public void create(String serverId) { print("create", serverId); }
    @Override public void levelUp(String level) { print("levelUp", level); }
    @Override public void levelUp(String level, String serverId) { print("levelUp", level, serverId); }

    @Override
    public void payStart(String price, String productName, String orderId, String serverId) {
        print("payStart", price, productName, orderId, serverId);
    }

    @Override
    public void payStart(String price, String productName, String orderId, String serverId, String payType) {
        print("payStart", price, productName, orderId, serverId, payType);
    }

    @Override
    public void payFailed(String price, String productName, String orderId, String serverId) {
        print("payFailed", price, productName, orderId, serverId);
    }

    @Override
    public void payFailed(String price, String productName, String orderId, String serverId, String payType) {
        print("payFailed", price, productName, orderId, serverId, payType);
    }

    @Override
    public void payComplete(String price, String productName, String orderId, String serverId) {
        print("payComplete", price, productName, orderId, serverId);
    }

    @Override
    public void payComplete(String price, String productName, String orderId, String serverId, String payType) {
        print("payComplete", price, productName, orderId, serverId, payType);
    }

    @Override public void requestEvent() { print("requestEvent"); }
    @Override public void preEvent(String stepId) { print("preEvent", stepId); }
}
