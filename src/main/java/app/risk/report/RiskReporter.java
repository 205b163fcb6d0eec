package app.risk.report;

import com.bytedance.applog.IDataObserver;
import com.obraren.scenead.ext.RiskParams;
import com.obraren.scenead.ext.SceneAdSdkExt;

import org.json.JSONObject;

public class RiskReporter implements IDataObserver {

    public final RiskParams riskParams;

    public RiskReporter(RiskParams riskParams) {
        this.riskParams = riskParams;
    }

    @Override
    public void onIdLoaded(String did, String iid, String ssid) {
        // ssid is not passed on; the app id is read from riskParams on every call.
        SceneAdSdkExt.reportHuoShanIds(riskParams.getHuoShanAppId(), did, iid);
    }

    @Override
    public void onAbVidsChange(String vids, String extVids) {

    }

    @Override
    public void onRemoteConfigGet(boolean changed, JSONObject config) {

    }

    @Override
    public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid, String newSsid) {
        // Only the new did and iid are reported, as in onIdLoaded; changed, the ssids and the old ids are not
        // passed on.
        SceneAdSdkExt.reportHuoShanIds(riskParams.getHuoShanAppId(), newDid, newIid);
    }

    @Override
    public void onRemoteAbConfigGet(boolean changed, JSONObject abConfig) {

    }
}
