/*
 * Textured quad drawn with OpenGL ES 1.x fixed-function calls. The default geometry is a 100-unit
 * square centred on the origin. draw scales it to width by height, rotates it, moves it to (x, y)
 * and applies the colour and alpha. Vertex and texture coordinates are kept in direct native-order
 * float buffers, which setVertices and setTexCoords rebuild whenever the arrays are replaced.
 */
package com.cyvano.waltthefox;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	public float x;
	public float y;
	public float width;
	public float height;
	public float rotation;
	public float alpha = 1;
	
	public float red = 1;
	public float green = 1;
	public float blue = 1;
	
	/**
	 * GL texture name bound on each draw; it stays 0 until setTexture is called.
	 */
	protected int textureId;
	
	/**
	 * Corners are ordered for a triangle strip, and the ±50 extent gives a 100-unit side so that
	 * width / 100 scales the quad to width units.
	 */
	protected float vertices[] = {
		    -50.0f, -50.0f, 0.0f,
		    -50.0f,  50.0f, 0.0f,
		     50.0f, -50.0f, 0.0f,
		     50.0f,  50.0f, 0.0f,
	};
	/**
	 * Each pair matches the vertex at the same index; v is 1 at the lower-left corner and 0 at the
	 * upper-left.
	 */
	protected float texCoords[] = {0.0f, 1.0f, 
	    						   0.0f, 0.0f, 
								   1.0f, 1.0f, 
								   1.0f, 0.0f};
	/**
	 * 4 bytes per float; this initializer runs after vertices is set and before the constructor
	 * body fills the buffer.
	 */
	protected FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(4 * vertices.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
	protected FloatBuffer texCoordBuffer;
	
	public Sprite() {
		
		vertexBuffer.put(vertices);
		// Rewinding to 0 after put makes GL read from the first float rather than from the end.
		vertexBuffer.position(0);
		
		texCoordBuffer = ByteBuffer.allocateDirect(4 * texCoords.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}
	
	public final void setTexture(int newTexture) {
		textureId = newTexture;
	}
	
	public void draw(GL10 graphics) {
		graphics.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		
		// Specifies a clockwise winding
		graphics.glFrontFace(GL10.GL_CW);
		
		graphics.glPushMatrix();
		// Loading the identity discards any transform set by the caller, so x and y are absolute;
		// glPopMatrix later restores the caller's matrix.
		graphics.glLoadIdentity();
		graphics.glTranslatef(x, y, 0);
		// Rotate around the Z axis
		graphics.glRotatef(-rotation, 0, 0, 1);
		// For example, width 200 gives a scale of 2 and places the corners at ±100 on x.
		graphics.glScalef(width / 100, height / 100, 1);
		

		// The colour stays in GL state after this call, so it also affects anything drawn next
		// that does not set its own colour.
		graphics.glColor4f(red, green, blue, alpha);
		
		// Point to our vertex buffer
		graphics.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		graphics.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		
		// Draw the shape
		graphics.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
		graphics.glPopMatrix();
	}
	
	/**
	 * newVertices must hold x, y, z triples, because draw reads three components per vertex and
	 * counts vertices as length / 3.
	 */
	public final void setVertices(float[] newVertices) {
		vertices = newVertices;
		vertexBuffer = null;
		vertexBuffer = ByteBuffer.allocateDirect(4 * vertices.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
	    vertexBuffer.put(vertices);
	    vertexBuffer.position(0);
	}
	
	/**
	 * newTexCoords must hold one u, v pair per vertex in the same order as the vertices.
	 */
	public final void setTexCoords(float[] newTexCoords) {
		texCoords = newTexCoords;
		texCoordBuffer = null;
		texCoordBuffer = ByteBuffer.allocateDirect(4 * texCoords.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
	    texCoordBuffer.put(texCoords);
	    texCoordBuffer.position(0);
	}
}
