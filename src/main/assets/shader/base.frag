// 原样输出；美颜开启时与上下左右四点平均，轻微磨皮。
precision mediump float;
uniform sampler2D inputTexture;
uniform int beauty;
varying vec2 vTexCoord;

vec4 pixel() {
    vec4 c = texture2D(inputTexture, vTexCoord);
    if (beauty == 1) {
        vec2 dx = vec2(0.002, 0.0);
        vec2 dy = vec2(0.0, 0.002);
        c = (4.0 * c + texture2D(inputTexture, vTexCoord + dx) + texture2D(inputTexture, vTexCoord - dx)
            + texture2D(inputTexture, vTexCoord + dy) + texture2D(inputTexture, vTexCoord - dy)) / 8.0;
    }
    return c;
}

void main() {
    gl_FragColor = pixel();
}
