package com.velneza;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Builds one flat grid over [-1, 1] in x and y, drawn as a single triangle strip, and keeps it in
 * shared static buffers with plain and vertically flipped texture coordinates.
 */
public class VelneZaModel {
    private static final int GRID_SIZE = 50;
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int VERTICES_LENGTH = 5101;
    /**
     * Sized from the loops: 50 columns x 51 steps x 4 floats (two u,v pairs) = 10200, so the last
     * two slots stay unused.
     */
    private static final int UV_COORDINATES_LENGTH = 10202;
    /**
     * 50 columns x 51 steps x 6 floats (two x,y,z points) = 15300; the last three slots are never
     * written.
     */
    private static final int GRID_VERTICES_LENGTH = 15303;
    private static int indexCount = 0;
    private static int coordinateIndex = 0;
    /**
     * The buffers must stay above the static block, because static initializers run in textual
     * order and generateGrid fills them.
     */
    private static FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(GRID_VERTICES_LENGTH * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private static FloatBuffer uvVertexBuffer = ByteBuffer.allocateDirect(UV_COORDINATES_LENGTH * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private static FloatBuffer uvFlippedVertexBuffer = ByteBuffer.allocateDirect(UV_COORDINATES_LENGTH * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
    
    //calling generate grid in place to initialize the data
    static {
         generateGrid();
      }
    
    /**
     * indexCount counts floats at three per vertex, so this is the vertex count for glDrawArrays:
     * 15300 / 3 = 5100.
     */
    public static int getIndices() {
		/*It is returned the number of vertices*/
        return indexCount/3;
    }
    
    public static void generateGrid() {
        float[] gridVertices = new float[GRID_VERTICES_LENGTH];
        float[] uvCoordinatesFlipped = new float[UV_COORDINATES_LENGTH];
        float[] uvCoordinates = new float[UV_COORDINATES_LENGTH];

        float[] xPoints = new float[GRID_SIZE + 1];
        float[] yPoints = new float[GRID_SIZE + 1];

        /*It is calculated the points in "x" and in "y" corresponding
          to an even distribution of the grid in terms of squares in the
          length of the model defined for the half of the cube*/
        float startingPointOfCube = -1.0f;
        // 2 / 50 = 0.04 per square, giving 51 points from -1 up to about 1 (float steps add up, so
        // the last one may be off slightly).
        float pointJump = 2.0f / GRID_SIZE;
        for (int i = 0; i < GRID_SIZE + 1; i++) {
            xPoints[i] = startingPointOfCube;
            yPoints[i] = startingPointOfCube;
            startingPointOfCube += pointJump;
        }

        /*In this loop for we are generating the vertex representation
          in order to do it we use the condition "isEven" to detect if
          the row is even or uneven respectively.
          When the row is even we start from left to right, for that
          reason the "y" will be the index "k" in any case("i" even or not).
          On the other hand when the row is uneven we start from right to
          left so we set in the form "y = GRID_SIZE - k"
          We are able to do it through the two-sided generation of the
          cube half
        */

        indexCount = 0;
        // Counters restart at zero, so calling generateGrid again overwrites the same slots
        // instead of running past the arrays.
        coordinateIndex = 0;
        boolean isEven = true;
        int y = 0;
        for (int x = 0; x < GRID_SIZE; x++) {
            for (int k = 0; k < GRID_SIZE + 1; k++) {

                // Columns alternate direction, bottom-up then top-down, so each column's strip
                // begins where the previous one ended and one strip covers the whole grid. Each
                // step emits the pair (x, y) and (x + 1, y).
                if (isEven)
                    y = k;
                else
                    y = GRID_SIZE - k;

                gridVertices[indexCount++] = xPoints[x];
                gridVertices[indexCount++] = yPoints[y];
                gridVertices[indexCount++] = 0;

                //normalizing the points by adding 1 and then dividing by 2
                uvCoordinates[coordinateIndex] = (xPoints[x] + 1) / 2;
                uvCoordinatesFlipped[coordinateIndex++] = (xPoints[x] + 1) / 2;

                uvCoordinates[coordinateIndex] = (yPoints[y] + 1) / 2;
                // Same v mirrored as 1 - v: y = -1 gives v = 0, flipped 1.
                uvCoordinatesFlipped[coordinateIndex++] = 1 - ((yPoints[y] + 1) / 2);

                gridVertices[indexCount++] = xPoints[x + 1];
                gridVertices[indexCount++] = yPoints[y];
                gridVertices[indexCount++] = 0;

                uvCoordinates[coordinateIndex] = (xPoints[x + 1] + 1) / 2;
                uvCoordinatesFlipped[coordinateIndex++] = (xPoints[x + 1] + 1) / 2;

                uvCoordinates[coordinateIndex] = (yPoints[y] + 1) / 2;
                uvCoordinatesFlipped[coordinateIndex++] = 1 - ((yPoints[y] + 1) / 2);

            }
            isEven = !isEven;
        }

        ((Buffer) vertexBuffer.put(gridVertices)).position(0);
        ((Buffer) uvVertexBuffer.put(uvCoordinates)).position(0);
        ((Buffer) uvFlippedVertexBuffer.put(uvCoordinatesFlipped)).position(0);
    }

    public static FloatBuffer getVertices() {
        return vertexBuffer;
    }

    public static FloatBuffer getUvCoordinates() {
        return uvVertexBuffer;
    }

    public static FloatBuffer getUvCoordinatesFlipped() {
        return uvFlippedVertexBuffer;
    }

}
