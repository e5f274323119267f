/*
 * Decides, on each GL frame, whether to draw the AMapRenderer vector layer over the base map, and
 * feeds it the camera bounds, style JSON, hole stencil and country boundary it needs. Settings
 * that arrive before the renderer exists are parked in restoreAttribute and applied when init()
 * creates the renderer lazily from onDrawFrame. Surface and cloud-config callbacks only raise
 * flags, and onDrawFrame replays them on the render thread. Styles come from ReadMapStyleTask
 * (disk or custom data) and MapSytleTask (requests by key); cloudyControlstyle, once set, blocks
 * later local and custom style changes.
 */
package com.autonavi.amap.mapbox;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.mapcore.util.b;
import com.amap.api.mapcore.util.de;
import com.amap.api.mapcore.util.ej;
import com.amap.api.mapcore.util.eo;
import com.amap.api.mapcore.util.ep;
import com.amap.api.mapcore.util.eq;
import com.amap.api.mapcore.util.hd;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.autonavi.amap.api.mapcore.IGLMapState;
import com.autonavi.amap.mapbox.mapstyle.MapStyleUtils;
import com.autonavi.amap.mapbox.mapstyle.MapSytleTask;
import com.autonavi.amap.mapbox.mapstyle.ReadMapStyleTask;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.VirtualEarthProjection;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;
import com.autonavi.base.amap.mapcore.MapConfig;
import com.autonavi.mapboxsdk.amap.AMapRenderer;
import com.autonavi.mapboxsdk.amap.AMapRendererExtraImp;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AMapMapBoxHelper implements b.a, AMapRendererExtraImp {

    /**
     * Stays null until init() runs; every public method that reaches it checks for null or falls
     * back to restoreAttribute.
     */
    private AMapRenderer mapBoxRenderer = null;
    /**
     * Set only by a non-empty cloud config; once non-empty it makes processLocalConfig and both
     * setCustomMapStyle paths return early.
     */
    private String cloudyControlstyle = "";
    private CountryBoundary countryBoundary;
    private StencilCountryHole stencilCountryHole;
    /**
     * Raised by processCloudConfig and cleared by onDrawFrame, which then handles
     * cloudyControlstyleCached on the render thread.
     */
    private boolean isNeedProcessCloudConfig = false;
    private String cloudyControlstyleCached = "";
    private ReadMapStyleTask readMapStyleTask;
    private MapSytleTask mapSytleTask;
    private Thread mAbroadVerfy;
    private WeakReference<Context> contextWeakReference;
    private WeakReference<IAMapDelegate> mapDelegateWeakReference;
    private CustomMapStyleOptions customMapStyleOptions = null;
    private ReadMapStyleTask initReadMapStyleTask;
    private boolean isInit = false;
    // 是否读取挖洞和底图样式的缩放等级信息
    private boolean isReadHoleAndZoomLevel = false;
    /**
     * Guards the one-time disk read shared by the constructor's background task and onDrawFrame.
     */
    private Object isReadHoleAndZoomLevelLock = new Object();
    private int width = 0, height = 0;
    private boolean isNeedSurfaceChanged = false;
    private boolean isNeedSurfaceCreated = false;
    /**
     * The ordering of these two values chooses the display mode in isNeedShowMapBox: max > min is
     * a zoom band, otherwise a fixed cutoff at 6.
     */
    private int amapShowedMinLevel = 3, amapShwoedMaxLevel = 6;
    private boolean isNeedDrawHole = true;

    /**
     * Holds style, style key, token and first-download flag set before mapBoxRenderer exists;
     * init() hands it to the new renderer.
     */
    private RestoreAttribute restoreAttribute = new RestoreAttribute();
    /**
     * Rewritten on every isNeedShowMapBox call; it also picks start() or run() in init() and gates
     * setMapAuthFailed and the stencil-ready wait.
     */
    private boolean isChinaTop = true;
    /**
     * -1 means not yet read; changeMapBoxState stores 1 or 0 from the tilt-gesture setting on its
     * first pass.
     */
    int defaultTiltEnableState = -1;

    public AMapMapBoxHelper(Context context, IAMapDelegate aMap, boolean onlyGenerateMap) {
        contextWeakReference = new WeakReference<>(context);
		mapDelegateWeakReference = new WeakReference<>(aMap);
        countryBoundary = new CountryBoundary(contextWeakReference.get(), mapDelegateWeakReference.get());
        stencilCountryHole = new StencilCountryHole(mapDelegateWeakReference.get());

        if (onlyGenerateMap) {
            // Submits the disk read so it runs before the first frame; the flag set under the lock
            // lets onDrawFrame's double check skip a second read.
            ep.a().a(new Runnable() {
                @Override
                public void run() {
                    synchronized (isReadHoleAndZoomLevelLock) {
                        if (!isReadHoleAndZoomLevel) {
                            readHoleAndZoomLevelFromDisk();
                            isReadHoleAndZoomLevel = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * True when options exist and carry any style data, oversea path or style id; init uses it to
     * skip reading the default style.
     */
    private boolean checkCustomMapStyleOptions() {
        if (customMapStyleOptions == null) return false;
        if (customMapStyleOptions.getStyleData() != null) return true;
        if (customMapStyleOptions.getStyleDataOverseaPath() != null) return true;
        if (customMapStyleOptions.getStyleId() != null) return true;

        return false;
    }

    public void init() {
        try {
            if (!isInit) {
                mapBoxRenderer = new AMapRenderer(contextWeakReference.get(), this);
                boolean hasRestoreStyle = false;
                if (restoreAttribute != null) {
                    // A style restored from before init wins over the default disk style, so the
                    // read below is skipped.
                    restoreAttribute.init(mapBoxRenderer);
                    hasRestoreStyle = restoreAttribute.isSetStyleJson();
                }
                if (!hasRestoreStyle && !checkCustomMapStyleOptions()) {
                    initReadMapStyleTask = new ReadMapStyleTask(contextWeakReference.get());
                    initReadMapStyleTask.setOnCompleteListener(new ReadMapStyleTask.OnReadMapStyleTaskComplete() {

                        @Override
                        public void OnReadMapStyleTaskComplete(String styleUrl, String styleContent, String md5Value) {
                            // Checked again because custom options may be set while the read is
                            // running.
                            if (!checkCustomMapStyleOptions()) {
                                // Passes true, so hole and zoom levels in this content are
                                // ignored; those come from readHoleAndZoomLevelFromDisk instead.
                                setStyleToMapbox(styleUrl, styleContent, true);
                            }
                        }
                    });
                    if (isChinaTop) {
                        initReadMapStyleTask.start();
                    } else {
                        // run() executes the read inside this call, so the style is applied before
                        // isInit is set.
                        initReadMapStyleTask.run();
                    }
                }
                isInit = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Requires a live context, delegate and main handler, otherwise does nothing; the boundary is
     * always applied, while hole and levels only when ignoreMapHoldAndLevel is false.
     */
    private void setStyleToMapbox(String styleUrl, String styleContent, boolean ignoreMapHoldAndLevel) {
        try {
            if (contextWeakReference == null
                    || contextWeakReference.get() == null
                    || mapDelegateWeakReference == null
                    || mapDelegateWeakReference.get() == null
                    || mapDelegateWeakReference.get().getMainHandler() == null) {
                return;
            }

            MapSytleTask.MapStyle mapStyle = new MapSytleTask.MapStyle();
            MapSytleTask.parseContent(styleContent, mapStyle);
            MapStyleUtils.LOGD("OnReadMapStyleTaskComplete setStyleUrl " + styleUrl);
            setStyleJson(mapStyle.style, styleUrl);
            if (!ignoreMapHoldAndLevel) {
                setMapHole(mapStyle.hole);
                setAMapShowedLevel(mapStyle.minLevel, mapStyle.maxLevel);
            }
            setMapBoundary(mapStyle.boundary);

        } catch (Throwable t) {
            eq.a(t);
        }
    }

    /**
     * A delay of zero or less posts at once, a positive delay uses postDelayed; the runnable is
     * dropped if the delegate or its handler is gone.
     */
    public void execOnMainHandle(Runnable runnable, long delayMillis) {
        if (mapDelegateWeakReference == null
                || mapDelegateWeakReference.get() == null
                || mapDelegateWeakReference.get().getMainHandler() == null) {
            return;
        }

        if (delayMillis <= 0) {
            mapDelegateWeakReference.get().getMainHandler().post(runnable);
        } else {
            mapDelegateWeakReference.get().getMainHandler().postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Returns 0 when config, its geo rectangle or the stencil is missing, or on any exception; a 0
     * from the rectangle alone triggers a second check against the stencil's boundary coordinates.
     */
    private int checkAbroadState(MapConfig config) {
        int rect = 0;
        try {
            if (config != null && config.getGeoRectangle() != null && stencilCountryHole != null) {
                rect = ej.a(config.getGeoRectangle());
                if (rect == 0) {
                    rect = ej.a(config.getGeoRectangle(), stencilCountryHole.getBoundLatlngs());
                }
            }
        } catch (Throwable t) {
            eq.a(t);
        }
        return rect;
    }

    public void setEnable(boolean enable) {
        if (mapBoxRenderer != null) {
            mapBoxRenderer.setEnable(enable);
        }
    }

    /**
     * Falls back to 1 while the renderer does not exist.
     */
    public int getAbroadState() {
        if (mapBoxRenderer != null) {
            return mapBoxRenderer.getAbroadState();
        }
        // 默认境内
        return 1;
    }

    public boolean isEnable() {
        if (mapBoxRenderer != null) {
            return mapBoxRenderer.isEnable();
        }
        return true;
    }

    public void updateStatusWith(final double tllLatitude, final double tllLongitude, final double trLatitude, final double trLongitude,
                                 final double blLatitude, final double blLongitude, final double brLatitude, final double brLongitude,
                                 final double centerLatitude, final double centerLongitude, final float screenRatio, final float meterPerPixel) {
        if (mapBoxRenderer != null) {
            mapBoxRenderer.updateStatusWith(tllLatitude, tllLongitude, trLatitude, trLongitude, blLatitude, blLongitude, brLatitude, brLongitude,
                    centerLatitude, centerLongitude, screenRatio, meterPerPixel);
        }
    }

    public static void setAccelerateNetworkInChinese(boolean inChina) {
        AMapRenderer.setAccelerateNetworkInChinese(inChina);
    }

    public void setGLShaderManager(de glShaderManager) {
        if (stencilCountryHole != null) {
            stencilCountryHole.setGlShaderManager(glShaderManager);
        }
    }

    /**
     * Only records the event; onDrawFrame forwards it once the renderer exists, passing null GL
     * and config.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        isNeedSurfaceCreated = true;
    }


    /**
     * Size is kept so onDrawFrame can replay onSurfaceChanged after lazy init, since the renderer
     * may be created long after the surface.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        isNeedSurfaceChanged = true;
    }

    public void setStyleJson(String jsonStyle, String styleKey) {
        // Empty JSON is ignored, so an earlier style is never cleared by an empty one.
        if (TextUtils.isEmpty(jsonStyle)) {
            return;
        }

        if (mapBoxRenderer != null) {
            mapBoxRenderer.setStyleJson(jsonStyle);
            mapBoxRenderer.setCurMapStyleKey(styleKey);
        } else {
            // Stored for init() to apply when the renderer does not exist yet.
            restoreAttribute.styleJson = jsonStyle;
            restoreAttribute.styleKey = styleKey;
        }
    }

    public void setFirstDownloadStyleFinish() {
        if (mapBoxRenderer != null) {
            mapBoxRenderer.setFirstDownloadStyleFinish(true);
        } else {
            restoreAttribute.isFirstDownloadStyleFinish = true;
        }
    }

    /**
     * Stops the background tasks before destroying the renderer; each reference is nulled so a
     * later call skips it.
     */
    public void onDestroy() {
        try {
            if (mAbroadVerfy != null) {
                mAbroadVerfy.interrupt();
                mAbroadVerfy = null;
            }

            if (mapSytleTask != null) {
                mapSytleTask.interrupt();
                mapSytleTask = null;
            }

            if (readMapStyleTask != null) {
                readMapStyleTask.interrupt();
                readMapStyleTask = null;
            }
            if (readMapStyleTask != null) {
                readMapStyleTask.interrupt();
                readMapStyleTask = null;
            }

            if (mapBoxRenderer != null) {
                mapBoxRenderer.onDestroy();
            }

        } catch (Throwable e) {
            eq.a(e);
        }
    }

    // 返回true，画mapbox的；返回false，不画mapbox的
    private boolean isNeedShowMapBox(int abroadState, float zoomer) {
        // Worked example with min 3 and max 6: zoom 5 draws without a hole; zoom 10 with state 1
        // stops; zoom 10 with state -1 draws without a hole. With min 0 and max 0 any zoom up to 6
        // stops.
        boolean toStop = false;
        isNeedDrawHole = true;
        if (amapShwoedMaxLevel > amapShowedMinLevel) {
            // A valid zoom band is treated as the non-China-top mode, which init and
            // setMapAuthFailed read later.
            isChinaTop = false;

            if (abroadState == -1 || (zoomer <= amapShwoedMaxLevel && zoomer >= amapShowedMinLevel)) {
                isNeedDrawHole = false;
            } else {
                isNeedDrawHole = true;
                if (abroadState == 1) {
                    toStop = true;
                }
            }
        } else {
            isChinaTop = true;

            if (zoomer <= 6) {
                toStop = true;
            } else if (abroadState == -1) {
                isNeedDrawHole = false;
            } else {
                isNeedDrawHole = true;
                if (abroadState == 1) {
                    toStop = true;
                }
            }
        }

        return !toStop;
    }

    private void readHoleAndZoomLevelFromDisk() {
        // Uses run(), so the read and its callback happen on the calling thread, which holds
        // isReadHoleAndZoomLevelLock in both callers.
        ReadMapStyleTask task = new ReadMapStyleTask(contextWeakReference.get());
        task.setOnCompleteListener(new ReadMapStyleTask.OnReadMapStyleTaskComplete() {

            @Override
            public void OnReadMapStyleTaskComplete(String styleUrl, String styleContent, String md5Value) {
                MapSytleTask.MapStyle mapStyle = new MapSytleTask.MapStyle();
                //解析挖洞和获取底图样式缩放等级
                MapSytleTask.parseContentHoleAndZoomLevel(styleContent, mapStyle);
                MapStyleUtils.LOGD("OnReadMapStyleTaskComplete setStyleUrl " + styleUrl);
                setAMapShowedLevel(mapStyle.minLevel, mapStyle.maxLevel);
                // False routes the content to stencilCountryHole.setData rather than setMapHole.
                setMapHole(mapStyle.hole, false);
            }
        });
        task.run();
    }

    public void onDrawFrame(IGLMapState state, MapConfig config) {
        if (config == null || state == null) {
            return;
        }

        // Returns early when abroad display is off; the sync at the later enable check can turn it
        // off for all following frames.
        if (!config.isAbroadEnable()) {
            return;
        }

        if (!isReadHoleAndZoomLevel) {
            synchronized (isReadHoleAndZoomLevelLock) {
                if (!isReadHoleAndZoomLevel) {
                    readHoleAndZoomLevelFromDisk();
                    isReadHoleAndZoomLevel = true;
                }
            }
        }

        // The state is written to config before the draw decision so other readers of config see
        // it even on frames that stop here.
        int abroadState = checkAbroadState(config);
        config.setAbroadState(abroadState);
        if (!isNeedShowMapBox(abroadState, config.getSZ())) {
            return;
        }

        if (!isInit) {
            // The renderer is only created on the first frame that actually needs it.
            init();
        }

        if (isNeedProcessCloudConfig) {
            isNeedProcessCloudConfig = false;
            // Cloud config is handled here rather than in processCloudConfig so it runs after init
            // has created the renderer.
            processCloudConfigInner(cloudyControlstyleCached);
        }

        if (isNeedSurfaceCreated) {
            isNeedSurfaceCreated = false;
            if (mapBoxRenderer != null) {
                mapBoxRenderer.onSurfaceCreated(null, null);
            }
        }
        if (isNeedSurfaceChanged) {
            isNeedSurfaceChanged = false;
            if (mapBoxRenderer != null) {
                mapBoxRenderer.onSurfaceChanged(null, width, height);
            }
        }
        // Copies the renderer's enable state back into config; if the renderer is disabled, the
        // next frame returns at the abroad-enable check.
        if (mapBoxRenderer.isEnable() != config.isAbroadEnable()) {
            config.setAbroadEnable(mapBoxRenderer.isEnable());
        }
        if (!mapBoxRenderer.isEnable() || !MapsInitializer.isLoadWorldVectorMap()) {
            return;
        }

        changeMapBoxState(state);
        if (mapBoxRenderer != null) {
            float[] matrix = config.getMvpMatrix();
            boolean needRending = true;
            boolean showLabel = MapsInitializer.isLoadWorldVectorMap();
            if (countryBoundary != null) {
                if (!mapBoxRenderer.isEnable()) {
                    countryBoundary.setVisible(false);
                } else {
                    countryBoundary.setZoom(config.getSZ());
                }
            }
            mapBoxRenderer.setNeedDrawHole(isNeedDrawHole);
            //在国内，模板没准备好，不画图
            if (isNeedDrawHole && isChinaTop) {
                if (!stencilCountryHole.isDataReady()) {
                    needRending = false;
                }
            }

            if (needRending) {
                // Screen-center coordinates from config are truncated to int before being passed.
                mapBoxRenderer.onDrawFrame((int) config.getSX(), (int) config.getSY(), config.getSZ(), matrix, abroadState, showLabel);
            }
        }
    }

    /**
     * true sends the content to setMapHole (used for parsed style data), false to setData (used
     * for the disk read).
     */
    public void setMapHole(String content, boolean setOtherSrc) {
        if (setOtherSrc) {
            if (stencilCountryHole != null) {
                stencilCountryHole.setMapHole(content);
            }
        } else {
            if (stencilCountryHole != null) {
                stencilCountryHole.setData(content);
            }
        }
    }

    public void setMapHole(String content) {
        setMapHole(content, true);
    }

    public void setMapBoundary(String content) {
        if (countryBoundary != null) {
            countryBoundary.setData(content);
        }
    }

    /**
     * No ordering check; passing max <= min switches isNeedShowMapBox to the fixed zoom-6 cutoff.
     */
    public void setAMapShowedLevel(int min, int max) {
        amapShowedMinLevel = min;
        amapShwoedMaxLevel = max;
    }

    @Override
    public void requestRender() {
        // Silently skipped when the delegate has been collected.
        if (mapDelegateWeakReference == null || mapDelegateWeakReference.get() == null) {
            return;
        }
        mapDelegateWeakReference.get().requestRender();
    }

    @Override
    public void requestRendererCountryHole() {
        if (mapDelegateWeakReference != null && mapDelegateWeakReference.get() != null) {
            // Draws the hole stencil with the delegate's current map config when the renderer asks
            // for it.
            MapConfig config = mapDelegateWeakReference.get().getMapConfig();
            if (stencilCountryHole != null) {
                stencilCountryHole.draw(config);
            }
        }
    }

    @Override
    public void recordMapBoxAction(boolean isCount) {
        if (contextWeakReference != null && contextWeakReference.get() != null) {
            eo.b(contextWeakReference.get(), isCount);
        }
    }


    @Override
    public float[] getProjectionMatrix() {
        if (mapDelegateWeakReference == null || mapDelegateWeakReference.get() == null) {
            return null;
        }
        return mapDelegateWeakReference.get().getProjectionMatrix();
    }

    /**
     * Returns false without starting anything when the context or delegate is gone; otherwise the
     * task object is reused and started.
     */
    @Override
    public boolean requestAbroadAuth() {
        if (mapDelegateWeakReference == null || mapDelegateWeakReference.get() == null
                || contextWeakReference == null || contextWeakReference.get() == null) {
            return false;
        }

        if (mAbroadVerfy == null) {
            mAbroadVerfy = new AuthAbroadTask(contextWeakReference.get(), this);
        }
        mAbroadVerfy.setName("AuthAbroadThread");
        mAbroadVerfy.start();

        return true;
    }

    public void changeMapBoxState(IGLMapState state) {
        if (mapDelegateWeakReference == null || mapDelegateWeakReference.get() == null) {
            return;
        }

        IAMapDelegate mapDelegate = mapDelegateWeakReference.get();
        if (mapDelegate == null) {
            return;
        }

        try {

            // Read only once, on the first call, before the renderer null check.
            if (defaultTiltEnableState == -1) {
                defaultTiltEnableState = mapDelegate.getUiSettings().isTiltGesturesEnabled() ? 1 : 0;
            }

            if (mapBoxRenderer == null) {
                return;
            }

            int abroadState = mapBoxRenderer.getAbroadState();
            if (!mapBoxRenderer.isEnable()) {
                // When the renderer is disabled and the state is not 1, all content on engine
                // layer 1 is turned back on.
                if (abroadState != 1 && mapDelegate.getGLMapEngine() != null) {
                    mapDelegate.getGLMapEngine().setAllContentEnable(1, true);
                }
                return;
            }

            IPoint pixel = IPoint.obtain();
            state.getMapGeoCenter(pixel);
            int mapLevel = 20;
            // Geo center is in level-20 pixel coordinates, so it is converted at level 20; the
            // result has longitude in x and latitude in y.
            DPoint point = VirtualEarthProjection.pixelsToLatLong(pixel.x, pixel.y, mapLevel);
            double centerLatitude = point.y;
            double centerLongitude = point.x;
            point.recycle();
            pixel.recycle();

            float zoomer = state.getMapZoomer();
            state.getMapAngle();
            float cameraDegree = state.getCameraDegree();

            float mapMeterPerPixel = eq.a(mapDelegate.getMapConfig(), cameraDegree, zoomer);
            int mapWidth = mapDelegate.getMapWidth();
            int mapHeight = mapDelegate.getMapHeight();
            float mapScaleFactor = mapDelegate.getMapConfig().getSR();

            DPoint topRight = DPoint.obtain();
            DPoint topLeft = DPoint.obtain();
            DPoint bottomLeft = DPoint.obtain();
            DPoint bottomRight = DPoint.obtain();

            // With an anchor, the center is instead taken from the middle of the screen, e.g. 540
            // x 960 for a 1080 x 1920 map.
            if (mapDelegate.isUseAnchor()) {
                DPoint p = DPoint.obtain();
                getPixel2LatLng(state, mapWidth / 2, mapHeight / 2, p);
                centerLatitude = p.y;
                centerLongitude = p.x;
            }

            if (mapDelegate.getGLMapEngine() != null) {
                //设置3D引擎的状态，(默认固定为0度)
                IGLMapState newMapState = mapDelegate.getGLMapEngine().getNewMapState(1);
                IGLMapState mapState = mapDelegate.getGLMapEngine().getMapState(1);
                if (newMapState != null && mapState != null) {
                    newMapState.setMapZoomer(mapState.getMapZoomer());
                    newMapState.setCameraDegree(0.0f);
                    newMapState.setMapAngle(0.0f);
                    newMapState.setMapGeoCenter(mapState.getMapGeoCenter().x, mapState.getMapGeoCenter().y);
                    newMapState.recalculate();

                    getPixel2LatLng(newMapState, mapWidth, 0, topRight);
                    getPixel2LatLng(newMapState, 0, 0, topLeft);
                    getPixel2LatLng(newMapState, 0, mapHeight, bottomLeft);
                    getPixel2LatLng(newMapState, mapWidth, mapHeight, bottomRight);
                }
                newMapState.recycle();
            }

            // Latitude is always passed from y and longitude from x; corners stay at their
            // obtained values if the engine is absent.
            mapBoxRenderer.updateStatusWith(topLeft.y, topLeft.x, topRight.y,
                    topRight.x, bottomRight.y, bottomRight.x,
                    bottomLeft.y, bottomLeft.x, centerLatitude, centerLongitude, mapScaleFactor, mapMeterPerPixel);
            topRight.recycle();
            topLeft.recycle();
            bottomLeft.recycle();
            bottomRight.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
            hd.c(e, "GLMapEngine", "changeMapBoxState");
        }
    }

    /**
     * Converts a screen pixel to a level-20 point and then to latitude and longitude; a null state
     * leaves dp unchanged.
     */
    private void getPixel2LatLng(IGLMapState state, int x, int y, DPoint dp) {
        if (state != null) {
            IPoint ip = IPoint.obtain();
            state.screenToP20Point(x, y, ip);
            DPoint point = VirtualEarthProjection.pixelsToLatLong(ip.x, ip.y, 20);
            dp.x = point.x;
            dp.y = point.y;
            ip.recycle();
            point.recycle();
        }
    }

    /**
     * Only caches the value; onDrawFrame processes it on the next frame that passes
     * isNeedShowMapBox, and a newer call before then replaces it.
     */
    public void processCloudConfig(String conf) {
        isNeedProcessCloudConfig = true;
        cloudyControlstyleCached = conf;

    }

    private void processCloudConfigInner(String conf) {
        // An empty string or a literal pair of quotes means no cloud style, so the style falls
        // back to the settings or disk read below.
        if (TextUtils.isEmpty(conf) || conf.equals("\"\"")) {
            if (mapDelegateWeakReference == null || mapDelegateWeakReference.get() == null
                    || contextWeakReference == null || contextWeakReference.get() == null) {
                return;
            }

            // Custom options take precedence over the fallback style.
            if (customMapStyleOptions != null) {
                //有自定义
                return;
            }

            final IAMapDelegate mapDelegate = mapDelegateWeakReference.get();
            // The task is built only once, so later empty configs do nothing while it exists.
            if (readMapStyleTask == null) {
                readMapStyleTask = new ReadMapStyleTask(contextWeakReference.get());
                readMapStyleTask.setOnCompleteListener(new ReadMapStyleTask.OnReadMapStyleTaskComplete() {

                    @Override
                    public void OnReadMapStyleTaskComplete(String styleUrl, String styleContent, String md5Value) {
                        String settingStyle = mapDelegate.getWorldVectorMapStyle();
                        MapStyleUtils.LOGD("AuthTask run OnReadMapStyleTaskComplete settingStyle:" + settingStyle);
                        // A style chosen in the delegate's settings replaces the one read from
                        // disk.
                        if (!TextUtils.isEmpty(settingStyle)) {
                            // 样式不同，认为在更新，不走静默方式
                            if (!settingStyle.equals(styleUrl)) {
                                md5Value = "MD5_UNKOWN";
                            }
                            styleUrl = settingStyle;
                        } else {
                            if (TextUtils.isEmpty(styleUrl)) {
                                // 离线样式没读到，用默认专题样式兜底
                                styleUrl = "style_zh_v8_2";
                                md5Value = "MD5_UNKOWN";
                            } else {
                                // 在线没取到，用离线兜底。认为在更新，不是静默方式
                                if (TextUtils.isEmpty(styleContent)) {
                                    md5Value = "MD5_UNKOWN";
                                }
                            }
                        }
                        requestMapStyle(styleUrl, md5Value);
                    }
                });

                if (readMapStyleTask != null) {
                    readMapStyleTask.start();
                }
            }
        } else {
            // Non-empty config is stored permanently and always requested with an unknown MD5,
            // forcing a full request.
            this.cloudyControlstyle = conf;
            requestMapStyle(conf, "MD5_UNKOWN");
        }
    }

    /**
     * Same empty rules as processCloudConfig; before init the token waits in restoreAttribute.
     */
    public void processCloudTokenConfig(String tokensAndFrequency) {
        if (TextUtils.isEmpty(tokensAndFrequency) || tokensAndFrequency.equals("\"\"")) {
            return;
        }
        if (mapBoxRenderer != null) {
            mapBoxRenderer.setAccelerateNetworkToken(tokensAndFrequency);
        } else {
            restoreAttribute.cloudToken = tokensAndFrequency;
        }
    }

    public void processLocalConfig(String styleId) {
        // A cloud style set earlier overrides any local style id.
        if (!TextUtils.isEmpty(cloudyControlstyle)) {
            return;
        }

        if (!TextUtils.isEmpty(styleId)) {
            if (!isFirstDownloadStyleFinish()) {
                //还没有第一次请求，本地样式还没下载完，先不处理
                return;
            }

            // Re-requesting the current key is skipped, so repeated calls with the same id cost
            // nothing.
            if (!styleId.equals(getCurMapStyleKey())) {
                requestMapStyle(styleId, "MD5_UNKOWN");
            }
        }
    }

    private boolean isFirstDownloadStyleFinish() {
        if (mapBoxRenderer != null) {
            return mapBoxRenderer.isFirstDownloadStyleFinish();
        }
        return restoreAttribute.isFirstDownloadStyleFinish;
    }

    public String getCurMapStyleKey() {
        if (mapBoxRenderer != null) {
            return mapBoxRenderer.getCurMapStyleKey();
        } else {
            return restoreAttribute.styleKey;
        }
    }

    /**
     * A single MapSytleTask is created on first use and reused; key and MD5 are set before each
     * start().
     */
    private void requestMapStyle(String url, String md5) {
        try {
            if (mapSytleTask == null) {
                if (contextWeakReference == null || contextWeakReference.get() == null) {
                    return;
                }

                mapSytleTask = new MapSytleTask(contextWeakReference.get(), this);
            }

            if (mapSytleTask == null) {
                return;
            }
            mapSytleTask.setMapStyleKey(url);
            mapSytleTask.setMapStyleVuleMD5(md5);
            mapSytleTask.start();
        } catch (Throwable t) {
            eq.a(t);
        }
    }

    public void setRunLowFrame(boolean low) {
        if (mapDelegateWeakReference == null || mapDelegateWeakReference.get() == null) {
            return;
        }

        mapDelegateWeakReference.get().setRunLowFrame(low);
    }

    public void setMapAuthFailed() {
        // In China-top mode, a failed auth leaves the map enabled.
        if (isChinaTop) {
            return;
        }

        if (mapDelegateWeakReference == null || mapDelegateWeakReference.get() == null) {
            return;
        }

        mapDelegateWeakReference.get().setMapEnable(false);
    }

    /**
     * When isEnable is false no path or data is set and the task still starts; when true with
     * neither path nor bytes, it returns without starting.
     */
    private void setCustomMapStyle(String filePath, byte[] bytes, boolean isStylePath, boolean isEnable) {
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }

        ReadMapStyleTask task = new ReadMapStyleTask(contextWeakReference.get());
        if (isEnable) {
            task.setDefatultStyleName("style_generate_online");
            if (!TextUtils.isEmpty(filePath)) {
                task.setStylePath(filePath);
            }
            if (bytes != null) {
                // isStylePath true feeds the bytes through setStyleData, false through
                // setStyleJSONData.
                if (isStylePath) {
                    task.setStyleData(bytes);
                } else {
                    task.setStyleJSONData(bytes);
                }
            }
            if (TextUtils.isEmpty(filePath) && bytes == null) {
                return;
            }
        }

        task.setOnCompleteListener(new ReadMapStyleTask.OnReadMapStyleTaskComplete() {

            @Override
            public void OnReadMapStyleTaskComplete(String style, String styleContent, String md5Value) {
                // Checked at completion too, since a cloud style may arrive while the task is
                // reading.
                if (!TextUtils.isEmpty(cloudyControlstyle)) {
                    return;
                }

                // Passes false, so hole and zoom levels from the custom style are applied as well.
                setStyleToMapbox(style, styleContent, false);
            }
        });

        task.start();
    }

    public void setCustomMapStyle(CustomMapStyleOptions customMapStyleOptions) {
        // Ignored once a cloud style exists; null options leave the stored options unchanged.
        if (!TextUtils.isEmpty(cloudyControlstyle)) {
            return;
        }

        if (customMapStyleOptions != null) {
            this.customMapStyleOptions = customMapStyleOptions;
            // The oversea bytes go in as style data (isStylePath true), unlike
            // onAbroadStyleComplete which passes JSON.
            setCustomMapStyle(customMapStyleOptions.getStyleDataOverseaPath(), customMapStyleOptions.getStyleDataOversea(), true, customMapStyleOptions.isEnable());
        }
    }

    @Override
    public void onAbroadStyleComplete(byte[] jsonStyle) {
        if (jsonStyle != null) {
            // Applied only while custom options exist and are enabled; null bytes are ignored.
            if (customMapStyleOptions != null && customMapStyleOptions.isEnable()) {
                setCustomMapStyle(null, jsonStyle, false, true);
            }
        }
    }

    @Override
    public String getSDKName() {
        return "3dmap";
    }
}
