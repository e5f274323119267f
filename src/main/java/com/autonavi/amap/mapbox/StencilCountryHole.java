/*
 * Draws a country outline into the OpenGL stencil buffer so that later drawing is confined to the
 * area outside it. setMapHole or setData stores a string of comma-separated latitude/longitude
 * pairs and hands a task to ep.a(). That task parses the pairs and projects them to level-20
 * pixels shifted by POINT_OFFSET_X/Y. It then thins the LatLngs through CountryHolePointVactuate
 * for getBoundLatlngs and passes the reversed pixel points to cy.a, whose result becomes the
 * triangle vertex buffer. draw renders those triangles into the stencil only, and parsing and
 * drawing exchange the buffer and its vertex count through vertexLock.
 */
package com.autonavi.amap.mapbox;

import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.amap.api.mapcore.util.cy;
import com.amap.api.mapcore.util.de;
import com.amap.api.mapcore.util.ep;
import com.amap.api.mapcore.util.eq;
import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.VirtualEarthProjection;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;
import com.autonavi.base.amap.mapcore.MapConfig;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class StencilCountryHole {

    private static int WAIT_TIME = 200;
    /**
     * Subtracted from level-20 pixel coordinates before they become vertex floats; drawShape
     * compensates with its matrix translation.
     */
    private int POINT_OFFSET_X = 215262455;
    private int POINT_OFFSET_Y = 106922502;
    private de.f shader;
    private de glShaderManager;
    FloatBuffer mVertexBuffer;
    float[] vertices;
    private boolean isDataTriangleReady = false;
    private boolean isDataReady = false;
    private boolean isDestroy = false;
    private ArrayList<LatLng> smoothLatlngs = new ArrayList<>();
    private ArrayList<Point> smoothPixels = new ArrayList<>();
    private boolean enableGetSmooth = false;
    private CountryHolePointVactuate countryHolePointVactuate;

    public void setGlShaderManager(de glShaderManager) {
        this.glShaderManager = glShaderManager;
    }

    /**
     * Requests entry 6 from glShaderManager; without a manager, shader keeps its current value.
     */
    private void initShader() {
        if (glShaderManager != null) {
            shader = (de.f) glShaderManager.a(6);
        }
    }

    /**
     * The task re-checks isDestroy, so a destroy() between scheduling and running skips the parse.
     */
    private void prepareData(final String data) {
        ep.a().a(new Runnable() {
            @Override
            public void run() {
                if (isDestroy) {
                    return;
                }
                initVertexDataFromData(data, true);
            }
        });
    }

    public boolean isDataReady() {
        return isDataReady;
    }

    public void draw(MapConfig mapConfig) {
        // Returns before touching any GL state until a parse has finished.
        if (!isDataReady) {
            return;
        }
        if (mapConfig == null) {
            return;
        }
        // Clear the stencil buffer to known value
        GLES20.glClearStencil(0x00);
        GLES20.glStencilMask(0xff);
        GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glFlush();

        // Draw results to stencil buffer
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        GLES20.glColorMask(false, false, false, false);

        // Draw the mask for the object to be stenciled
        // Fill stencil buffer(stencil = 1)
        GLES20.glStencilFunc(GLES20.GL_NEVER, 0x1, 0xff);
        // With GL_NEVER every fragment fails, and the stencil-fail action is GL_REPLACE, so the
        // shape leaves 1 in the stencil while colour writes are off.
        GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_KEEP, GLES20.GL_KEEP);
        drawShape(mapConfig);
        GLES20.glColorMask(true, true, true, true);
        //use draw stencil
        GLES20.glStencilFunc(GLES20.GL_NOTEQUAL, 0x1, 0xff);
        // From here fragments pass only where the stencil is not 1, outside the shape. Mask 0
        // freezes the stencil, and the test stays enabled for whatever is drawn after this call.
        GLES20.glStencilMask(0x00);
    }

    private void drawShape(MapConfig mapConfig) {
        FloatBuffer vertexBuffer;
        int count;
        // Buffer and count are read together under vertexLock, so a concurrent rebuild cannot pair
        // a new buffer with the old count.
        synchronized (vertexLock) {
            vertexBuffer = mVertexBuffer;
            count = vCount;
        }
        if (vertexBuffer == null) {
            return;
        }
        if (shader == null || shader.c()) {
            initShader();
        }
        // Example of the translation below: a vertex whose pixel x is POINT_OFFSET_X + 100 is
        // stored as 100; with sx = POINT_OFFSET_X + 40 the matrix adds -40, giving 60, its
        // position relative to sx.
        int sx = 0;
        int sy = 0;
        if (mapConfig != null) {
            sx = (int) mapConfig.getSX();
            sy = (int) mapConfig.getSY();
        }
        // Copies the map's MVP so the translation applies to this local matrix, not to
        // mapConfig's.
        for (int k = 0; k < 16; ++k) {
            mvp[k] = mapConfig.getMvpMatrix()[k];
        }
        // Vertices are stored relative to POINT_OFFSET_X/Y, so shift the matrix to match
        Matrix.translateM(mvp, 0, -(sx - POINT_OFFSET_X), -(sy - POINT_OFFSET_Y), (float) 0);

        GLES20.glUseProgram(shader.d);
        GLES20.glUniformMatrix4fv(shader.a, 1, false, mvp, 0);
        GLES20.glVertexAttribPointer(shader.b, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(shader.b);
        // Color.RED yields components 1, 0, 0, 1 after dividing by 255.
        float colorR = Color.red(Color.RED) / 255.0f;
        float colorG = Color.green(Color.RED) / 255.0f;
        float colorB = Color.blue(Color.RED) / 255.0f;
        float colorA = Color.alpha(Color.RED) / 255.0f;
        float[] color = {colorR, colorG, colorB, colorA};
        GLES20.glUniform4fv(shader.c, 1, color, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // count is the number of two-float vertices; every three form one triangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);// 绘制
    }

    private String data = null;

    /**
     * Locks the same monitor as the parse, so a new string is not stored while a parse runs; the
     * parse itself is queued through prepareData.
     */
    public synchronized void setData(String data) {
        this.data = data;
        prepareData(data);
    }

    private void initVertexDataFromData(String data, boolean isInitVertexPoint) {
        this.data = data;
        initVertexDataFromData(isInitVertexPoint);
    }

    private IPoint[] points = null;
    private ArrayList<LatLng> sourceLatLngs = new ArrayList<>();

    /**
     * Input has the form "[lat,lon,lat,lon,...]". Tokens are taken in pairs, the bracket is
     * stripped from the first and last token, and a trailing unpaired token is ignored. Example:
     * "[1.5,2,3,4]" gives LatLngs (1.5,2) and (3,4).
     */
    private void initVertexDataFromData(boolean isInitVertexPoint) {
        synchronized (this) {
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                String[] split = data.split(",");
                int len = split.length;
                int size = len / 2;
                points = new IPoint[size];
                synchronized (sourceLatLngs) {
                    this.sourceLatLngs.clear();
                    for (int i = 0; i < len; i += 2) {
                        int lonIndex = i + 1;
                        if (lonIndex < len) {
                            String lat = split[i];
                            String lon = split[lonIndex];
                            if (i == 0) {
                                lat = lat.replace("[", "");
                            }
                            if (lonIndex == len - 1) {
                                lon = lon.replace("]", "");
                            }
                            LatLng latLng = new LatLng(parseDouble1(lat), parseDouble1(lon), true);
                            sourceLatLngs.add(latLng);
                            Point point = VirtualEarthProjection.latLongToPixels(latLng.latitude, latLng.longitude, 20);
                            smoothPixels.add(point);
                            // Filled from the end, so pixel points are stored in reverse input
                            // order: with 3 pairs, pair 0 goes to slot 2.
                            points[size - 1 - i/2] = new IPoint(point.x - POINT_OFFSET_X, point.y - POINT_OFFSET_Y);
                        }
                    }
                    enableGetSmooth = true;
                }
                smoothLatlngs = countryHolePointVactuate.vactuateCountryHolePoints(smoothPixels,sourceLatLngs);
                // smoothPixels is appended to during parsing and is cleared once thinning has used
                // it, so the next parse starts empty.
                smoothPixels.clear();
                synchronized (this) {
                    // Marks the triangles stale so initVertexTriangle rebuilds them from the new
                    // sourceLatLngs.
                    isDataTriangleReady = false;
                }
                if (isInitVertexPoint) {
                    initVertexTriangle();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Set even when parsing threw, so draw proceeds with whatever buffer was last built;
            // drawShape returns when there is none.
            synchronized (this) {
                isDataReady = true;
            }
        }
    }

    /**
     * Digits before '.' build the integer part. After it, the k-th character adds digit/10^k, and
     * every character after the point advances k, digit or not. Other characters are skipped, and
     * a '-' in first position negates the result. Example: "-12.5" gives 12, then 12 + 5/10, then
     * -12.5; an empty string gives 0.
     */
    private static double parseDouble1(String d) {
        int len = d.length();
        double result = 0;
        boolean ret = true;
        // Number of characters seen since the last decimal point
        int offset = 0;
        for (int i = 0; i < len; ++i) {
            char ch = d.charAt(i);
            if (ch == '.') {
                ret = false;
                offset = 0;
                continue;
            }
            if (ch >= '0' && ch <= '9') {
                if (ret) {
                    result *= 10;
                    result += (ch - '0');
                } else {
                    result += (ch - '0') / (Math.pow(10, offset + 1));
                }
            }
            offset ++;
        }
        if (len > 0) {
            if (d.charAt(0) == '-') {
                result *= -1;
            }
        }
        return result;
    }



    private float[] mvp = new float[16];
    int vCount = 0;
    private final Object vertexLock = new Object();

    /**
     * Returns at once when the triangles are current. Otherwise it rebuilds points in reverse
     * order from sourceLatLngs under that list's lock, passes them to cy.a, and flattens the
     * returned IPoint array into x,y floats.
     */
    private void initVertexTriangle() {
        synchronized (this) {
            if (isDataTriangleReady) {
                return;
            }
        }
        synchronized (sourceLatLngs) {
            int size = sourceLatLngs.size();
            points = new IPoint[sourceLatLngs.size()];
            int i = 0;
            for (LatLng data : sourceLatLngs) {
                Point point = VirtualEarthProjection.latLongToPixels(data.latitude, data.longitude, 20);
                points[size - 1 - i] = new IPoint(point.x - POINT_OFFSET_X, point.y - POINT_OFFSET_Y);
                i++;
            }
        }
        IPoint[] tri = cy.a(points);
        vertices = new float[tri.length * 2];
        for (int i = 0; i < tri.length; i++) {
            vertices[i * 2] = tri[i].x;
            vertices[i * 2 + 1] = tri[i].y;
        }
        // The new buffer and its vertex count are published together under vertexLock for
        // drawShape.
        FloatBuffer newBuffer = eq.a(vertices);
        synchronized (vertexLock) {
            mVertexBuffer = newBuffer;
            vCount = vertices.length / 2;
        }

        synchronized (this) {
            isDataTriangleReady = true;
        }
    }

    /**
     * Only sets a flag: later setMapHole calls, and queued parse tasks not yet started, are
     * skipped; existing buffers remain.
     */
    public void destroy() {
        isDestroy = true;
    }

    public void setMapHole(String mapHole) {
        if (isDestroy) {
            return;
        }
        setData(mapHole);
    }

    public ArrayList<LatLng> getBoundLatlngs() {
        // Before the first parse an empty list is returned; afterwards smoothLatlngs, which is
        // null if the vacuator found the map delegate collected.
        if (enableGetSmooth) {
            return smoothLatlngs;
        }
        return nullList;
    }

    private ArrayList<LatLng> nullList = new ArrayList<>();

    /**
     * The vacuator receives the same map delegate; both hold it through weak references.
     */
    public StencilCountryHole(IAMapDelegate map) {
        mapDelegateWeakReference = new WeakReference<IAMapDelegate>(map);

        countryHolePointVactuate = new CountryHolePointVactuate(map);
    }

    private <T> T get(WeakReference<T> weakReference) {
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    private WeakReference<IAMapDelegate> mapDelegateWeakReference;
}
