package galdeto.asmira.viewer.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import timber.log.Timber;

// Some boiler-plate helper functions for text file reading for
// shader program loading, checking for GL errors, loading
// texture from raw resources, etc.
class Helpers
{
    /** Helper function to compile a shader.
     *
     * @param shaderType The shader type.
     * @param shaderSource The shader source code.
     * @return An OpenGL handle to the shader.
     */
    static int loadShader(int shaderType, String shaderSource)
    {
        // Returns the handle as soon as glCompileShader has been called.
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, shaderSource);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Helper function to check for GL errors.
     *
     * @param label Label for the check.
     */
    static void checkGlError(final String label)
            throws RuntimeException
    {
        // glGetError returns one error flag and clears it. This only logs, so the caller carries
        // on after an error.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR)
        {
            Timber.e(label + ": glError " + error);
        }
    }

    // Reads in text files from raw resources e.g glsl shaders written in raw (text) format.
    static String readTextFileFromRawResource(final Context context, final int resourceId)
    {
        // Returns the whole resource as one string, or null if a read fails partway.
        final InputStream inputStream = context.getResources().openRawResource(resourceId);
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String nextLine;
        final StringBuilder body = new StringBuilder();

        // Closing the reader also closes the resource stream under it.
        try (bufferedReader)
        {
            while ((nextLine = bufferedReader.readLine()) != null)
            {
                // readLine strips line ends. Putting them back keeps GLSL directives and //
                // comments confined to their own lines.
                body.append(nextLine);
                body.append('\n');
            }
        }
        catch (IOException e)
        {
            return null;
        }

        return body.toString();
    }

    /**
     * Copies a raw resource into a byte array 1024 bytes at a time. Returns null on an
     * IOException.
     */
    static byte[] resourceToByteArray(Context context, int resource)
    {
        InputStream inputStream = context.getResources().openRawResource(resource);
        try (inputStream)
        {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len;
            while ((len = inputStream.read(buffer, 0, bufferSize)) != -1)
            {
                byteBuffer.write(buffer, 0, len);
            }

            byteBuffer.flush();
            return byteBuffer.toByteArray();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Creates a texture from a drawable resource with the given filter and edge clamping. Throws
     * if GL returns no handle.
     */
    static int loadTexture(final Context context, final int resourceId, boolean linearFilter)
    {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] != 0)
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;   // No pre-scaling

            // Read in the resource
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

            int filter = linearFilter ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;

            // Set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            // Recycle the bitmap, since its data has been loaded into OpenGL.
            bitmap.recycle();
        }

        if (textureHandle[0] == 0)
        {
            throw new RuntimeException("Error loading texture.");
        }

        return textureHandle[0];
    }
}
