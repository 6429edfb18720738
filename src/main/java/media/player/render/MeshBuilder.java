/*
 * Writes rounded-rectangle geometry into shared float and short arrays. Each vertex takes five
 * floats: x, y, z, and a texture u, v derived from where the point sits inside a base rectangle.
 * Each triangle takes three short indices. addQuad and addArc write at the MeshBuffer's current
 * offsets but never advance them, so the caller must add the sizes just written before the next
 * call. The public point and radius fields hold a layout that a caller computes and then reads
 * back while assembling the mesh.
 */
package media.player.render;

import android.graphics.RectF;

import com.alipay.multimedia.gles.GlUtil;
import com.alipay.xmedia.common.biz.utils.AppUtils;

/**
 * 自定义网格构造器, 用于构造视频渲染所需的网格数据
 **/
public class MeshBuilder {

    /**
     * Destination arrays plus write positions. vertexOffset counts floats (five per vertex) and
     * indexOffset counts shorts; the caller advances both.
     */
    public static class MeshBuffer {

        public float[] vertices;
        public short[] indices;
        public int vertexOffset = 0;
        public int indexOffset = 0;

        public MeshBuffer(float[] vertices, short[] indices) {
            this.vertices = vertices;
            this.indices = indices;
        }
    }

    //0: 普通圆角矩形, 1: 左侧带半圆区域, 2: 右侧带半圆区域
    public int shapeType = 0;

    //侧边半圆区域的宽度
    public float bandWidth = 0.057f;
    //视图偏移量
    public float topOffset = 0.0f;
    /**
     * Treated as pixels: updateVertices divides it by the surface height and scales it into GL
     * units to get topOffset.
     */
    public int triangleOffsetY = GlUtil.getDefaltTriangleOffsetY(AppUtils.getApplicationContext());
    //半圆区域高度
    public float bandHeight = 0.08f;

    /**
     * Endpoints of the four straight outer edges, where each edge meets a corner arc; each array
     * is an x, y pair.
     */
    public float[] leftEdgeTop = new float[2];
    public float[] leftEdgeBottom = new float[2];
    public float[] topEdgeLeft = new float[2];
    public float[] topEdgeRight = new float[2];
    public float[] rightEdgeTop = new float[2];
    public float[] rightEdgeBottom = new float[2];
    public float[] bottomEdgeLeft = new float[2];
    public float[] bottomEdgeRight = new float[2];

    //内部矩形的四个角
    public float[] topLeft = new float[2];
    public float[] topRight = new float[2];
    public float[] bottomRight = new float[2];
    public float[] bottomLeft = new float[2];

    /**
     * Per-corner radii in GL units as (x, y), passed to addArc as the ellipse semi-axes.
     */
    public float[] topLeftArc = new float[2];
    public float[] topRightArc = new float[2];
    public float[] bottomRightArc = new float[2];
    public float[] bottomLeftArc = new float[2];

    //半岛型区域
    public float[] leftArcStart = new float[2];
    /**
     * Shape 2 fills these same three points as well, with the triangle placed on the right side.
     */
    public float[] leftArcMid = new float[2];
    public float[] leftArcEnd = new float[2];


