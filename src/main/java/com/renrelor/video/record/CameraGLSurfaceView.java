/*
 * Shows a camera preview through OpenGL ES 2.0. onSurfaceCreated makes an external OES texture,
 * wraps it in a SurfaceTexture that a camera can write into (returned by getSurfaceTexture), and
 * builds the renderer. Each new camera frame calls requestRender, so onDrawFrame draws only when a
 * frame is ready: it latches the frame into the texture and draws one full-screen quad.
 * updateCameraSize picks texture coordinates for the rotation, crops to a square and picks the
 * mirrored shader for any camId other than the back-facing one. SurfaceCallback tells the owner
 * when the renderer exists, so it can attach the camera and call updateCameraSize, and when the
 * size first changes.
 */
package com.renrelor.video.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraGLSurfaceView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    /**
     * Null until onSurfaceCreated runs, so updateCameraSize called earlier throws
     * NullPointerException.
     */
    OesTextureRenderer renderer = null;

    /**
     * Stays -1 until onSurfaceCreated generates the OES texture.
     */
    int textureId = -1;
    SurfaceTexture surfaceTexture;
    SurfaceCallback surfaceListener;
    Context context;
    Bitmap cachedBitmap = null;
    Bitmap snapshotBitmap = null;
    volatile boolean enabled = true;
    private IntBuffer intBuffer = null;
    volatile Boolean active = false;
    /**
     * Set once and never reset, so onRendererChanged fires only on the first onSurfaceChanged for
     * this view, even if the surface is created again.
     */
    Boolean notified = false;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // ES 2 is required because the renderer compiles GLSL shaders through GLES20.
        this.setEGLContextClientVersion(2);
        this.setRenderer(this);
        // With this mode, frames are drawn only when onFrameAvailable calls requestRender, not
        // continuously.
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        Log.i("CameraGLSurfaceView thread id", Thread.currentThread().getId() + "");
    }

    public final SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public final void updateCameraSize(int w, int h, int camId, int rotate) {
        // Runs on the caller's thread and rewrites the texture-coordinate buffer and program that
        // draw() reads on the GL thread.
        this.renderer.configure(w, h, camId, rotate);
        Log.i("CameraGLSurfaceView", "camera changed " + camId);
    }
    
    public final void setSurfaceListener(SurfaceCallback surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        Log.i("CameraGLSurfaceView", "onDrawFrame...");
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Must run on the GL thread with the context current; it latches the newest camera frame
        // into textureId before the quad is drawn.
        surfaceTexture.updateTexImage();
        float[] mtx = new float[16];
        surfaceTexture.getTransformMatrix(mtx);

        renderer.draw();

    }

    /*
     * Called by system on another thread, as an encourage for us to render new
     * frame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture thisSurfaceTexture) {
        Log.i("CameraGLSurfaceView", "onFrameAvailable...");
        // requestRender may be called from any thread; it only queues one onDrawFrame on the GL
        // thread.
        requestRender();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Log.i("CameraGLSurfaceView", "onSurfaceChanged...");
        GLES20.glViewport(0, 0, width, height);

        // The owner is told only once, even though the viewport is reset on every size change.
        if (!notified && surfaceListener != null) {
            notified = true;
            surfaceListener.onRendererChanged();
        }

    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Log.i("CameraGLSurfaceView", "onSurfaceCreated...");
       /*
        * Create the OES texture that will receive the camera image
        */
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // External OES textures accept only linear or nearest filtering and clamp-to-edge
        // wrapping, which these four settings choose.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        textureId = textures[0];
        // When the surface is created again with a new GL context, the old SurfaceTexture is
        // released and a new one is bound to the new texture. The owner must then reattach the
        // camera to it, which onRendererCreated signals.
        if (surfaceTexture != null) surfaceTexture.release();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);

        // Built here because its constructor compiles shaders, which needs the GL context current
        // on this thread.
        renderer = new OesTextureRenderer(textureId);

        if (surfaceListener != null) {
            surfaceListener.onRendererCreated();
        }
    }
    
    public interface SurfaceCallback {
        public void onRendererCreated();
        public void onRendererChanged();
    }
    
    private final class OesTextureRenderer {
        /**
         * Passes the clip-space position through and hands the texture coordinate to the fragment
         * stage unchanged.
         */
        private final String vertexShaderCode =
                "attribute vec4 vPosition;\n" + "attribute vec2 inputTextureCoordinate;\n"
                        + "varying vec2 textureCoordinate;\n" + "void main()\n" + "{\n"
                        + "gl_Position = vPosition;\n" + "textureCoordinate = inputTextureCoordinate;\n"

                        + "}\n";
  
        /**
         * Samples at 1 - x, which mirrors the image left to right; configure uses it for non-back
         * cameras.
         */
        private final String flipFragmentShaderCode =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform samplerExternalOES s_texture;\n" +
                "uniform float faceflag;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D( s_texture, vec2(1.0-textureCoordinate.x, textureCoordinate.y) );\n" +
                "}";
        
      private final String fragmentShaderCode =
          "#extension GL_OES_EGL_image_external : require\n" +
          "precision mediump float;\n" +
          "varying vec2 textureCoordinate;\n" +
          "uniform samplerExternalOES s_texture;\n" +
          "uniform float faceflag;\n" +
          "void main() {\n" +
          "   gl_FragColor = texture2D( s_texture, textureCoordinate);\n" +
          "}";

        private int positionHandle;
        private int texCoordHandle;

        /**
         * Defaults used by adjustTexCoords until configure supplies the real preview size.
         */
        private int previewWidth = 640, previewHeight = 480;

        /**
         * Both are 480, so the target shape is a square; configure sets them to 480 again.
         */
        private int aspectWidth = 480, aspectHeight = 480;
        int surfaceWidth, surfaceHeight;
        int rotation = 0;
        private int facing = 0;
        private final int plainProgram;
        private final int flippedProgram;
        private int currentProgram;

        private FloatBuffer vertexBuffer;
        private ShortBuffer indexBuffer;
        private FloatBuffer texCoordBuffer;
        /**
         * Two triangles, vertices 0-1-2 and 0-2-3, cover the quad made by the four corners in
         * vertexCoords.
         */
        private short drawOrder[] = {0, 1, 2, 0, 2, 3}; // order to draw vertices
        private int textureId;
        /**
         * 8 bytes per vertex: two floats of four bytes each, for both the position and texture
         * arrays.
         */
        private final int vertexStride = 2 * 4;
        private static final int COORDS_PER_VERTEX = 2;
        /**
         * Corners in clip space, in the order top-left, bottom-left, bottom-right, top-right.
         */
        final float vertexCoords[] = {
                -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f
        };

        /**
         * Each array gives one (s, t) pair per corner in vertexCoords order. The 90, 180 and 270
         * arrays are the 0 array shifted by one, two and three corners, which turns the image in
         * quarter turns.
         */
        final float texCoordsRot90[] = {
                0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f
        };
        
        final float texCoordsRot0[] = {
                0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f
        };
        
        final float texCoordsRot180[] = {
                1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f
        };
        
        final float texCoordsRot270[] = {
                1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f
        };
        
        
        /**
         * Used unadjusted by the constructor until configure sets the buffer.
         */
        float texCoords[] = texCoordsRot90;

        /**
         * Computes the matrix as scale times translate, so s becomes scale * s + (1 - scale) / 2
         * and t is unchanged. For a 640x480 preview scale is 0.75, s 0 maps to 0.125 and s 1 to
         * 0.875, keeping the middle 75% and cropping the wider side to a square.
         */
        private float[] adjustTexCoords(float[] texCoords) {
            float[] mtx = new float[16];
            Matrix.setIdentityM(mtx, 0);

            float scale = (previewHeight * 1.0f / (previewWidth));

            Matrix.scaleM(mtx, 0, scale, 1, 1.0f);
            Matrix.translateM(mtx, 0, (1 - scale) / 2 * 1.0f / scale, 0.0f, 0.0f);

            float[] adjusted = new float[texCoords.length];
            float[] transformed = new float[4];
            for (int i = 0; i < texCoords.length; i += 2) {
                Matrix.multiplyMV(transformed, 0, mtx, 0, new float[] {
                        texCoords[i], texCoords[i + 1], 0, 1
                }, 0);
                adjusted[i] = transformed[0];
                adjusted[i + 1] = transformed[1];
            }

            return adjusted;
        }

        public final void draw() {
            // The attribute locations below are looked up again on every draw because
            // currentProgram can switch between the two programs.
            GLES20.glUseProgram(currentProgram);

            // put texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

            // vertex
            positionHandle = GLES20.glGetAttribLocation(currentProgram, "vPosition");
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

            // texture
            texCoordHandle = GLES20.glGetAttribLocation(currentProgram, "inputTextureCoordinate");
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glVertexAttribPointer(texCoordHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, texCoordBuffer);

            // Draws six indices, the two triangles, from the index buffer.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT,
                    indexBuffer);
            // Attributes are disabled again so this draw leaves no vertex arrays enabled.
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }

        public final void configure(int cameraWidth, int cameraHeight, int camId, int rotate) {
            previewHeight = cameraHeight;
            previewWidth = cameraWidth;
            facing = camId;

            aspectHeight = 480;
            aspectWidth = 480;

            rotation = rotate;

            // Trace for 640x480: 480*480 < 480*640, so the surface size becomes 480 by 480*480/480
            // = 480.
            if (previewHeight * aspectHeight < aspectWidth * previewWidth) {
                surfaceWidth = previewHeight;
                surfaceHeight = previewHeight * aspectHeight / aspectWidth;
            } else {
                surfaceHeight = previewWidth;
                surfaceWidth = previewHeight * previewWidth / aspectHeight;
            }
            
            Log.w("preview rotate", rotate +"");
            
            // A rotation other than 0, 90, 180 or 270 keeps the previously chosen coordinates.
            if (rotate == 0) {
                texCoords = texCoordsRot0;
            } else if (rotate == 90) {
                texCoords = texCoordsRot90;
            } else if (rotate == 180) {
                texCoords = texCoordsRot180;
            } else if (rotate == 270) {
                texCoords = texCoordsRot270;
            }

            // clear resets the position so put writes from index 0, and position(0) rewinds it for
            // glVertexAttribPointer.
            texCoordBuffer.clear();
            texCoordBuffer.put(adjustTexCoords(texCoords));
            texCoordBuffer.position(0);
            
            // A camId equal to CAMERA_FACING_BACK uses the plain program; any other value uses the
            // mirrored one.
            currentProgram = (facing == Camera.CameraInfo.CAMERA_FACING_BACK ? plainProgram : flippedProgram);

        }

        /**
         * Must run on the GL thread with a current context, as onSurfaceCreated does. The buffers
         * are direct and in native byte order because GL reads them from native memory.
         */
        public OesTextureRenderer(int texId) {
            textureId = texId;

            ByteBuffer bb = ByteBuffer.allocateDirect(vertexCoords.length * 4);
            bb.order(ByteOrder.nativeOrder());
            vertexBuffer = bb.asFloatBuffer();
            vertexBuffer.put(vertexCoords);
            vertexBuffer.position(0);
            
            ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
            dlb.order(ByteOrder.nativeOrder());
            indexBuffer = dlb.asShortBuffer();
            indexBuffer.put(drawOrder);
            indexBuffer.position(0);

            texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);

            int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
            GLES20.glShaderSource(vertexShader, vertexShaderCode);
            GLES20.glCompileShader(vertexShader);

            // A second vertex shader object from the same source, so each program gets its own.
            int plainVertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
            GLES20.glShaderSource(plainVertexShader, vertexShaderCode);
            GLES20.glCompileShader(plainVertexShader);

            int fragShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            GLES20.glShaderSource(fragShader, fragmentShaderCode);
            GLES20.glCompileShader(fragShader);

            int flipFragShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            GLES20.glShaderSource(flipFragShader, flipFragmentShaderCode);
            GLES20.glCompileShader(flipFragShader);

            plainProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(plainProgram, plainVertexShader);
            GLES20.glAttachShader(plainProgram, fragShader);
            GLES20.glLinkProgram(plainProgram);

            // Deleting shaders after linking only marks them; GL frees them once no program uses
            // them.
            GLES20.glDeleteShader(plainVertexShader);
            GLES20.glDeleteShader(fragShader);

            flippedProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(flippedProgram, vertexShader);
            GLES20.glAttachShader(flippedProgram, flipFragShader);
            GLES20.glLinkProgram(flippedProgram);
            
            GLES20.glDeleteShader(flipFragShader);
            GLES20.glDeleteShader(vertexShader);

            currentProgram = plainProgram;
        }
    }

}
