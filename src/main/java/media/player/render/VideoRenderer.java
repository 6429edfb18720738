/*
 * Draws a video texture into a GL surface through a mesh shaped as a rectangle with rounded
 * corners and an optional triangular band on the left or right side; the texture is either OES
 * external or plain 2D. updateVertices turns pixel corner radii and the surface size into GL-space
 * points on a MeshBuilder. It then packs five quads, four six-segment corner fans and the optional
 * triangle into interleaved x, y, z, u, v vertices and short indices, and copies them into direct
 * buffers. setSurfaceSize must run with a current GL context before draw: it rebuilds the mesh,
 * compiles and links the shader pair, and looks up the attribute and uniform handles. draw then
 * binds the texture and buffers and issues one indexed triangle draw.
 */
package media.player.render;

import static android.opengl.GLES20.*;

import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.ParamChecker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Fields are public and read or written directly; each updateVertices call replaces vertices and
 * indices and refills or replaces both buffers.
 */
public class VideoRenderer {

    /**
     * Interleaved x, y, z, u, v floats, 20 bytes per vertex; null until the first updateVertices.
     */
    public FloatBuffer vertexBuffer;
    /**
     * Triangle-list indices into vertexBuffer; draw renders indices.length of them.
     */
    public ShortBuffer indexBuffer;
    /**
     * Program id and its attribute and uniform locations, filled by setSurfaceSize; program is
     * left at 0 when compiling or linking fails.
     */
    public int textureHandle;
    public int mvpMatrixHandle;
    public int stMatrixHandle;
    public int positionHandle;
    public int program;
    //视图尺寸
    public final Point surfaceSize = new Point();
    /**
     * Last built arrays: 260 floats and 102 indices, or 275 and 105 with the side band.
     */
    public float[] vertices;
    public short[] indices;
    //四个角的圆角半径(像素), 依次为左上/右上/右下/左下
    public RectF cornerRadii = new RectF();
    //单位矩阵
    public float[] mvpMatrix = new float[16];

    /**
     * Holds the computed layout points. updateVertices overwrites them on every call and reads
     * shapeType, bandWidth and triangleOffsetY from it.
     */
    public MeshBuilder mesh;
    public final RectF baseRect;

    //为true时输入为普通2D纹理, 否则为OES外部纹理
    public boolean pixelBufferBackground;

    /**
     * Vertex shader: positions go through uMVPMatrix and texture coordinates through uSTMatrix,
     * and only xy of the result is passed on.
     */
    public final String vertexShaderSource
      = "uniform mat4 uMVPMatrix;\n"
      + "uniform mat4 uSTMatrix;\n"
      + "attribute vec4 aPosition;\n"
      + "attribute vec4 aTextureCoord;\n"
      + "varying vec2 vTextureCoord;\n"
      + "void main() {\n"
      + "  gl_Position = uMVPMatrix * aPosition;\n"
      + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
      + "}\n";

    /**
     * Samples an external OES texture. setSurfaceSize uses it when pixelBufferBackground is false
     * and otherwise builds an equivalent sampler2D shader.
     */
    public final String fragmentShaderSource =
      "#extension GL_OES_EGL_image_external : require\n"
      + "precision mediump float;\n"
      + "varying vec2 vTextureCoord;\n"
      + "uniform samplerExternalOES sTexture;\n"
      + "void main() {\n"
      + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
      + "}\n";

    /**
     * Only sets up plain Java state with no GL calls, so no mesh or program exists until
     * setSurfaceSize runs.
     */
    public VideoRenderer(boolean pixelBufferBackground) {
        mesh = new MeshBuilder();
        // RectF(left -1, top 1, right 1, bottom -1) spans clip space with top above bottom, so
        // width() is 2 and height() is bottom - top = -2. The code negates height everywhere, and
        // v = (y - bottom) / 2 maps y = -1 to v = 0 and y = 1 to v = 1.
        baseRect = new RectF(-1.0f, 1.0f, 1.0f, -1.0f);
        // A 1 x 1 size keeps the divisors nonzero until setSurfaceSize runs; setCornerRadii checks x
        // > 1 to tell whether it has run.
        surfaceSize.set(1, 1);

        Matrix.setIdentityM(mvpMatrix, 0);

        this.pixelBufferBackground = pixelBufferBackground;
    }

