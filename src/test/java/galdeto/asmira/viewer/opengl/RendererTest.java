/*
 * GLCanvasRenderer is tested without a GL context: the RecordingGLES20 shadow replaces four GLES20
 * calls and logs each texture upload as "new" or "sub" with its size and buffer capacity.
 * startedRenderer takes a renderer through surface creation, a 640x480 surface change and one
 * draw. drawYUV then hands it a YUV420P frame and draws it. The tests check the shader sources'
 * declared names, the unpack alignment, which uploads allocate and which refill, and that a frame
 * of odd width is skipped.
 */
package galdeto.asmira.viewer.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES20;

import galdeto.asmira.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/** OpenGL doesn't run here: the GL calls are recorded, and the uploads' sizes checked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RendererTest.RecordingGLES20.class)
public class RendererTest {
    /**
     * Only these four static methods are replaced; their state is static and shared by all tests,
     * so each test clears what it reads first.
     */
    @Implements(GLES20.class)
    public static class RecordingGLES20 {
        /**
         * Entries read like "new 64x48 of 3072": glTexImage2D or glTexSubImage2D, the size, and
         * the buffer's capacity in its own elements (bytes for a ByteBuffer, ints for an
         * IntBuffer).
         */
        static final List<String> uploads = new ArrayList<>();
        /**
         * Counts up from 1, so each generated texture gets a distinct nonzero name.
         */
        static int nextName = 1;
        /**
         * Starts at 4, GL's default unpack alignment.
         */
        static int unpackAlignment = 4;

        @Implementation
        protected static void glPixelStorei(int pname, int param) {
            // Any other parameter name is ignored.
            if (pname == GLES20.GL_UNPACK_ALIGNMENT) unpackAlignment = param;
        }

        @Implementation
        protected static void glGenTextures(int n, int[] textures, int offset) {
            for (int i = 0; i < n; i++) textures[offset + i] = nextName++;
        }

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
                                           int border, int format, int type, Buffer pixels) {
            // capacity() counts the whole buffer whatever its position, so the log shows what was
            // allocated, not how much GL would read.
            uploads.add("new " + width + "x" + height + " of " + pixels.capacity());
        }

        @Implementation
        protected static void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height,
                                              int format, int type, Buffer pixels) {
            uploads.add("sub " + width + "x" + height + " of " + pixels.capacity());
        }
    }

    @Test
    public void shadersDeclareWhatTheRendererSetsAndFramesUploadAtTheirPlaneSizes() {
        Context context = RuntimeEnvironment.getApplication();
        String vertex = Helpers.readTextFileFromRawResource(context, R.raw.texture_vertex_shader);
        String fragment = Helpers.readTextFileFromRawResource(context, R.raw.texture_fragment_shader);
        // Each name must appear verbatim with its type, so renaming or retyping an attribute or
        // uniform in the shader fails here.
        for (String name : new String[] {"attribute vec4 vPosition", "attribute vec2 aTexCoordinate", "uniform mat4 uMVPMatrix",
                "uniform vec2 vCentre", "uniform vec2 vSize", "uniform int uVertexRenderType"})
            assertTrue(name, vertex.contains(name));
        // "uTexture;" keeps its semicolon, so the check cannot be met by uTextureU or uTextureV
        // alone.
        for (String name : new String[] {"uniform int uFragmentRenderType", "uniform sampler2D uTexture;",
                "uniform sampler2D uTextureU", "uniform sampler2D uTextureV"})
            assertTrue(name, fragment.contains(name));

        // Reset to GL's default, so the next check proves the renderer itself set alignment 1
        // during start-up.
        RecordingGLES20.unpackAlignment = 4;
        GLCanvasRenderer renderer = startedRenderer();
        // At alignment 4, a row whose byte width is not a multiple of 4 is read as padded; the U
        // plane of a 42-wide frame, for example, is 21 bytes a row.
        assertEquals("plane rows of any width are read unpadded", 1, RecordingGLES20.unpackAlignment);

        RecordingGLES20.uploads.clear();
        drawYUV(renderer, 64, 48);
        drawYUV(renderer, 64, 48);
        // A 64x48 frame has a 3072-byte Y plane and U and V planes of 32x24 = 768 bytes. The first
        // draw allocates each texture, and the second at the same size refills them in place.
        assertArrayEquals("Y, then U and V at half width and half height, then the same again in place",
                new String[] {"new 64x48 of 3072", "new 32x24 of 768", "new 32x24 of 768", "sub 64x48 of 3072", "sub 32x24 of 768", "sub 32x24 of 768"},
                RecordingGLES20.uploads.toArray());
    }

    private static GLCanvasRenderer startedRenderer() {
        GLCanvasRenderer renderer = new GLCanvasRenderer(RuntimeEnvironment.getApplication());
        renderer.setFrameBufferFromDrawable(R.drawable.asmira_logo_centred_500, 500, 500);
        // Called in the order GLSurfaceView uses: created, changed to a 640x480 surface, then one
        // draw.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 480);
        renderer.onDrawFrame(null);
        return renderer;
    }

    private static void drawYUV(GLCanvasRenderer renderer, int width, int height) {
        // Sizes the buffers as YUV420P planes, full size for Y and a quarter of that for each of U
        // and V; 64x48 gives 3072, 768 and 768 bytes.
        renderer.setFrameBufferYUV420P(ByteBuffer.allocate(width * height), ByteBuffer.allocate(width * height / 4),
                ByteBuffer.allocate(width * height / 4), width, height);
        renderer.onDrawFrame(null);
    }

    @Test
    public void aFrameOfTheOtherFormatAllocatesAgainAndABadFrameIsSkipped() {
        GLCanvasRenderer renderer = startedRenderer();
        RecordingGLES20.uploads.clear();
        // One int per pixel, so 64x48 gives capacity 3072 and a single texture upload.
        renderer.setFrameBufferRGBA(IntBuffer.allocate(64 * 48), 64, 48);
        renderer.onDrawFrame(null);
        drawYUV(renderer, 64, 48);
        renderer.setFrameBufferRGBA(IntBuffer.allocate(64 * 48), 64, 48);
        renderer.onDrawFrame(null);
        // RGBA allocates one texture and YUV allocates three. RGBA again at the same 64x48
        // allocates anew rather than refilling, which gives five "new" entries.
        assertArrayEquals("RGBA, YUV420P and RGBA again at the same size each allocate their storage",
                new String[] {"new 64x48 of 3072", "new 64x48 of 3072", "new 32x24 of 768", "new 32x24 of 768", "new 64x48 of 3072"},
                RecordingGLES20.uploads.toArray());

        RecordingGLES20.uploads.clear();
        // At width 63 each chroma buffer is 63 * 48 / 4 = 756 bytes, but the renderer uploads none
        // of the three planes for an odd width.
        drawYUV(renderer, 63, 48);
        assertTrue("an odd width is not uploaded", RecordingGLES20.uploads.isEmpty());
        drawYUV(renderer, 64, 48);
        // The next good frame still gives its three uploads, so a skipped frame leaves the
        // renderer usable.
        assertEquals("the next frame still draws", 3, RecordingGLES20.uploads.size());
    }
}
