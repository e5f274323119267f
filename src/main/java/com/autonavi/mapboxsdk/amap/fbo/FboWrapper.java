/*
 * Renders the map into an offscreen framebuffer and then draws that framebuffer's texture onto the
 * screen. onSurfaceCreated makes a new FBORenderer and drops the old framebuffer id and texture
 * quad. onSurfaceChanged sizes the framebuffer to the surface size scaled by the two factors.
 * bindFBO is called before drawing into the framebuffer and drawFBOToTexture after.
 * drawFBOToTexture saves part of the GL state and bindFBO restores it, so the state saved at the
 * end of one frame is put back at the start of the next.
 */
package com.autonavi.mapboxsdk.amap.fbo;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.autonavi.mapboxsdk.amap.AMapRendererExtraImp;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * fbo包装类
 */
public class FboWrapper {

    /**
     * When false, the framebuffer binding, clearing, viewport and blend/test setup are skipped;
     * the state save and restore and the quad drawing still run.
     */
    boolean USE_FBO = true;

    private FBORenderer fbor;

    private MapBoxTextureRect textureRect;
    /**
     * Set to identity in onSurfaceChanged and passed unchanged to drawSelf.
     */
    float[] mvp = new float[16];

    private float mapBoxWidthScale = 1.0f;

    private float mapBoxHeightScale = 1.0f;

    private int mWidth;
    private int mHeight;

    /**
     * Zero means no framebuffer exists yet on the current surface, so onSurfaceChanged creates one
     * instead of resizing; zero is also the default framebuffer, so bindFBO before that targets
     * the screen.
     */
    private int fboId;

    private boolean isStencilCountryHoleEnable = true;
    private boolean isDrawTextRect = false;//是否绘制mapbox

    /**
     * Reusable one- and four-element buffers for the glGet calls, so saving state allocates
     * nothing per frame.
     */
    private int[] gl_int_temp = new int[]{0};
    private boolean[] gl_bool_temp = new boolean[]{false};
    private float[] gl_float_4_temp = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    /**
     * Values captured by pushGLState and put back by popGLState; before the first push they hold
     * their Java defaults, so the first bindFBO restores depth mask false and a zero clear colour.
     */
    private int element_array_buf_binding = 0;
    private int array_buf_binding = 0;
    boolean depthMask = false;
    private int pixel_store_value = 0;
    private float clear_r = 0.0f;
    private float clear_g = 0.0f;
    private float clear_b = 0.0f;
    private float clear_a = 0.0f;
    private AMapRendererExtraImp aMapRendererExtraImp;

    public FboWrapper(float mapBoxWidthScale, float mapBoxHeightScale, AMapRendererExtraImp aMapRendererExtraImp){
        this.mapBoxWidthScale = mapBoxWidthScale;
        this.mapBoxHeightScale = mapBoxHeightScale;
        this.aMapRendererExtraImp = aMapRendererExtraImp;
    }

    public void setStencilEnable(boolean isStencilEnable){
        this.isStencilCountryHoleEnable = isStencilEnable;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        fbor = new FBORenderer();
        fboId = 0;
        textureRect = null;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        if (fbor != null) {
            // Framebuffer size is the surface size times the scale, truncated: a 1081x1920 surface
            // at 0.5 gives 540x960.
            fbor.setSize((int) (mWidth * mapBoxWidthScale), (int) (mHeight * mapBoxHeightScale));
            // The first size after surface creation allocates the framebuffer; later size changes
            // resize the existing one.
            if (fboId == 0) {
                fboId = fbor.InitiateFrameBuffer();
            } else {
                fbor.reSetSize();
            }
        }
        Matrix.setIdentityM(mvp, 0);
    }