    /**
     * Rebuilds the whole mesh from cornerRadii, surfaceSize and the mesh settings, then uploads it
     * into the direct buffers. Call again after any of these change.
     */
    public final void updateVertices() {
        //左上角
        float topLeftCornerRadiusX = cornerRadii.left / surfaceSize.x;
        // Each radius becomes a fraction of the surface width and of its height; e.g. a 40 px
        // radius on 800 x 600 gives 0.05 and about 0.067.
        float topLeftCornerRadiusY = cornerRadii.left / surfaceSize.y;
        //右上角
        float topRightCornerRadiusX = cornerRadii.top / surfaceSize.x;
        float topRightCornerRadiusY = cornerRadii.top / surfaceSize.y;
        //右下角
        float bottomRightCornerRadiusX = cornerRadii.right / surfaceSize.x;
        float bottomRightCornerRadiusY = cornerRadii.right / surfaceSize.y;
        //左下角
        float bottomLeftCornerRadiusX = cornerRadii.bottom / surfaceSize.x;
        float bottomLeftCornerRadiusY = cornerRadii.bottom / surfaceSize.y;

        //换算出各角在GL坐标系下的偏移量
        //左上角
        mesh.topLeftArc[0] = baseRect.width() * topLeftCornerRadiusX;
        // Negating the -2 height gives 2, and width() is also 2, so the example above becomes
        // offsets 0.1 and about 0.133 in clip space.
        mesh.topLeftArc[1] = -baseRect.height() * topLeftCornerRadiusY;
        //右上角
        mesh.topRightArc[0] = baseRect.width() * topRightCornerRadiusX;
        mesh.topRightArc[1] = -baseRect.height() * topRightCornerRadiusY;
        //右下角
        mesh.bottomRightArc[0] = baseRect.width() * bottomRightCornerRadiusX;
        mesh.bottomRightArc[1] = -baseRect.height() * bottomRightCornerRadiusY;
        //左下角
        mesh.bottomLeftArc[0] = baseRect.width() * bottomLeftCornerRadiusX;
        mesh.bottomLeftArc[1] = -baseRect.height() * bottomLeftCornerRadiusY;
        //顶部偏移量
        mesh.topOffset = (float) mesh.triangleOffsetY / surfaceSize.y * -baseRect.height();
        // A wider-than-tall surface gets a taller band.
        if (surfaceSize.x > surfaceSize.y) {
            mesh.bandHeight = 0.18239999f;
        } else {
            mesh.bandHeight = 0.08f;
        }

        //画左边半圆
        if (mesh.shapeType == 1 && mesh.bandWidth > 0) {
            ParamChecker.pmdCheck(baseRect.bottom, baseRect.right);
            if (mesh.shapeType == 1) {
                // Triangle with its tip on the left edge, topOffset below the top, and its base
                // bandWidth inward, bandHeight tall.
                mesh.leftArcStart[0] = baseRect.left;
                mesh.leftArcStart[1] = baseRect.top - mesh.topOffset;

                mesh.leftArcMid[0] = mesh.leftArcStart[0] + mesh.bandWidth;
                mesh.leftArcMid[1] = mesh.leftArcStart[1] + mesh.bandHeight / 2;

                mesh.leftArcEnd[0] = mesh.leftArcStart[0] + mesh.bandWidth;
                mesh.leftArcEnd[1] = mesh.leftArcStart[1] - mesh.bandHeight / 2;
            }
        }
        ParamChecker.pmdCheck(baseRect.right);
        if (mesh.shapeType == 1) {
            // Shape 1 moves the left edge inward by bandWidth to leave room for the band.
            mesh.leftEdgeTop[0] = baseRect.left + mesh.bandWidth;
            // The straight edge stops one corner radius below the top, where the top-left arc
            // begins; bottom plus the radius does the same at the lower end, since bottom is -1.
            mesh.leftEdgeTop[1] = baseRect.top - mesh.topLeftArc[1];

            mesh.leftEdgeBottom[0] = mesh.leftEdgeTop[0];
            mesh.leftEdgeBottom[1] = baseRect.bottom + mesh.bottomLeftArc[1];
        } else {
            mesh.leftEdgeTop[0] = baseRect.left;
            mesh.leftEdgeTop[1] = baseRect.top - mesh.topLeftArc[1];

            mesh.leftEdgeBottom[0] = baseRect.left;
            mesh.leftEdgeBottom[1] = baseRect.bottom + mesh.bottomLeftArc[1];
        }
        ParamChecker.pmdCheck(baseRect.bottom);
        // The top edge spans between the two upper arcs; the band shifts its left end inward for
        // shape 1 and its right end inward for shape 2.
        if (mesh.shapeType == 1) {
            mesh.topEdgeLeft[0] = baseRect.left + mesh.topLeftArc[0] + mesh.bandWidth;
            mesh.topEdgeLeft[1] = baseRect.top;

            mesh.topEdgeRight[0] = baseRect.right - mesh.topRightArc[0];
            mesh.topEdgeRight[1] = baseRect.top;
        } else if (mesh.shapeType == 2) {
            mesh.topEdgeLeft[0] = baseRect.left + mesh.topLeftArc[0];
            mesh.topEdgeLeft[1] = baseRect.top;

            mesh.topEdgeRight[0] = baseRect.right - mesh.topRightArc[0] - mesh.bandWidth;
            mesh.topEdgeRight[1] = baseRect.top;
        } else {
            mesh.topEdgeLeft[0] = baseRect.left + mesh.topLeftArc[0];
            mesh.topEdgeLeft[1] = baseRect.top;

            mesh.topEdgeRight[0] = baseRect.right - mesh.topRightArc[0];
            mesh.topEdgeRight[1] = baseRect.top;
        }

        ParamChecker.pmdCheck(baseRect.left);
        // Shape 2 insets the right edge by bandWidth, mirroring what shape 1 does on the left.
        if (mesh.shapeType == 2) {
            mesh.rightEdgeTop[0] = baseRect.right - mesh.bandWidth;
            mesh.rightEdgeTop[1] = baseRect.top - mesh.topRightArc[1];

            mesh.rightEdgeBottom[0] = mesh.rightEdgeTop[0];
            mesh.rightEdgeBottom[1] = baseRect.bottom + mesh.bottomRightArc[1];
        } else {
            mesh.rightEdgeTop[0] = baseRect.right;
            mesh.rightEdgeTop[1] = baseRect.top - mesh.topRightArc[1];

            mesh.rightEdgeBottom[0] = baseRect.right;
            mesh.rightEdgeBottom[1] = baseRect.bottom + mesh.bottomRightArc[1];
        }

        ParamChecker.pmdCheck(baseRect.top);
        // The bottom edge takes the same insets as the top edge.
        if (mesh.shapeType == 1) {
            mesh.bottomEdgeLeft[0] = baseRect.left + mesh.bottomLeftArc[0] + mesh.bandWidth;
            mesh.bottomEdgeLeft[1] = baseRect.bottom;

            mesh.bottomEdgeRight[0] = baseRect.right - mesh.bottomRightArc[0];
            mesh.bottomEdgeRight[1] = baseRect.bottom;
        } else if (mesh.shapeType == 2) {
            mesh.bottomEdgeLeft[0] = baseRect.left + mesh.bottomLeftArc[0];
            mesh.bottomEdgeLeft[1] = baseRect.bottom;

            mesh.bottomEdgeRight[0] = baseRect.right - mesh.bottomRightArc[0] - mesh.bandWidth;
            mesh.bottomEdgeRight[1] = baseRect.bottom;
        } else {
            mesh.bottomEdgeLeft[0] = baseRect.left + mesh.bottomLeftArc[0];
            mesh.bottomEdgeLeft[1] = baseRect.bottom;

            mesh.bottomEdgeRight[0] = baseRect.right - mesh.bottomRightArc[0];
            mesh.bottomEdgeRight[1] = baseRect.bottom;
        }

        ParamChecker.pmdCheck(baseRect.left, baseRect.bottom, baseRect.right, baseRect.top);
        // Inner corners take x from the top and bottom edge ends and y from the side edge ends.
        // Each therefore lies one radius in from both edges and serves as the center of its corner
        // arc.
        mesh.topLeft[0] = mesh.topEdgeLeft[0];
        mesh.topLeft[1] = mesh.leftEdgeTop[1];
        mesh.topRight[0] = mesh.topEdgeRight[0];
        mesh.topRight[1] = mesh.rightEdgeTop[1];
        mesh.bottomLeft[0] = mesh.bottomEdgeLeft[0];
        mesh.bottomLeft[1] = mesh.leftEdgeBottom[1];
        mesh.bottomRight[0] = mesh.bottomEdgeRight[0];
        mesh.bottomRight[1] = mesh.rightEdgeBottom[1];

        //画右半边半圆
        if (mesh.shapeType == 2 && mesh.bandWidth > 0) {
            ParamChecker.pmdCheck(baseRect.left, baseRect.bottom, baseRect.right);
            if (mesh.shapeType == 2) {
                mesh.leftArcStart[0] = mesh.rightEdgeTop[0] + mesh.bandWidth;
                mesh.leftArcStart[1] = baseRect.top - mesh.topOffset;

                mesh.leftArcMid[0] = mesh.rightEdgeTop[0];
                mesh.leftArcMid[1] = mesh.leftArcStart[1] - mesh.bandHeight / 2;

                mesh.leftArcEnd[0] = mesh.rightEdgeTop[0];
                mesh.leftArcEnd[1] = mesh.leftArcStart[1] + mesh.bandHeight / 2;
            }
        }

        //5个矩形与4段弧线, 带半圆区域时再加一个三角形
        int length = 260;
        int indexLength = 102;
        if ((mesh.shapeType == 1 || mesh.shapeType == 2) && mesh.bandWidth > 0) {
            length = 275;
            indexLength = 105;
        }

        // New arrays each call, so the arrays from the previous build are left untouched.
        float[] meshVertices = new float[length];
        short[] meshIndices = new short[indexLength];
        MeshBuilder.MeshBuffer meshBuffer = new MeshBuilder.MeshBuffer(meshVertices, meshIndices);

        //中间区域
        mesh.addQuad(meshBuffer, new float[][]{
                mesh.topLeft, mesh.topRight, mesh.bottomLeft, mesh.bottomRight
        }, baseRect, 0);
        // addQuad leaves the offsets unchanged, so each call is followed by advancing them past
        // the 4 vertices (20 floats) and 6 indices it wrote; skipping this would overwrite the
        // previous piece. Every point list below follows addQuad's top-left, top-right,
        // bottom-left, bottom-right order.
        meshBuffer.vertexOffset += 5 * 4;
        meshBuffer.indexOffset += 3 * 2;

        //左侧
        mesh.addQuad(meshBuffer, new float[][]{
                mesh.leftEdgeTop, mesh.topLeft, mesh.leftEdgeBottom, mesh.bottomLeft
        }, baseRect, 0);
        meshBuffer.vertexOffset += 5 * 4;
        meshBuffer.indexOffset += 3 * 2;

        //右侧
        mesh.addQuad(meshBuffer, new float[][]{
                mesh.topRight, mesh.rightEdgeTop, mesh.bottomRight, mesh.rightEdgeBottom
        }, baseRect, 0);
        meshBuffer.vertexOffset += 5 * 4;
        meshBuffer.indexOffset += 3 * 2;

        //Top区域
        mesh.addQuad(meshBuffer, new float[][]{
                mesh.topEdgeLeft, mesh.topLeft, mesh.topEdgeRight, mesh.topRight
        }, baseRect, 0);
        meshBuffer.vertexOffset += 5 * 4;
        meshBuffer.indexOffset += 3 * 2;

        //Bottom区域
        mesh.addQuad(meshBuffer, new float[][]{
                mesh.bottomLeft, mesh.bottomEdgeLeft, mesh.bottomRight, mesh.bottomEdgeRight
        }, baseRect, 0);
        meshBuffer.vertexOffset += 5 * 4;
        meshBuffer.indexOffset += 3 * 2;

        //左上角弧线
        mesh.addArc(meshBuffer, mesh.topLeft, mesh.topLeftArc, (float) Math.PI, (float) Math.PI / 2, 6, baseRect, 0);
        // Each 6-segment fan writes 8 vertices and 18 indices. The top-left sweep runs from π to
        // π/2, from the arc's left end up to its top end around topLeft. The other corners use the
        // quarter turns π/2 to 0, 3π/2 to 2π, and π to 3π/2.
        meshBuffer.vertexOffset += 5 * 8;
        meshBuffer.indexOffset += 3 * 6;

        //画右上角
        mesh.addArc(meshBuffer, mesh.topRight, mesh.topRightArc, (float) (Math.PI / 2), 0, 6, baseRect, 0);
        meshBuffer.vertexOffset += 5 * 8;
        meshBuffer.indexOffset += 3 * 6;

        //画右下角
        mesh.addArc(meshBuffer, mesh.bottomRight, mesh.bottomRightArc, (float) (Math.PI * 3 / 2), (float) (Math.PI * 2), 6, baseRect, 0);
        meshBuffer.vertexOffset += 5 * 8;
        meshBuffer.indexOffset += 3 * 6;

        //画左下角
        mesh.addArc(meshBuffer, mesh.bottomLeft, mesh.bottomLeftArc, (float) Math.PI, (float) (Math.PI * 3 / 2), 6, baseRect, 0);
        meshBuffer.vertexOffset += 5 * 8;
        meshBuffer.indexOffset += 3 * 6;

        //侧边半圆区域, 用一个三角形绘制
        if ((mesh.shapeType == 1 || mesh.shapeType == 2) && mesh.bandWidth > 0) {
            // Writes the band triangle the same way addQuad writes a quad, but with three vertices
            // and a single triangle. The offsets are not advanced afterwards because nothing is
            // written after it.
            float[][] triangle = {mesh.leftArcStart, mesh.leftArcMid, mesh.leftArcEnd};
            float[] triangleVertices = meshBuffer.vertices;
            short[] triangleIndices = meshBuffer.indices;
            int indexOffset = meshBuffer.indexOffset;
            int vertexOffset = meshBuffer.vertexOffset;
            int size = 0;
            int stride = 5;
            for (float[] v : triangle) {
                triangleVertices[stride * size + 0 + vertexOffset] = v[0];
                triangleVertices[stride * size + 1 + vertexOffset] = v[1];
                triangleVertices[stride * size + 2 + vertexOffset] = 0;
                triangleVertices[stride * size + 3 + vertexOffset] = (v[0] - baseRect.left) / baseRect.width();
                triangleVertices[stride * size + 4 + vertexOffset] = (v[1] - baseRect.bottom) /
                        -baseRect.height();
                size++;
            }
            short idxStart = (short) ((vertexOffset / stride));
            triangleIndices[0 + indexOffset] = idxStart;
            triangleIndices[1 + indexOffset] = (short) (idxStart + 1);
            triangleIndices[2 + indexOffset] = (short) (idxStart + 2);
        }

        // Kept so draw can take its element count from indices.length.
        vertices = meshBuffer.vertices;
        indices = meshBuffer.indices;

        // clear() resets position and limit so the buffers can be refilled; a mesh that grew (the
        // band added) gets new ones. position(0) after put makes GL read from the start.
        if (vertexBuffer != null && vertexBuffer.capacity() >= vertices.length) {
            vertexBuffer.clear();
        } else {
            // 4 bytes per float, in native byte order so GL reads the values as written.
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        if (indexBuffer != null && indexBuffer.capacity() >= indices.length) {
            indexBuffer.clear();
        } else {
            // 2 bytes per short.
            indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        }
        vertexBuffer.put(vertices).position(0);
        indexBuffer.put(indices).position(0);
    }

    /**
     * Logs and throws on the first pending GL error, so the loop body runs at most once; op names
     * the failing call in the message.
     */
    public final void checkGlError(String op) {
        int error;
        while ((error = glGetError()) != GL_NO_ERROR) {
            Logger.D("VideoRender", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Returns the linked program id. It returns 0 if either shader fails to compile, or if linking
     * fails, in which case the program is deleted. Needs a current GL context.
     */
    public final int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }

        int program = glCreateProgram();
        if (program != 0) {
            glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            glAttachShader(program, pixelShader);
            checkGlError("glAttachShader");
            glLinkProgram(program);
            int[] linkStatus = new int[1];
            glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GL_TRUE) {
                Logger.D("VideoRender", "Could not link program: ");
                Logger.D("VideoRender", glGetProgramInfoLog(program));
                glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /**
     * Returns the compiled shader id. On a compile failure it logs the info log, deletes the
     * shader and returns 0.
     */
    public final int loadShader(int shaderType, String source) {
        int shader = glCreateShader(shaderType);
        if (shader != 0) {
            glShaderSource(shader, source);
            glCompileShader(shader);
            int[] compiled = new int[1];
            glGetShaderiv(shader, GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Logger.D("VideoRender", "Could not compile shader " + shaderType + ":");
                Logger.D("VideoRender", glGetShaderInfoLog(shader));
                glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Requires a successful setSurfaceSize first, so that program, handles and buffers exist;
     * vertexBuffer is null before that. Clears to fully transparent black, then draws the whole
     * mesh in one indexed call.
     */
    public void draw(int texIn, float[] stMatrix, float[] mvpMatrix) {
        glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glUseProgram(program);
        checkGlError("glUseProgram");

        glActiveTexture(GL_TEXTURE0);
        // Uses the OES target for external textures when pixelBufferBackground is false and plain
        // 2D otherwise; this must match the sampler type chosen in setSurfaceSize.
        glBindTexture(!pixelBufferBackground ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GL_TEXTURE_2D, texIn);

        vertexBuffer.position(0);
        // A stride of 20 bytes is 5 floats; the position attribute reads x, y, z starting at float
        // 0.
        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, 20, vertexBuffer);
        checkGlError("glVertexAttribPointer maPosition");
        glEnableVertexAttribArray(positionHandle);
        checkGlError("glEnableVertexAttribArray maPositionHandle");
        // Moving the buffer position to 3 makes the texture attribute start at u of the first
        // vertex; the position pointer was already taken at position 0.
        vertexBuffer.position(3);
        glVertexAttribPointer(textureHandle, 2, GL_FLOAT, false, 20, vertexBuffer);
        checkGlError("glVertexAttribPointer maTextureHandle");
        glEnableVertexAttribArray(textureHandle);
        checkGlError("glEnableVertexAttribArray maTextureHandle");

        if (!pixelBufferBackground) {
            Matrix.scaleM(mvpMatrix, 0, 1f, 1f, 1f);
        }
        // Uses the mvpMatrix argument, which shadows the field of the same name.
        glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);

        // glFinish blocks until GL has completed this draw before returning.
        glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        checkGlError("glDrawElements");
        GLES20.glFinish();
    }

    /**
     * Needs a current GL context. It rebuilds the mesh for the new size, then creates a new
     * program on every call and looks up its four locations. A failed build returns early with
     * program 0 and the handles unchanged; a missing attribute or uniform throws.
     */
    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        surfaceSize.set(surfaceWidth, surfaceHeight);
        updateVertices();

        // The sampler type follows pixelBufferBackground: samplerExternalOES when false, sampler2D
        // when true.
        program = createProgram(vertexShaderSource, !pixelBufferBackground ? fragmentShaderSource :
          "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n");
        if (program == 0) {
            return;
        }
        // -1 means the linked program has no active attribute by that name.
        positionHandle = glGetAttribLocation(program, "aPosition");
        checkGlError("glGetAttribLocation aPosition");
        if (positionHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }
        textureHandle = glGetAttribLocation(program, "aTextureCoord");
        checkGlError("glGetAttribLocation aTextureCoord");
        if (textureHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }

        mvpMatrixHandle = glGetUniformLocation(program, "uMVPMatrix");
        checkGlError("glGetUniformLocation uMVPMatrix");
        if (mvpMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uMVPMatrix");
        }

        stMatrixHandle = glGetUniformLocation(program, "uSTMatrix");
        checkGlError("glGetUniformLocation uSTMatrix");
        if (stMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uSTMatrix");
        }
    }

    /**
     * Stores the pixel radii in cornerRadii's left, top, right and bottom fields. Before a surface
     * size is set, the mesh is not rebuilt here and setSurfaceSize's rebuild picks the radii up
     * later.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        //依次为左上、右上、右下、左下的圆角半径
        cornerRadii.left = topLeft;
        cornerRadii.top = topRight;
        cornerRadii.right = bottomRight;
        cornerRadii.bottom = bottomLeft;
        if (surfaceSize.x > 1) {
            updateVertices();
        }
    }
}
