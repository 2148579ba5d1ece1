// 闪闪：选中颜色的色相范围换成当前的色相 nowColor（敲击模式再加上声音的角度 voice）。
precision mediump float;
uniform sampler2D inputTexture;
uniform int beauty;
varying vec2 vTexCoord;

// 美颜开启时与上下左右四点平均，轻微磨皮。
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

// 色相 0..360，饱和度与明度 0..1，与 ColorMath.rgbToHsv 相同。
vec3 rgbToHsv(vec3 c) {
    float mx = max(c.r, max(c.g, c.b));
    float d = mx - min(c.r, min(c.g, c.b));
    float h = 0.0;
    if (d > 0.0) {
        if (mx == c.r)
            h = mod((c.g - c.b) / d, 6.0);
        else if (mx == c.g)
            h = (c.b - c.r) / d + 2.0;
        else
            h = (c.r - c.g) / d + 4.0;
    }
    return vec3(h * 60.0, mx > 0.0 ? d / mx : 0.0, mx);
}

vec3 hsvToRgb(vec3 c) {
    vec3 k = clamp(abs(mod(c.x / 60.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);
    return c.z * mix(vec3(1.0), k, c.y);
}

// 色相 h 落在 [center - range.x, center + range.y] 之内（跨 0 度也算），且不是灰色。
bool near(vec3 hsv, float center, vec2 range) {
    float d = mod(hsv.x - center + 540.0, 360.0) - 180.0;
    return hsv.y > 0.15 && d >= -range.x && d <= range.y;
}

uniform vec3 colorArray[4];
uniform int colorLen;
uniform int mode;
uniform int random;
uniform float moveRange;
uniform int voice;
uniform int nowColor;
uniform float borderRange[2];

void main() {
    vec4 c = pixel();
    vec3 hsv = rgbToHsv(c.rgb);
    for (int i = 0; i < 4; i++) {
        if (i < colorLen && near(hsv, colorArray[i].x, vec2(borderRange[0], borderRange[1]))) {
            hsv.x = mod(float(mode == 1 ? nowColor + voice : nowColor), 360.0);
            c.rgb = hsvToRgb(hsv);
        }
    }
    gl_FragColor = c;
}
