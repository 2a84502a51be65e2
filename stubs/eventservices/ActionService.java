/*
 * Each IAction call just prints its method name and arguments through EventService.print: text
 * prints as it is, while the isTest flag, ids and parameter objects print as JSON.
 */
package eventservices;

import com.gs.sdk.params.ActionParams;
import com.gs.sdk.plugin.api.IAction;

import java.util.Map;

/**
 * Stand-in for the user-behaviour event service (plugin type 11), which can't be had here: prints
 * each event as "[action] ...".
 */
public class ActionService extends EventService implements IAction {

    public ActionService() {
        super("action");
    }

    @Override public void register(boolean isTest, ActionParams.User user) { print("register", isTest, user); }
    @Override public void login(boolean isTest, ActionParams.User user) { print("login", isTest, user); }
    @Override public void createRole(boolean isTest, ActionParams.Role role) { print("createRole", isTest, role); }
    @Override public void enterGame(boolean isTest, ActionParams.Role role) { print("enterGame", isTest, role); }
    @Override public void levelUp(boolean isTest, ActionParams.Role role) { print("levelUp", isTest, role); }

    @Override
    public void purchase(boolean isTest, ActionParams.Role role, ActionParams.Product product) {
        print("purchase", isTest, role, product);
    }

    @Override public void buy(boolean isTest, ActionParams.Role role, ActionParams.Buy buy) { print("buy", isTest, role, buy); }
    @Override public void task(boolean isTest, ActionParams.Role role, ActionParams.Task task) { print("task", isTest, role, task); }
    @Override public void eventCustomer(boolean isTest, ActionParams data) { print("eventCustomer", isTest, data); }

    @Override
    public void eventCrash(int messageId, String level, String message, String extra) {
        print("eventCrash", messageId, level, message, extra);
    }

    @Override
    public void channelEvent(String eventType, String eventName, Map<String, Object> map) {
        print("channelEvent", eventType, eventName, map);
    }
}
