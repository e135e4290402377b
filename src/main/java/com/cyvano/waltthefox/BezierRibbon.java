/*
 * Generates and draws a jagged band. buildMesh calls subdivide on the span from (x, y) to (startX,
 * startY), which appends edge points piece by piece. It then turns that list into one vertex array
 * and a matching texture array for the inherited Sprite buffers. draw renders them as a clockwise
 * triangle strip with the sprite's texture and color. All four endpoint coordinates must be set
 * before buildMesh, and the points come out different on every build.
 */
package com.cyvano.waltthefox;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Ribbon mesh drawn as one triangle strip, built by recursively jittering the span from (x, y) to
 * (startX, startY); halfWidth is the offset of each edge from the centre line.
 */
public final class BezierRibbon extends Sprite {
    float startX;
    float startY;
    ArrayList segments = new ArrayList<>();
    int minSegmentSize;
    float halfWidth;

    /**
     * Direction from (sx, sy) to (fx, fy) in radians: acos gives 0 to pi and a negative dy mirrors
     * it, so the result spans -pi to pi.
     */
    private static float angleOf(float sx, float sy, float fx, float fy) {
        float dy = fy - sy;
        float dx = fx - sx;
        float ang = (float) Math.acos(dx / ((float) Math.sqrt((dy * dy) + (dx * dx))));
        if (dy < 0.0f) {
            return -ang;
        }
        return ang;
    }

    // Splits the span at a randomly displaced midpoint until it is shorter than minSegmentSize,
    // then stores the ribbon edge points of the last piece.
    private void subdivide(float sx, float sy, float fx, float fy, float sdx, float sdy, float fdx, float fdy, float jitter) {
        // Each pass halves jitter, so the depth is about log2(jitter / minSegmentSize); jitter = 80
        // with minSegmentSize 10 splits four times.
        while (!(jitter < this.minSegmentSize)) {
            float midx = (float) (((fx + sx) / 2.0f) + ((Math.random() - 0.5d) * jitter));
            float midy = (float) (((fy + sy) / 2.0f) + ((Math.random() - 0.5d) * jitter));
            // Rotating the direction by minus and plus a right angle gives the two edge normals of
            // the first half; the second-half normals below use the direction from the midpoint to
            // the end.
            float startLeftX = (float) Math.cos(angleOf(sx, sy, midx, midy) - Math.PI / 2);
            float startLeftY = (float) Math.sin(angleOf(sx, sy, midx, midy) - Math.PI / 2);
            // cos and sin already give unit length, so startLength and endLength are 1 up to
            // rounding.
            float startLength = (float) Math.sqrt((startLeftX * startLeftX) + (startLeftY * startLeftY));
            float startRightX = (float) Math.cos(angleOf(sx, sy, midx, midy) + Math.PI / 2);
            float startRightY = (float) Math.sin(angleOf(sx, sy, midx, midy) + Math.PI / 2);
            float endLeftX = (float) Math.cos(angleOf(midx, midy, fx, fy) - Math.PI / 2);
            float endLeftY = (float) Math.sin(angleOf(midx, midy, fx, fy) - Math.PI / 2);
            float endLength = (float) Math.sqrt((endLeftX * endLeftX) + (endLeftY * endLeftY));
            float endRightX = (float) Math.cos(Math.PI / 2 + angleOf(midx, midy, fx, fy));
            float endRightY = (float) Math.sin(Math.PI / 2 + angleOf(midx, midy, fx, fy));
            float n1x = endLeftX / endLength;
            float n1y = endLeftY / endLength;
            float n2x = endRightX / endLength;
            float n2y = endRightY / endLength;
            // The first half's end normals are the average of both halves' normals, a mitre at the
            // midpoint that is shorter than 1 where the path bends.
            float bz_sdx = (startLeftX / startLength + n1x) / 2.0f;
            float bz_sdy = (startLeftY / startLength + n1y) / 2.0f;
            float bz_fdx = (startRightX / startLength + n2x) / 2.0f;
            float bz_fdy = (startRightY / startLength + n2y) / 2.0f;
            // Recursing on the first half before the loop moves on keeps the appended points
            // ordered from (x, y) toward (startX, startY).
            subdivide(sx, sy, midx, midy, bz_sdx, bz_sdy, bz_fdx, bz_fdy, jitter / 2.0f);
            // The second half keeps halved normals; if no further split happens they are used at
            // its end point, so the tip at (startX, startY) is drawn at half width.
            sdx = n1x / 2.0f;
            sdy = n1y / 2.0f;
            fdx = n2x / 2.0f;
            fdy = n2y / 2.0f;
            sx = midx;
            sy = midy;
            jitter /= 2.0f;
        }
        synchronized (this.segments) {
            // Only a piece starting at the ribbon's x stores both start and end edge pairs (8
            // floats); other pieces store just their end pair (4 floats) and reuse the previous
            // end as their start.
            if (sx == x) {
                this.segments.add(new float[]{sx + (sdx * this.halfWidth), sy + (sdy * this.halfWidth), sx + (fdx * this.halfWidth), sy + (fdy * this.halfWidth), fx + (sdx * this.halfWidth), fy + (sdy * this.halfWidth), fx + (fdx * this.halfWidth), fy + (fdy * this.halfWidth)});
            } else {
                this.segments.add(new float[]{fx + (sdx * this.halfWidth), fy + (sdy * this.halfWidth), fx + (fdx * this.halfWidth), fy + (fdy * this.halfWidth)});
            }
        }
    }