    public void bindFBO() {
        if (USE_FBO) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
            // The clear runs before the state restore below, so it uses whatever clear colour is
            // current, not the saved one.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
            GLES20.glViewport(0, 0, (int) (mWidth * mapBoxWidthScale), (int) (mHeight * mapBoxHeightScale));
        }
        popGLState();
        if (USE_FBO) {
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            //开启模板测试
            GLES20.glEnable(GLES20.GL_STENCIL_TEST);
            //开启深度测试
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            //配置深度测试，当像素通过深度测试时则进行像素替换
            GLES20.glDepthFunc(GLES20.GL_LEQUAL);
            //配置模板测试，当像素通过模板测试时则进行像素替换
            GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);
        }
    }

    public void setDrawTextRect(boolean isDrawTextRect){
        this.isDrawTextRect = isDrawTextRect;
    }

    public void drawFBOToTexture(int width, int height, float[] matrix) {
        //保存当前GL状态
        pushGLState();
        if (USE_FBO) {
            // Drawing returns to the default framebuffer at the full, unscaled surface size, with
            // stencil testing off.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
                    0);
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            GLES20.glViewport(0, 0, mWidth,
                    mHeight);

        }

        if (fbor == null){
            return;
        }
        // The quad is built lazily on the first draw after onSurfaceCreated cleared it, and
        // samples the FBORenderer's texture.
        if (textureRect == null) {
            textureRect = new MapBoxTextureRect();
            textureRect.initShader();
            textureRect.setTextureID(fbor.fboTex);
        }

        if (textureRect != null && isDrawTextRect) {
            // The country-hole render request is made only when the quad is actually drawn and
            // stencil use is enabled.
            if (aMapRendererExtraImp != null && isStencilCountryHoleEnable) {
                aMapRendererExtraImp.requestRendererCountryHole();
            }
            textureRect.drawSelf(mvp);
        }
    }

    /**
     * 保存GL状态
     */
    private void pushGLState() {
        //获取ELEMENT_ARRAY_BUFFER绑定的目标
        GLES20.glGetIntegerv(GLES20.GL_ELEMENT_ARRAY_BUFFER_BINDING, gl_int_temp, 0);
        element_array_buf_binding = gl_int_temp[0];
        //获取ARRAY_BUFFER绑定的目标
        GLES20.glGetIntegerv(GLES20.GL_ARRAY_BUFFER_BINDING, gl_int_temp, 0);
        array_buf_binding = gl_int_temp[0];
        //获取深度写入掩码
        GLES20.glGetBooleanv(GLES20.GL_DEPTH_WRITEMASK, gl_bool_temp, 0);
        depthMask = gl_bool_temp[0];
        //获取像素解包对齐值
        GLES20.glGetIntegerv(GLES20.GL_UNPACK_ALIGNMENT, gl_int_temp, 0);
        pixel_store_value = gl_int_temp[0];
        // Depth writes are forced on, both buffer bindings cleared and unpack alignment set to 1
        // for the quad draw; popGLState puts the saved values back.
        if (!depthMask) {
            GLES20.glDepthMask(true);
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);//绑定0号顶点缓冲
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        if (pixel_store_value != 0) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        }
        GLES20.glGetFloatv(GLES20.GL_COLOR_CLEAR_VALUE, gl_float_4_temp, 0);
        clear_r = gl_float_4_temp[0];
        clear_g = gl_float_4_temp[1];
        clear_b = gl_float_4_temp[2];
        clear_a = gl_float_4_temp[3];


    }

    /**
     * 恢复GL状态
     */
    private void popGLState() {
        GLES20.glGetFloatv(GLES20.GL_COLOR_CLEAR_VALUE, gl_float_4_temp, 0);
        // The clear colour is written back only when it differs from the saved value, avoiding a
        // redundant GL call.
        if (gl_float_4_temp[0] != clear_r || gl_float_4_temp[1] != clear_g || gl_float_4_temp[2] != clear_b || gl_float_4_temp[3] != clear_a) {
            GLES20.glClearColor(clear_r, clear_g, clear_b, clear_a);
        }
        // A saved binding of zero is not rebound; pushGLState already unbound both targets, so
        // they stay at zero.
        if (array_buf_binding != 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, array_buf_binding);//绑定原始顶点缓冲
        }
        if (element_array_buf_binding != 0) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, element_array_buf_binding);
        }
        GLES20.glDepthMask(depthMask);
        if (pixel_store_value != 0) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, pixel_store_value);
        }
    }

    public void destroy() {
        if (fbor != null) {
            fbor.destroy();
        }
        // Dropping the reference lets the next drawFBOToTexture build a new quad.
        if (textureRect != null) {
            textureRect.destroy();
            this.textureRect = null;
        }
    }

}