    /**
     * Writes exactly four points as vertices and two triangles (0,1,2) and (1,2,3). The points
     * must come in top-left, top-right, bottom-left, bottom-right order so the shared diagonal
     * runs top-right to bottom-left and the quad is tiled once. With base rectangle left -1, top
     * 1, right 1, bottom -1, width() is 2 and height() is -2, so a point (0, 0.5) gets u = 0.5 and
     * v = (0.5 + 1) / 2 = 0.75.
     */
    public final void addQuad(MeshBuffer meshBuffer, float[][] quad, RectF baseRect, float z) {
        float[] vertices = meshBuffer.vertices;
        short[] indices = meshBuffer.indices;
        int indexOffset = meshBuffer.indexOffset;
        int vertexOffset = meshBuffer.vertexOffset;
        int size = 0;
        for (float[] v : quad) {
            vertices[5 * size + 0 + vertexOffset] = v[0];
            vertices[5 * size + 1 + vertexOffset] = v[1];
            vertices[5 * size + 2 + vertexOffset] = z;
            vertices[5 * size + 3 + vertexOffset] = (v[0] - baseRect.left) / baseRect.width();
            vertices[5 * size + 4 + vertexOffset] = (v[1] - baseRect.bottom) / -baseRect.height();
            size++;
        }
        // Vertex number of the first written vertex, since each vertex spans five floats; e.g.
        // vertexOffset 40 gives index 8.
        short idxStart = (short) ((vertexOffset / 5));
        //idx: [0, 1, 2, 1, 2, 3]
        indices[indexOffset + 0] = idxStart;
        indices[indexOffset + 1] = (short) (idxStart + 1);
        indices[indexOffset + 2] = (short) (idxStart + 2);
        indices[indexOffset + 3] = (short) (idxStart + 1);
        indices[indexOffset + 4] = (short) (idxStart + 2);
        indices[indexOffset + 5] = (short) (idxStart + 3);
    }

    /**
     * Builds an elliptical triangle fan with div + 2 vertices: the center, then rim points at
     * angles start + k/div*(end - start) for k = 0..div, each at center + semi*(cos, sin). It
     * emits div triangles (center, k+1, k+2), which is 3*div indices. With div 6 that is 8
     * vertices (40 floats) and 18 indices. A smaller end than start sweeps the angle downward.
     */
    public final void addArc(MeshBuffer meshBuffer, float[] center, float[] semi, float start, float end, int div, RectF baseRect, float z) {
        float[] vertices = meshBuffer.vertices;
        short[] indices = meshBuffer.indices;
        int vertexOffset = meshBuffer.vertexOffset;
        int indexOffset = meshBuffer.indexOffset;
        for (int x = 0; x < div; x++) {
            int idx = x * 5 + vertexOffset;
            // Later steps skip the two slots the first pass used for the center and the start
            // point, so step x writes vertex slot x + 2.
            if (x > 0) {
                idx += 10;
            }
            // Only the first pass writes the center and the rim point at angle start.
            if (x == 0) {
                vertices[idx + 0] = center[0];
                vertices[idx + 1] = center[1];
                vertices[idx + 2] = z;
                vertices[idx + 3] = (vertices[idx + 0] - baseRect.left) / baseRect.width();
                vertices[idx + 4] = (vertices[idx + 1] - baseRect.bottom) / -baseRect.height();

                vertices[idx + 5] = center[0] + semi[0] * ((float) Math.cos(start + x / (float) div * (end - start)));
                vertices[idx + 6] = center[1] + semi[1] * ((float) Math.sin(start + x / (float) div * (end - start)));
                vertices[idx + 7] = z;
                vertices[idx + 8] = (vertices[idx + 5] - baseRect.left) / baseRect.width();
                vertices[idx + 9] = (vertices[idx + 6] - baseRect.bottom) / -baseRect.height();
                idx += 10;
            }
            // Rim point for step x + 1; at x = div - 1 its angle is exactly end.
            vertices[idx + 0] = center[0] + semi[0] * ((float) Math.cos(start + (x + 1) / (float) div * (end - start)));
            vertices[idx + 1] = center[1] + semi[1] * ((float) Math.sin(start + (x + 1) / (float) div * (end - start)));
            vertices[idx + 2] = z;
            vertices[idx + 3] = (vertices[idx + 0] - baseRect.left) / baseRect.width();
            vertices[idx + 4] = (vertices[idx + 1] - baseRect.bottom) / -baseRect.height();
            // Fan triangle x joins the center with rim points x and x + 1, which are vertex slots
            // x + 1 and x + 2 after the center.
            short idxStart = (short) ((vertexOffset / 5));
            //idx: [0, x + 1, x + 2]
            indices[x * 3 + 0 + indexOffset] = idxStart;
            indices[x * 3 + 1 + indexOffset] = (short) (idxStart + x + 1);
            indices[x * 3 + 2 + indexOffset] = (short) (idxStart + x + 2);
        }
    }
}
