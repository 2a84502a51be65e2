package eventservices;

import com.alibaba.fastjson.JSON;
import com.gs.sdk.IPlugin;

import java.lang.reflect.Method;

/**
 * Stand-in base of the outside event services that the SDK loads as plugins from
 * sdk_plugins.xml (analytics and attribution, user behaviour, crash reporting), which can't be had
 * here: each call is printed with the values it got, as "[service] method values", so that a run
 * shows what the SDK computed. Text is printed as it is, anything else as JSON.
 */
abstract class EventService implements IPlugin {

    private final String service;

    EventService(String service) {
        this.service = service;
    }

    void print(String method, Object... values) {
        StringBuilder line = new StringBuilder("[").append(service).append("] ").append(method);
        for (Object value : values) {
            line.append(' ').append(value instanceof String ? value : JSON.toJSONString(value));
        }
        System.out.println(line);
    }

    @Override
    public void delayInitSDK() {
        print("delayInitSDK");
    }

    /**
     * Whether this service has a method of that name.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }
}
