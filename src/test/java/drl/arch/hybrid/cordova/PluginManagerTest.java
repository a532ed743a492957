package drl.arch.hybrid.cordova;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import drl.arch.hybrid.PageRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    @Test
    public void pageCallReachesRegisteredPlugin() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        JSONObject reply = page.call("runtime", "hasApiMethod", "{\"apiName\":\"okhttp\",\"methodName\":\"asynPost\"}");
        System.out.println("REPLY " + reply);
        assertEquals(1, reply.getIntValue("code"));
        assertEquals(200, reply.getJSONObject("result").getIntValue("code"));
    }
}
