package galdeto.asmira.viewer.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import galdeto.asmira.viewer.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;

/**
 * Draws one image as a textured square, centred in the GL surface and letterboxed to the image's
 * aspect ratio. Frames come in as RGBA ints, as three YUV420P planes, or as a drawable resource.
 */
public class GLCanvasRenderer implements GLSurfaceView.Renderer
{
    // OpenGL
    private FloatBuffer vertexBuffer;
    private ShortBuffer   indexBuffer;
    private int mProgram;
    /**
     * The Y texture also holds the RGBA and drawable images. The U and V textures are only bound
     * for YUV420P.
     */
    private int yTexDataHandle;
    private int uTexDataHandle;
    private int vTexDataHandle;
    // number of coordinates per vertex in kSquareCoords
    private static final int kCoordsPerVertex = 3;
    // Our basic square that the render space is drawn on.
    private static final float kSquareCoords[] = {
            -0.5f,  0.5f, 0.0f,   // top left
            -0.5f, -0.5f, 0.0f,   // bottom left
            0.5f, -0.5f, 0.0f,   // bottom right
            0.5f,  0.5f, 0.0f }; // top right

    /**
     * The product of projection and view, rebuilt on every surface change and sent to uMVPMatrix
     * each frame.
     */
    private final float[] mvpMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];

    // How many pixels long our frame buffer is.
    private int frameBufferLength;
    // The format the texture storage was last allocated for; another format allocates again.
    private FrameBufferRenderType allocatedRenderType;

    // Aspect ratio of the canvas video frame buffer.
    private float aspectRatioWH;
    // Coords of the centre of the GL context.
    private float glContextHalfWidth;
    private float glContextHalfHeight;

    // Buffer for texture co-ordinates.
    private ShortBuffer texCoordBuffer;
    private static final int kCoordsPerTexCoord = 2;

    // Order of vertices rendering.
    private static final short indices[] = { 0, 1, 2, 0, 2, 3 };
    // [ Top Left, Bottom Left, Bottom Right ]
    // [ Top Left, Bottom right, top right ]

    // Texture boundaries on screen
    private static final short kSquareTextureCoordinateData[] = { 0, 0, 0, 1, 1, 1, 1, 0 };

    private Context mContext;

    /**
     * Frame buffers are held by reference and read on the next onDrawFrame, not when they are set.
     */
    private IntBuffer rgbaFrameBuffer;
    private ByteBuffer yuvFrameBufferY;
    private ByteBuffer yuvFrameBufferU;
    private ByteBuffer yuvFrameBufferV;

    private int texDrawableResource;

    // Dimensions of the frame buffer image we're rendering.
    private int frameBufferImageHeight;
    private int frameBufferImageWidth;

    // How wide and high we are rendering our canvas Frame Buffer to the
    // Open GL Context - between 0..MAX
    private float canvasRenderWidth;
    private float canvasRenderHeight;

    private float zoomScale = 1;
    private FrameBufferRenderType currentRenderType;
    /**
     * Pan in pixels. x is subtracted from the centre and y added, so positive values move the
     * image left and up.
     */
    private PointF centreOffset = new PointF(0, 0);

    /**
     * Set by the setters and by onPause; cleared only after prepareTextures has uploaded.
     */
    private boolean isFrameBufferDirty = false;

    /**
     * The codes are sent as-is to the uVertexRenderType and uFragmentRenderType uniforms, so they
     * must match the values the shaders test for.
     */
    private enum FrameBufferRenderType
    {
        RGBA(0),
        YUV420P(1),
        ResourceDrawable(2);

        public final int code;

        FrameBufferRenderType(int colourFormatCode)
        {
            this.code = colourFormatCode;
        }
    }

    public GLCanvasRenderer(Context context)
	{
		super();
		mContext = context;

        // Used until the first frame buffer sets the real ratio.
        aspectRatioWH = 16.0f / 9.0f;
    }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Set the background frame color
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		// Initialize triangle (our render canvas)
		initCanvas();
	}

	/**
	 * Zeroing frameBufferLength makes the next upload take the glTexImage2D path and allocate the
	 * texture again, since the GL context can be recreated while paused. A width or height of 0 is
	 * rejected before that comparison, so 0 never matches.
	 */
	public void onPause()
	{
		frameBufferLength = 0;
		isFrameBufferDirty = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Timber.w("GL surface changed -> %dx%d", width, height);
		// Integer division: a width of 1081 gives 540, so later sizing works on 1080.
		glContextHalfWidth = width / 2;
		glContextHalfHeight = height / 2;

		updateCanvasRenderSize();

		GLES20.glViewport(0, 0, width, height);

		// Pixel space with the origin at bottom left and y pointing up. x runs 0..width, y runs
		// 0..height.
		Matrix.orthoM(projectionMatrix, 0, 0, width, 0, height, 0, 50);

		// Eye at the origin looking down -z with +y up, so the view adds no transform of its own.
		Matrix.setLookAtM(viewMatrix, 0, 0, 0, 0, 0, 0, -1.0f, 0f, 1.0f, 0.0f);

		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
	}

    // Initialise the OpenGL canvas
    private void initCanvas()
    {
        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(kSquareCoords.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // GLES20 reads attribute and index data straight from these buffers, so they must be
        // direct and in native byte order. Floats take 4 bytes and shorts 2.
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(kSquareCoords);
        vertexBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        indexBuffer = dlb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        // Texture expansion for rendering
        texCoordBuffer = ByteBuffer.allocateDirect(kSquareTextureCoordinateData.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        texCoordBuffer.put(kSquareTextureCoordinateData);
        texCoordBuffer.position(0);

        // Read in shader programs and compile them.
        String fragmentShader, vertexShader;
        int vShader, fShader;
        vertexShader = Helpers.readTextFileFromRawResource(mContext, R.raw.texture_vertex_shader);
        fragmentShader = Helpers.readTextFileFromRawResource(mContext, R.raw.texture_fragment_shader);

        vShader = Helpers.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        fShader = Helpers.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        mProgram = GLES20.glCreateProgram();             // Create empty OpenGL Program
        Helpers.checkGlError("glCreateProgram");

        GLES20.glAttachShader(mProgram, vShader);   // Add the 'vertex' shader to program
        Helpers.checkGlError("glAttachShader vert");

        GLES20.glAttachShader(mProgram, fShader); // Add the 'fragment' shader to program
        Helpers.checkGlError("glAttachShader frag");

        GLES20.glLinkProgram(mProgram);                  // create OpenGL program executables
        Helpers.checkGlError("glLinkProgram");

        // The program stays current from here on, and onDrawFrame does not bind it again.
        GLES20.glUseProgram(mProgram);
        Helpers.checkGlError("glUseProgram");

        int[] textures = new int[3];
        GLES20.glGenTextures(3, textures, 0);

        Helpers.checkGlError("glGenTextures");
        if (textures[0] == 0) {
            throw new RuntimeException("Failed to create new texture handles");
        }

        yTexDataHandle = textures[0];
        uTexDataHandle = textures[1];
        vTexDataHandle = textures[2];

        setupFilters(yTexDataHandle, true);
        setupFilters(uTexDataHandle, true);
        setupFilters(vTexDataHandle, true);

        // Plane rows are tightly packed, so a width that is not a multiple of 4 has no row padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }

    /**
     * Sets filtering and wrap on the given texture, leaving it bound.
     */
    private void setupFilters(int textureHandle, boolean useLinearFilter)
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
        Helpers.checkGlError("glBindTexture");

        int filter = useLinearFilter ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        // The default min filter uses mipmaps, which these textures never get. Without an explicit
        // non-mipmap filter they would be incomplete and sample as black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        // Using CLAMP_TO_EDGE prevents OpenGL from attempting to repeat
        // and 'wrap round' to the other side of the texture.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        Helpers.checkGlError("glTexParameters");
    }

    // Called on the GL thread when the frame buffer is dirty.
    private void prepareTextures()
    {
        // Uploads whichever buffer the last setter chose. Null width, height or data make the RGBA
        // and YUV uploads throw here on the GL thread; onDrawFrame catches it.
        switch (currentRenderType)
        {
            case RGBA:
                updateTextureBuffer_ABGR_8888(rgbaFrameBuffer, frameBufferImageWidth, frameBufferImageHeight);
                break;

            case YUV420P:
                updateTextureBuffer_YUV420P(yuvFrameBufferY, yuvFrameBufferU, yuvFrameBufferV, frameBufferImageWidth, frameBufferImageHeight);
                break;

            case ResourceDrawable:
                updateTextureBuffer_Drawable(texDrawableResource);
                break;
        }

        // Cleared after the upload, so an exception above leaves the flag set and the upload is
        // retried next frame.
        isFrameBufferDirty = false;
    }

    /**
     * Fits the image inside the surface while keeping aspectRatioWH. A 1080x1920 portrait surface
     * with a 16:9 image gives 1080x607.5. A 1920x1080 landscape surface with a 4:3 image gives
     * 1440x1080.
     */
    private void updateCanvasRenderSize()
    {
        float halfWidth = glContextHalfWidth;
        float halfHeight = glContextHalfHeight;
        float fullWidth = halfWidth * 2;
        float fullHeight = halfHeight * 2;

        // Before onSurfaceChanged both halves are 0. Float 0/0 is NaN, which compares false, so
        // the landscape branch runs and yields 0x0 until the surface size is known.
        if (glContextHalfWidth / glContextHalfHeight < 1.0f)
        {
            // We're in PORTRAIT, canvas width smaller than canvas height
            if (aspectRatioWH < 1.0f)
            {
                // Image is narrower in width than it is height
                if ((fullHeight * aspectRatioWH) < fullWidth)
                {
                    canvasRenderWidth = fullHeight * aspectRatioWH;
                }
                else {
                    canvasRenderWidth = fullWidth;
                }
            }
            else {
                canvasRenderWidth = fullWidth;
            }

            canvasRenderHeight = canvasRenderWidth / aspectRatioWH;
        }
        else {

            // We're in LANDSCAPE, canvas width wider than height
            if (aspectRatioWH < 1.0f)
            {
                canvasRenderHeight = fullHeight;
            }
            else {


                if ((fullWidth / aspectRatioWH) < fullHeight)
                {
                    canvasRenderHeight = fullWidth / aspectRatioWH;
                }
                else {
                    canvasRenderHeight = fullHeight;
                }
            }

            canvasRenderWidth = canvasRenderHeight * aspectRatioWH;
        }

        Timber.i("Set canvas render size %fx%f (aspect ratio %f)", canvasRenderWidth, canvasRenderHeight, aspectRatioWH);
    }

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Draw background color
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		Helpers.checkGlError("glClear");

		// The clear runs first, so the early return below still shows a blank frame.
		if (isFrameBufferDirty && currentRenderType != null)
		{
			try {
				prepareTextures();
			} catch (IllegalArgumentException e) {
				Timber.e(e, "Frame buffer not uploaded");
			}
		}

		if (currentRenderType == null)
		{
			Timber.e("Not rendering anything - you haven't set up textures / rendering type yet!");
			return;
		}

		// Locations are looked up every frame. A name the linked program lacks gives -1, and GL
		// ignores uniform calls made with it.
		int projectionMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		GLES20.glUniformMatrix4fv(projectionMatrixHandle, 1, false, mvpMatrix, 0);

		// get handle to vertex shader's vPosition member
		int positionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
		int textureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoordinate");
		int uCentreHandle = GLES20.glGetUniformLocation(mProgram, "vCentre");
		int uSizeHandle = GLES20.glGetUniformLocation(mProgram, "vSize");
		int uVertexRenderTypeHandle = GLES20.glGetUniformLocation(mProgram, "uVertexRenderType");
		int uFragmentRenderTypeHandle = GLES20.glGetUniformLocation(mProgram, "uFragmentRenderType");
		int uTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");
		int uTextureUHandle = GLES20.glGetUniformLocation(mProgram, "uTextureU");
		int uTextureVHandle = GLES20.glGetUniformLocation(mProgram, "uTextureV");

		// Enable a handle to the triangle vertices
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

		// Prepare the triangle coordinate data
		GLES20.glVertexAttribPointer(positionHandle, kCoordsPerVertex, GLES20.GL_FLOAT, false, kCoordsPerVertex * 4, vertexBuffer);

		// (In) Pixel coordinates to centre our canvas on - the dead centre of this activity.
		GLES20.glUniform2f(uCentreHandle, glContextHalfWidth - centreOffset.x, glContextHalfHeight + centreOffset.y);
		// (In) When we're rendering, the vertex size (canvasRenderWidth, canvasRenderHeight)
		// get scaled by this zoom amount to give the illusion of picture zoom.
		GLES20.glUniform2f(uSizeHandle, canvasRenderWidth * zoomScale, canvasRenderHeight * zoomScale);

		// Whether to render with RGBA / YUV420P / etc
		GLES20.glUniform1i(uVertexRenderTypeHandle, currentRenderType.code);
		GLES20.glUniform1i(uFragmentRenderTypeHandle, currentRenderType.code);

		// The sampler uniform takes the texture unit index, not the texture handle.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexDataHandle);
		GLES20.glUniform1i(uTextureHandle, 0); // 0 is GL_TEXTURE0 and 1 is GL_TEXTURE1, etc.

		// U and V use units 1 and 2 only in YUV mode. For the other modes only uTexture is set.
		if (currentRenderType == FrameBufferRenderType.YUV420P)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uTexDataHandle);
			GLES20.glUniform1i(uTextureUHandle, 1);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vTexDataHandle);
			GLES20.glUniform1i(uTextureVHandle, 2);
		}

		// Unnormalised shorts, so texture coordinates are exactly 0 or 1. Top-left vertex 0
		// samples (0,0), the first row uploaded, so images show without a vertical flip.
		GLES20.glVertexAttribPointer(textureCoordinateHandle, kCoordsPerTexCoord, GLES20.GL_UNSIGNED_SHORT, false, 0, texCoordBuffer);

		// Draw the triangle according to indexBuffer, with indices.length vertices total.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
	}

    /**
     * Sets the source for the next frame. Aspect ratio and canvas size are only recomputed when
     * width or height differ from the last frame.
     */
    public void setFrameBufferRGBA(IntBuffer buffer, int width, int height)
    {
        currentRenderType = FrameBufferRenderType.RGBA;
        rgbaFrameBuffer = buffer;
        yuvFrameBufferV = null;
        yuvFrameBufferU = null;
        yuvFrameBufferY = null;

        // Only a change if our FB image dimensions actually change.
        if (width != frameBufferImageWidth || height != frameBufferImageHeight)
        {
            frameBufferImageWidth = width;
            frameBufferImageHeight = height;
            setAspectRatio((float)frameBufferImageWidth / (float)frameBufferImageHeight);
        }

        isFrameBufferDirty = true;
    }

    /**
     * Same as setFrameBufferRGBA, but for three separate planes of one YUV420P frame.
     */
    public void setFrameBufferYUV420P(ByteBuffer yFrameBuffer, ByteBuffer uFrameBuffer, ByteBuffer vFrameBuffer, int width, int height)
    {
        currentRenderType = FrameBufferRenderType.YUV420P;
        yuvFrameBufferY = yFrameBuffer;
        yuvFrameBufferU = uFrameBuffer;
        yuvFrameBufferV = vFrameBuffer;
        rgbaFrameBuffer = null;

        // Only a change if our FB image dimensions actually change.
        if ((width != this.frameBufferImageWidth) || (height != this.frameBufferImageHeight))
        {
            this.frameBufferImageWidth = width;
            this.frameBufferImageHeight = height;
            setAspectRatio((float)frameBufferImageWidth / (float)frameBufferImageHeight);
        }

        isFrameBufferDirty = true;
    }

    /**
     * Width and height here only set the aspect ratio. The texture takes the decoded bitmap's own
     * size.
     */
    public void setFrameBufferFromDrawable(int drawableResourceId, int width, int height)
    {
        currentRenderType = FrameBufferRenderType.ResourceDrawable;
        texDrawableResource = drawableResourceId;
        rgbaFrameBuffer = null;
        yuvFrameBufferV = null;
        yuvFrameBufferU = null;
        yuvFrameBufferY = null;

        // Only a change if our FB image dimensions actually change.
        if (width != frameBufferImageWidth || height != frameBufferImageHeight)
        {
            frameBufferImageWidth = width;
            frameBufferImageHeight = height;
            setAspectRatio((float)frameBufferImageWidth / (float)frameBufferImageHeight);
        }

        isFrameBufferDirty = true;
    }

    /**
     * GL reads each int as bytes in memory order R, G, B, A. With a little-endian buffer, that is
     * an int packed as 0xAABBGGRR.
     */
    private void updateTextureBuffer_ABGR_8888(IntBuffer frameBuffer, int width, int height) throws IllegalArgumentException
    {
        if ((width == 0) || (height == 0) || (frameBuffer == null))
        {
            throw new IllegalArgumentException("Width " + width + ", height " + height + ", data = " + ((frameBuffer == null) ? "null" : "not null"));
        }

        // Pixel count, e.g. 1280x720 gives 921600.
        int requestSize = width * height;

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexDataHandle);

        // Our frame buffer size has changed -> we have to re-initialise texture data buffer.
        if ((frameBufferLength != requestSize) || allocatedRenderType != FrameBufferRenderType.RGBA)
        {
            // Allocates texture storage at this size. glTexSubImage2D can only write into storage
            // that already exists.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frameBuffer);
            frameBufferLength = requestSize;
            allocatedRenderType = FrameBufferRenderType.RGBA;
        }
        else {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frameBuffer);
        }
    }

    // Render YUV420P data given the frame buffers to read from
    private void updateTextureBuffer_YUV420P(ByteBuffer yData, ByteBuffer uData, ByteBuffer vData, int width, int height) throws IllegalArgumentException
    {
        // Throws on zero size or any null plane. The texture is left as it was.
        if ((width == 0) || (height == 0) || (yData == null) || (uData == null) || (vData == null))
        {
            throw new IllegalArgumentException("Width " + width + ", height " + height + ", or null input data causing it");
        }

        // Odd numbered widths or heights throw OpenGL off.
        // e.g try 1367x990.
        if (width % 2 == 1 || height % 2 == 1)
        {
            // Each chroma plane is half width and half height, so the plane size needs to divide
            // evenly. 1367x990 gives 1353330 luma bytes, and a quarter of that is 338332.5.
            throw new IllegalArgumentException("Width and height must be even numbers! Tried size " + width + ", height " + height);
        }

        // Luma bytes. 1280x720 gives 921600, so each chroma plane holds 230400.
        final int ySize = width * height;
        // It's a quarter... of course! Each chroma plane is half the width and half the height.
        final int uvSize = ySize / 4;
        final int uvWidth = width / 2;
        final int uvHeight = uvSize / uvWidth;

        // Reallocates all three textures whenever the luma size or the stored format changes.
        // Otherwise the existing storage is overwritten in place.
        if (frameBufferLength != ySize || allocatedRenderType != FrameBufferRenderType.YUV420P)
        {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.yTexDataHandle);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yData);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.uTexDataHandle);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, uvWidth, uvHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, uData);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.vTexDataHandle);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, uvWidth, uvHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, vData);

            frameBufferLength = ySize;
            allocatedRenderType = FrameBufferRenderType.YUV420P;
        }
        else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.yTexDataHandle);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yData);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.uTexDataHandle);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, uvWidth, uvHeight, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, uData);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.vTexDataHandle);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, uvWidth, uvHeight, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, vData);
        }
    }

    // Render an image resource.
    private void updateTextureBuffer_Drawable(int drawableResource)
    {
        if (drawableResource == 0)
        {
            Timber.e("Called updateTextureBuffer_Drawable with invalid drawableID = 0");
        }

        // Keeps the resource's stored pixel size instead of scaling it for screen density.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableResource, options);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexDataHandle);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        allocatedRenderType = FrameBufferRenderType.ResourceDrawable;
        // GLUtils.texImage2D has copied the pixels into GL, so the bitmap can be freed at once.
        bitmap.recycle();
    }

    public float getAspectRatio()
    {
        return aspectRatioWH;
    }

    /**
     * Call this from the GL thread or before rendering starts, because it also resizes the canvas
     * that onDrawFrame reads.
     */
    public void setAspectRatio(float aspectRatio)
    {
        aspectRatioWH = aspectRatio;
        updateCanvasRenderSize();
    }

    public float getZoomScale()
    {
        return zoomScale;
    }

    /**
     * Multiplies the canvas size sent to vSize, taking effect on the next frame.
     */
    public void setZoomScale(float zoomScale)
    {
        this.zoomScale = zoomScale;
    }

    /**
     * Adds to the current pan in pixels, e.g. to follow drag deltas.
     */
    public void incrementCentreOffset(float x, float y)
    {
        centreOffset.x += x;
        centreOffset.y += y;
    }

    public void setCentreOffset(float x, float y)
    {
        centreOffset.x = x;
        centreOffset.y = y;
    }
}
