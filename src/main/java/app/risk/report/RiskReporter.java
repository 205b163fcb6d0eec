package app.risk.report;

import com.bytedance.applog.c_2;
import com.obraren.scenead.ext.RiskParams;
import com.obraren.scenead.ext.SceneAdSdkExt;

import org.json.JSONObject;

public class RiskReporter implements c_2 {

    public final RiskParams riskParams;

    public RiskReporter(RiskParams riskParams) {
        this.riskParams = riskParams;
    }

    @Override
    public void a(String key, String event, String value) {
        // value is not passed on; the app id is read from riskParams on every call.
        SceneAdSdkExt.reportHuoShanIds(riskParams.getHuoShanAppId(), key, event);
    }

    @Override
    public void b(String key, String value) {

    }

    @Override
    public void c(boolean flag, JSONObject json) {

    }

    @Override
    public void d(boolean flag, String otherKey, String key, String otherEvent, String event, String value, String otherValue) {
        // Only key and event are reported, as in a; flag, value and the other* arguments are not
        // passed on.
        SceneAdSdkExt.reportHuoShanIds(riskParams.getHuoShanAppId(), key, event);
    }

    @Override
    public void e(boolean flag, JSONObject json) {

    }
}
