// GLSL ES 1.00. uFragmentRenderType is the FrameBufferRenderType code: 0 RGBA and 2 drawable
// sample uTexture; 1 YUV420P takes Y from uTexture and U, V from the half-size planes
// uTextureU and uTextureV, all three uploaded as luminance, and converts them to RGB (BT.601).
precision mediump float;

uniform int uFragmentRenderType;
uniform sampler2D uTexture;
uniform sampler2D uTextureU;
uniform sampler2D uTextureV;

varying vec2 vTexCoordinate;

void main()
{
    if (uFragmentRenderType == 1) {
        float y = texture2D(uTexture, vTexCoordinate).r;
        float u = texture2D(uTextureU, vTexCoordinate).r - 0.5;
        float v = texture2D(uTextureV, vTexCoordinate).r - 0.5;
        y = 1.1643 * (y - 0.0625);
        gl_FragColor = vec4(clamp(vec3(y + 1.5958 * v,
                                       y - 0.39173 * u - 0.8129 * v,
                                       y + 2.017 * u), 0.0, 1.0), 1.0);
    } else {
        gl_FragColor = texture2D(uTexture, vTexCoordinate);
    }
}
