// 全屏四边形；前置摄像头（facing 1）时上下翻转纹理坐标，使画面镜像。
attribute vec4 aPosition;
attribute vec2 aTexCoord;
uniform int facing;
varying vec2 vTexCoord;

void main() {
    gl_Position = aPosition;
    vTexCoord = facing == 1 ? vec2(aTexCoord.x, 1.0 - aTexCoord.y) : aTexCoord;
}