    public BezierRibbon() {
        this.minSegmentSize = 10;
        this.halfWidth = 25.0f;
    }

    public final void buildMesh(float jitter) {
        // Zero normals on entry are used only when jitter is already below minSegmentSize, which
        // makes a ribbon of zero width.
        subdivide(this.x, this.y, this.startX, this.startY, 0.0f, 0.0f, 0.0f, 0.0f, jitter);
        // The first piece gives 8 floats and each other piece 4, so the size is 4n + 4; 16 pieces
        // give 68 floats, or 34 strip vertices.
        float[] vertices = new float[(this.segments.size() * 4) + 4];
        float[] texCoords = new float[(this.segments.size() * 4) + 4];
        // subdivide always appends at least one piece, so index 0 exists.
        float[] first = (float[]) this.segments.get(0);
        // The start pair gets v = 1 and the first end pair v = 0, with u = 0 on the left edge and
        // 1 on the right.
        vertices[0] = first[0];
        texCoords[0] = 0.0f;
        vertices[1] = first[1];
        texCoords[1] = 1.0f;
        vertices[2] = first[2];
        texCoords[2] = 1.0f;
        vertices[3] = first[3];
        texCoords[3] = 1.0f;
        vertices[4] = first[4];
        texCoords[4] = 0.0f;
        vertices[5] = first[5];
        texCoords[5] = 0.0f;
        vertices[6] = first[6];
        texCoords[6] = 1.0f;
        vertices[7] = first[7];
        texCoords[7] = 0.0f;
        int previousV = 0;
        int index = 8;
        // currentV starts at 1 because the first piece ended at v = 0; later ends then alternate
        // 1, 0, 1, so the texture repeats mirrored along each piece.
        int currentV = 1;
        int segmentIndex = 1;
        while (segmentIndex < this.segments.size()) {
            float[] segment = (float[]) this.segments.get(segmentIndex);
            vertices[index] = segment[0];
            texCoords[index] = 0.0f;
            index++;
            vertices[index] = segment[1];
            texCoords[index] = currentV;
            index++;
            vertices[index] = segment[2];
            texCoords[index] = 1.0f;
            index++;
            vertices[index] = segment[3];
            texCoords[index] = currentV;
            index++;
            segmentIndex++;
            // alternate the v texture coordinate from one segment to the next
            int swap = previousV;
            previousV = currentV;
            currentV = swap;
        }
        setTexCoords(texCoords);
        setVertices(vertices);
    }

    @Override
    public final void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        // Clockwise winding is set as front facing to match this strip's left, right vertex order.
        gl.glFrontFace(GL10.GL_CW);
        gl.glColor4f(this.red, this.green, this.blue, this.alpha);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        // Each vertex is two floats, so the vertex count is half the array length.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.vertices.length / 2);
    }
}
