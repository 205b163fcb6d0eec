/*
 * Round-trips a BidRequest through fastjson to check that each Java field is written under its
 * wire name and read back from it.
 */
package com.obraren.sceneadsdk.gdtadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Test;

public class BidRequestTest {

    @Test
    public void fastjsonWritesAndReadsTheAnnotatedFieldNames() {
        // Every nested object is filled in, so the name mapping is exercised at each level:
        // impression, video, device, geo, device extension and request extension.
        BidRequest request = new BidRequest();
        request.id = "req-1";
        BidRequest.Impression imp = new BidRequest.Impression();
        imp.tagId = "pos-9";
        imp.video = new BidRequest.Impression.VideoInfo();
        imp.video.minDuration = 5;
        request.imps = List.of(imp);
        request.device = new BidRequest.DeviceInfo();
        request.device.connectionType = 2;
        request.device.geo = new BidRequest.DeviceInfo.Geo();
        request.device.geo.lon = "120.1";
        request.device.deviceExt = new BidRequest.DeviceInfo.DeviceExt();
        request.device.deviceExt.androidId = "android-1";
        request.ext = new BidRequest.ExtInfo();
        request.ext.supportH265 = true;

        // The JSON is parsed back as a plain JSONObject so the asserts see the wire keys, for
        // example tagId as "tagid", lon as "long" and deviceExt as "ext".
        String json = JSON.toJSONString(request);
        JSONObject written = JSON.parseObject(json);
        assertEquals("pos-9", written.getJSONArray("imp").getJSONObject(0).getString("tagid"));
        assertEquals(5, written.getJSONArray("imp").getJSONObject(0).getJSONObject("video").getIntValue("minduration"));
        assertEquals(2, written.getJSONObject("device").getIntValue("connectiontype"));
        assertEquals("120.1", written.getJSONObject("device").getJSONObject("geo").getString("long"));
        assertEquals("android-1", written.getJSONObject("device").getJSONObject("ext").getString("android_id"));
        assertTrue(written.getJSONObject("ext").getBoolean("support_h265"));

        // Parsing into BidRequest checks the reverse mapping: the wire keys fill the same fields
        // again.
        BidRequest read = JSON.parseObject(json, BidRequest.class);
        assertEquals("req-1", read.id);
        assertEquals("pos-9", read.imps.get(0).tagId);
        assertEquals("120.1", read.device.geo.lon);
        assertEquals(Boolean.TRUE, read.ext.supportH265);
    }
}
