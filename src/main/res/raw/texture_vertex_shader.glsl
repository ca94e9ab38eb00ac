// GLSL ES 1.00. Places the unit square (corners at +-0.5) at vCentre, scaled by vSize, both in
// the pixel space that uMVPMatrix projects, and passes the texture coordinate on.
uniform mat4 uMVPMatrix;
uniform vec2 vCentre;
uniform vec2 vSize;
// FrameBufferRenderType code: 0 RGBA, 1 YUV420P, 2 drawable. Every type is placed the same way.
uniform int uVertexRenderType;

attribute vec4 vPosition;
attribute vec2 aTexCoordinate;

varying vec2 vTexCoordinate;

void main()
{
    vec2 pixel = vCentre + vPosition.xy * vSize;
    vTexCoordinate = aTexCoordinate;
    gl_Position = uMVPMatrix * vec4(pixel, vPosition.z, 1.0);
}
