/*
 * Forwards map lifecycle and GL surface callbacks to an AMapMapBoxHelper that onInit creates, and
 * until onInit runs every forwarding call does nothing. It also builds the key list for a
 * cloud-config request and sends the returned JSON sections to the helper. String-keyed
 * setAttribute and getAttribute calls are routed to the helper or answered with constants.
 */
package com.autonavi.amap.mapbox;

import android.content.Context;

import com.amap.api.mapcore.util.de;
import com.amap.api.mapcore.util.gd;
import com.amap.api.mapcore.util.jq;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.autonavi.amap.api.mapcore.IGLMapState;
import com.autonavi.amap.mapbox.mapstyle.MapStyleUtils;
import com.autonavi.amap.mapcore.interfaces.IMapConfig;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;
import com.autonavi.base.amap.mapcore.MapConfig;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class AMapMapBoxExtraListenerImp implements jq {
    /**
     * Stays null until onInit, which is why each callback and attribute branch checks it before
     * use.
     */
    AMapMapBoxHelper aMapMapBoxHelper = null;
    private final static String MAP_UPDATE_STYLE_KEY = "162";
    private static final String MAP_UPDATE_TOKEN = "17A";
    private static final String MAP_UPDATE_STYLE = "map_style";
    private final static String AUTH_PARA_SPLIT = ";";

    @Override
    public void onInit(Context context, IAMapDelegate mapDelegate, boolean isTextureView) {
        aMapMapBoxHelper = new AMapMapBoxHelper(context, mapDelegate, isTextureView);
    }

    @Override
    public void onDestroy() {
        if (null != aMapMapBoxHelper) {
            aMapMapBoxHelper.onDestroy();
        }
    }

    @Override
    public void onDrawFrame(IGLMapState mapState, IMapConfig mapConfig) {
        if (null != aMapMapBoxHelper) {
            // The caller must pass a MapConfig, or this cast throws ClassCastException.
            aMapMapBoxHelper.onDrawFrame(mapState, (MapConfig) mapConfig);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (null != aMapMapBoxHelper) {
            aMapMapBoxHelper.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (null != aMapMapBoxHelper) {
            aMapMapBoxHelper.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public String getCloudConfigPara() {
        StringBuffer para = new StringBuffer();
        // Produces the two section keys joined by the separator, "162;17A".
        // processCloudConfigResult later reads the reply sections under these same keys.
        para.append(MAP_UPDATE_STYLE_KEY).append(AUTH_PARA_SPLIT).append(MAP_UPDATE_TOKEN);
        return para.toString();
    }

    @Override
    public void processCloudConfigResult(JSONObject cloudConfig) {
        if (cloudConfig != null) {
            // The style section is applied only when styles do not come from assets. The token
            // section below is read either way.
            if (!MapStyleUtils.USING_ASSET) {
                // A missing section or a missing "map_style" field makes optString return an empty
                // string, and that empty string is still passed to the helper.
                JSONObject jsonObject = cloudConfig.optJSONObject(MAP_UPDATE_STYLE_KEY);
                if (jsonObject != null) {
                    String cloudyControlstyle = jsonObject.optString(MAP_UPDATE_STYLE);
                    MapStyleUtils.LOGD("AuthTask onrun cloudyControlstyle:" + cloudyControlstyle);
                    if (null != aMapMapBoxHelper) {
                        aMapMapBoxHelper.processCloudConfig(cloudyControlstyle);
                    }
                }
            }
            JSONObject jsonObject = cloudConfig.optJSONObject(MAP_UPDATE_TOKEN);
            if (jsonObject != null) {
                // The token is forwarded only when gd.a, given the "able" string and false,
                // returns true. Otherwise the section is ignored.
                boolean isEnable = gd.a(jsonObject.optString("able"), false);
                String token = jsonObject.optString("token");
                if (isEnable) {
                    if (null != aMapMapBoxHelper) {
                        aMapMapBoxHelper.processCloudTokenConfig(token);
                    }
                }
            }
        }
    }

    @Override
    public void setAttribute(String key, Object val) {
        // The accelerate flag is a static setter, so it takes effect even before onInit. Every
        // other key needs the helper. A key whose value has the wrong type matches no branch and
        // is silently ignored.
        if ("accelerateNetworkInChinese".equals(key) && val instanceof Boolean) {
            AMapMapBoxHelper.setAccelerateNetworkInChinese((Boolean) val);
        } else if ("setWorldVectorMapStyle".equals(key) && val instanceof String) {
            if (null != aMapMapBoxHelper) {
                aMapMapBoxHelper.processLocalConfig((String) val);
            }
        } else if ("setGLShaderManager".equals(key) && val instanceof de) {
            if (null != aMapMapBoxHelper) {
                aMapMapBoxHelper.setGLShaderManager((de) val);
            }
        } else if ("setCustomMapStyle".equals(key) && val instanceof CustomMapStyleOptions) {
            if (null != aMapMapBoxHelper) {
                aMapMapBoxHelper.setCustomMapStyle((CustomMapStyleOptions) val);
            }
        } else if ("onAbroadStyleComplete".equals(key) && val instanceof byte[]) {
            if (null != aMapMapBoxHelper) {
                aMapMapBoxHelper.onAbroadStyleComplete((byte[]) val);
            }
        }
    }

    @Override
    public Object getAttribute(String key) {
        // Logo and z-index answers are constants. getAbroadEnable reports false when there is no
        // helper. getCurMapStyleKey without a helper, and any unknown key, fall through to null.
        if ("getLogoEnable".equals(key)) {
            return false;
        } else if ("getMapZindex".equals(key)) {
            return -1;
        } else if ("getAbroadEnable".equals(key)) {
            boolean isEnable = false;
            if (null != aMapMapBoxHelper) {
                isEnable = aMapMapBoxHelper.isEnable();
            }
            return isEnable;
        } else if ("getCurMapStyleKey".equals(key)) {
            if (null != aMapMapBoxHelper) {
                return aMapMapBoxHelper.getCurMapStyleKey();
            }
        }
        return null;
    }
}
